/*
 * Serializable set of parameters for installing or updating an app: names, package, apk URL,
 * version, install flags, origin codes and user id. Its string getters never return null:
 * getPkgName and getApkName turn null into "", and getFsId gives "" while mUserId is negative, as
 * with its default of -1, while 42 gives "42".
 */
package com.taldalia.avatar.models;

import android.app.ProgressDialog;

import java.io.Serializable;

/**
 * 外部传入的va调用信息保存类
 */
public class VaReqInfo implements Serializable {
    public boolean isForVip; //标记是否是为vip做的内购需求
    public String mG_sn;

    public String mApkName;        //安装的应用名称

    public String mPackageName;    //待安装的apk包名

    public String mApkFile;        //应用apk文件的url

    public String mVersion;          //apk的版本号

    public boolean   mFlag;           //进行安装时   是否点击时需要提示用户（放在文件路径上）?

    public boolean   mNeedCheck;      //是否需要检查

    public boolean mUpdate;         //标识了当前的安装是安装还是进行update 更新

    public int mFrom;

    public int mSubFrom;

    public int mTag;

    public int mChangeAppIconPos;//change 换icon

    public String mChangeAppPid;

    public int mUserId = -1;

    /// 下面是为了弹出自定义下载的dlg作为参数

    public boolean mNeedFinish;

    /**
     * Transient, so serialization drops it and a deserialized copy holds null.
     */
    public transient ProgressDialog mProgressDlg;


    public VaReqInfo(){}

    /**
     * Leaves mFrom, mSubFrom, mUserId and the VIP fields at their defaults.
     */
    public VaReqInfo(String mApkName, String mPackageName, String mApkFile, String mVersion, boolean mFlag,
                     boolean mNeedCheck, boolean mUpdate, int tag) {
        this.mApkName = mApkName;
        this.mPackageName = mPackageName;
        this.mApkFile = mApkFile;
        this.mVersion = mVersion;
        this.mFlag = mFlag;
        this.mNeedCheck = mNeedCheck;
        this.mUpdate = mUpdate;
        this.mTag = tag;
    }

    /**
     * Decimal text of mFrom, e.g. "0" when it was never set.
     */
    public String getForm() {
        return "" + mFrom;
    }

    public String getPkgName() {
        return mPackageName != null ? mPackageName : "";
    }

    public String getApkName() {
        return mApkName != null ? mApkName : "";
    }

    public String getFsId() {
        return mUserId >= 0 ? "" + mUserId : "";
    }
}
