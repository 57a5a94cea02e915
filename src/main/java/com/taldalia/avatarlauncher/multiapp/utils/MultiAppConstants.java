/*
 * Holds the shared constants for the multi-app code: intent extra keys, broadcast actions,
 * preference names, flag and mode values, request and source codes, and the app tables that pair
 * package names with display labels and icon resources. Other classes in this package read these
 * values directly; MultiAppUtils, for example, parses intents with the extra keys and reads lock
 * info through the preference names. Most fields are final, but ENABLED and the app arrays are
 * plain static fields, so their contents can be reassigned at runtime.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import com.taldalia.avatarlauncher.R;

public class MultiAppConstants {
    /**
     * Mutable global switch that MultiAppUtils.isEnabledFlag returns as is.
     */
    public static boolean ENABLED = true;

    public static final String FROM_VIP_REDUCTION = "vip_reduction";

    public static final String ACTION_PAY_SUCCESS = "taldalia.PaySuccess";

    public static final String ACTION_LIB_ADD = "com.taldalia.avatarlauncher.lib.add";
    public static final String ACTION_LIB_REMOVE = "com.taldalia.avatarlauncher.lib.remove";

    /**
     * State codes are strings, not ints, so compare them with equals.
     */
    public static final String STATE_NONE = "0";
    public static final String STATE_ON = "1";
    public static final String STATE_OFF = "2";

    public static final String EXTRA_VA_FROM = "VA_from";
    /**
     * EXTRA_URI holds a semicolon-separated list of name=value pairs, which
     * MultiAppUtils.getUriParamValue splits. EXTRA_USER_ID holds an int, and reading it yields -1
     * when the extra is absent.
     */
    public static final String EXTRA_URI = "_VA_|_uri_";
    public static final String EXTRA_USER_ID = "_VA_|_user_id_";
    public static final String EXTRA_INTENT = "_VA_|_intent_";

    public static final String KEY_PACKAGE = "package";
    public static final String KEY_COMPONENT = "component";
    public static final String KEY_DISPLAY_TITLE = "display_title";

    /**
     * Preference file and key that MultiAppUtils reads and writes as one private string value.
     */
    public static final String LOCK_INFO_PREFS = "com.taldalia.avatarlauncher.lockinfo";
    public static final String LOCK_INFO_KEY = "lock_info_key";

    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms; MultiAppUtils.isOlderThanWeek compares against this
     * value.
     */
    public static final long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000L;

    public static final int RESULT_OK = 0;
    public static final int RESULT_RUNNING = 1;

    public static final int MODE_A = 1;
    public static final int MODE_B = 2;

    /**
     * FLAG_TWO and FLAG_TWO_ALT are both 2. MultiAppUtils uses FLAG_TWO_ALT as a bit mask in
     * hasLowFlagBits and FLAG_TWO as a returned mode value in getModeFromFlags.
     */
    public static final int FLAG_TWO = 2;
    public static final int FLAG_ZERO = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO_ALT = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_SIXTEEN = 16;


    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    /**
     * MultiAppLauncher.PendingLaunchReceiver reacts only to events carrying this request code.
     */
    public static final int REQUEST_BASE = 1000;
    public static final int REQUEST_CODE_10010 = 10010;
    public static final int REQUEST_CODE_10011 = 10011;
    public static final int REQUEST_CODE_10012 = 10012;
    public static final int REQUEST_CODE_10013 = 10013;
    public static final int REQUEST_CODE_10020 = 10020;


    public static final int SOURCE_ONE = 1;
    public static final int SOURCE_TWO = 2;


    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;

    /**
     * Evaluates to 7010 and 7020. These are written into VaReqInfo.mFrom by the two pay helpers,
     * and they are separate from the FROM_VIP_REDUCTION string above.
     */
    public static final int FROM_USERCENTER = 7000 + 10;
    public static final int FROM_VIP_REDUCTION_CODE = 7000 + 20;

    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String PKG_QQ = "com.tencent.mobileqq";

    public static final String[] PRIMARY_PACKAGES = new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.immomo.momo"};
    public static final String[] SECONDARY_PACKAGES = new String[]{"com.sina.weibo", "com.p1.mobile.putong"};
    /**
     * APP_NAME_LABELS, APP_PACKAGES and APP_LOCK_ICONS each hold 25 entries in matching order, so
     * one index gives a label, its package and its lock icon. An edit to one array needs the same
     * change at the same position in the other two, and several slots repeat the same package.
     */
    public static String[] APP_NAME_LABELS = new String[]{
            "微信1", "微信2", "微信3", "微信4", "QQ1", "QQ2", "QQ3", "QQ4",
            "陌陌1", "探探1", "微博1", "YY1",
            "花椒1", "王者荣耀1", "摩拜1",
            "ofo1", "支付宝1", "淘宝1",
            "百度云1", "快手1", "大话西游1",
            "闲鱼1", "葫芦娃1", "糖糖1", "千牛1"
    };
    public static String[] APP_PACKAGES = new String[]{
            "com.tencent.mm", "com.tencent.mm", "com.tencent.mm",
            "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq", "com.tencent.mobileqq",
            "com.tencent.mobileqq", "com.immomo.momo", "com.p1.mobile.putong", "com.sina.weibo",
            "com.qwkj.yaya.android.activity", "com.huajiao", "com.tencent.tmgp.sgame",
            "com.mobike.mobikeapp",
            "so.ofo.labofo", "com.eg.android.AlipayGphone", "com.taobao.htao.android",
            "com.baidu.netdisk", "com.smile.gifmaker",
            "com.netease.dhxy.baidu", "com.taobao.fleamarket", "com.gamedo.hlw.baidu",
            "com.pengtang.candy", "com.taobao.qianniu"
    };

    //应用锁列表图标
    public static int[] APP_LOCK_ICONS = new int[]{
            R.drawable.lock_mm_full, R.drawable.lock_mm_full, R.drawable.lock_mm_full,
            R.drawable.lock_mm_full, R.drawable.lock_qq_full, R.drawable.lock_qq_full, R.drawable.lock_qq_full,
            R.drawable.lock_qq_full, R.drawable.lock_momo_full, R.drawable.lock_putong_full, R.drawable.lock_weibo_full,
            R.drawable.lock_yy_full,
            R.drawable.lock_huajiao_full, R.drawable.lock_wzrx_full, R.drawable.lock_mobike_full,
            R.drawable.lock_ofo_full, R.drawable.lock_zfb_full, R.drawable.lock_taobao_full,
            R.drawable.lock_baiduyun_full, R.drawable.lock_kuaishou_full, R.drawable.lock_dhxy_full,
            R.drawable.lock_xianyu_full, R.drawable.lock_hlw_full, R.drawable.lock_candy_full,
            R.drawable.lock_qianniu_full
    };
    //微信图标
    public static int[] WECHAT_ICONS = new int[]{
            R.drawable.mm1, R.drawable.mm2, R.drawable.mm3, R.drawable.mm4, R.drawable.mm5,
            R.drawable.mm6, R.drawable.mm7, R.drawable.mm8, R.drawable.mm9, R.drawable.mm10
    };
    //QQ图标
    public static int[] QQ_ICONS = new int[]{
            R.drawable.qq1, R.drawable.qq2, R.drawable.qq3, R.drawable.qq4, R.drawable.qq5,
            R.drawable.qq6, R.drawable.qq7, R.drawable.qq8, R.drawable.qq9, R.drawable.qq10
    };
}
