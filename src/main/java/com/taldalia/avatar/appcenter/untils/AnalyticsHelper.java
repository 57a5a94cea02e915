/*
 * Static wrappers over the Umeng MobclickAgent SDK: one sets the normal scenario type, and the
 * other two forward a page's resume and pause events, which are meant to be called in pairs.
 */
package com.taldalia.avatar.appcenter.untils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计的一些设置api
 */
public class AnalyticsHelper {
    /**
     * 设置统计场景类型为普通场景
     */
    public static void enableNormalScenario(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }


    /*
    记录页面的 onResume/onPause
     */
    public static void trackResume(Context activity) {
        MobclickAgent.onResume(activity);
    }

    public static void trackPause(Context activity) {
        MobclickAgent.onPause(activity);
    }



}
