package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry; it needs the
 * maker's keys and servers): whether a platform's app is installed (WeChat through the served
 * WeChat open SDK, QQ by its package), and the shares of {@link ShareAction}. Members are those
 * the app calls.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return WXAPIFactory.createWXAPI(activity, null).isWXAppInstalled();
            case QQ:
            case QZONE:
                return installed(activity, "com.tencent.mobileqq");
            case YIXIN:
            case YIXIN_CIRCLE:
                return installed(activity, "im.yixin");
            case SINA:
                return installed(activity, "com.sina.weibo");
            default:
                return true;
        }
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Results of the platforms' apps; none are started here, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        instance = null;
    }
}
