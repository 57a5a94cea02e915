/*
 * Request fields copied from a VaReqInfo, with getters that turn absent values into empty strings.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import com.taldalia.avatar.models.VaReqInfo;

public class NetPayReqInfo {


    public String apkName;
    public String pkgName;
    /**
     * -1 means no user id; getFsId gives an empty string for any negative value and the number as
     * text otherwise, e.g. 2 gives "2".
     */
    public int fsId=-1;
    public String g_sn;

    /**
     * A null info leaves all strings null and fsId at -1.
     */
    public NetPayReqInfo(VaReqInfo info ){
        if(info!=null) {
            apkName = info.mApkName;
            pkgName = info.mPackageName;
            fsId=info.mUserId;
            g_sn=info.mG_sn;
        }
    }


    public String getApkName() {
        return apkName!=null?apkName:"";
    }

    public String getPkgName() {
        return pkgName!=null?pkgName:"";
    }

    public String getFsId() {
        return fsId>=0?(""+fsId):"";
    }

    public String getG_sn() {
        return g_sn!=null?g_sn:"";
    }
}
