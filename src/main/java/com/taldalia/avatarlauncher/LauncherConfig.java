/*
 * Gathers launcher-wide constants: an extra key and value, integer codes, folder category keys
 * with display names, per-type system app package and activity tables, and a fixed list of package
 * names. Everything is static. CATEGORY_NAMES is filled once by a static block.
 * SYSTEM_APP_PACKAGES and SYSTEM_APP_ACTIVITIES take SystemAppTable's arrays when this class
 * initializes. Those fields hold the very arrays the table owns, so writing into them changes the
 * table as well.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.HashMap;

public class LauncherConfig {

    public static final String PACKAGE_NAME = "com.taldalia.avatarlauncher";

    public static final String MORE_HOST = "taldalia.more";

    /**
     * Key and value pair: REASON_HOME_KEY is a value stored under the EXTRA_REASON key.
     */
    public static final String EXTRA_REASON = "reason";
    public static final String REASON_HOME_KEY = "homekey";

    public static final String WALLPAPER_SET_PACKAGE = "com.taldalia.avatarlauncher_wallpaper_set";

    public static final String START_ACTIVITY = "com.taldalia.avatar.activity.table.StartActivity";

    /**
     * Sentinel meaning no valid id.
     */
    public static final int INVALID_ID = -1;

    /**
     * Codes for the shortcut and wallpaper cases; keep every value distinct so a single handler
     * can tell them apart.
     */
    public static final int CODE_SHORTCUT = 1200;
    public static final int CODE_SHORTCUT_ALT = 1201;

    public static final int CODE_WALLPAPER = 1300;

    /**
     * Public and mutable, keyed by FolderCategory constants. Only nine keys are filled, so get()
     * on game or other returns null.
     */
    public static HashMap<String, String> CATEGORY_NAMES = new HashMap<>();

    static {
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_TOOL, "生活实用工具");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_SOCIAL, "聊天社交");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_VIDEO, "视频");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_READ, "新闻阅读");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_LIFE, "生活服务");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_PHOTO, "图像");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_SHOP, "购物");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_TRAVEL, "旅游出行");
        CATEGORY_NAMES.put(FolderCategory.CATEGORY_WEALTH, "金融理财");
    }

    /**
     * Short lowercase keys for folder categories; they are the keys of CATEGORY_NAMES.
     */
    public static class FolderCategory {

        public static final String CATEGORY_TOOL = "tool";
        public static final String CATEGORY_VIDEO = "video";
        public static final String CATEGORY_SOCIAL = "social";
        public static final String CATEGORY_READ = "read";
        public static final String CATEGORY_LIFE = "life";
        public static final String CATEGORY_GAME = "game";
        public static final String CATEGORY_PHOTO = "photo";
        public static final String CATEGORY_SHOP = "shop";
        public static final String CATEGORY_TRAVEL = "travel";
        public static final String CATEGORY_WEALTH = "wealth";
        public static final String CATEGORY_OTHER = "other";

        public static final String DEFAULT_FOLDER_NAME = "New Folder";

        /**
         * Returns the given title unchanged, whatever context is passed.
         */
        public static String resolveTitle(Context context, String title) {
            return title;
        }
    }

    /**
     * Evaluated during this class's static initialization, which also loads SystemAppTable; the
     * result is the table's own array.
     */
    public static final String[] SYSTEM_APP_PACKAGES = SystemAppTable.getPackages();

    public static final String[] SYSTEM_APP_ACTIVITIES = SystemAppTable.getActivities();

    /**
     * Plain holder with public fields and no checks; each field stays null until set.
     */
    public static class ShortcutItem {

        public Bitmap icon;
        public String label;
        public String packageName;
    }

    /**
     * Rows of packageNames and activityNames are indexed by the TYPE_ constants: 0 contacts, 1
     * messaging, 2 email, 3 calendar. Each row is a single comma-separated string.
     */
    public static class SystemAppTable {

        public static final int TYPE_CONTACTS = 0;
        public static final int TYPE_MMS = 1;
        public static final int TYPE_EMAIL = 2;
        public static final int TYPE_CALENDAR = 3;

        private static final String DEVICE_MODEL = Build.MODEL;

        /**
         * A reader has to split each row on commas to get the alternatives. Names repeat within a
         * row; com.android.contacts appears several times in the contacts row.
         */
        private static String[] packageNames = {// contacts
                "com.android.contacts,com.android.dialer,com.asus.contacts,com.android.contacts,"
                        + "com.asus.cncontacts,com.android.contacts,com.android.contacts,"
                        + "com.lenovo.ideafriend,com.android.dialer,com.android.contacts,"
                        + "com.yulong.coolmessage",
                // mms
                "com.android.mms,com.asus.message,com.android.mms,com.android.mms,"
                        + "com.android.contacts,com.asus.cnmessage,com.android.mms,"
                        + "com.android.contacts,com.lenovo.ideafriend,com.android.mms,"
                        + "com.yulong.coolmessage",
                // email
                "com.asus.email,com.asus.cn.wpsemail",
                // calendar
                "com.asus.calendar,com.asus.smartcalendar"};

        /**
         * Row by row this holds as many comma-separated names as packageNames (11, 11, 2 and 2),
         * so the i-th activity pairs with the i-th package. Changing one row means changing the
         * same position in the other.
         */
        private static String[] activityNames = {// contacts
                "com.android.contacts.DialtactsActivityAlias,com.android.dialer.DialtactsActivity,"
                        + "com.android.contacts.activities.DialtactsActivity,"
                        + "com.android.contacts.activities.DialtactsActivity,"
                        + "com.android.contacts.activities.DialtactsActivity,"
                        + "com.android.contacts.activities.TwelveKeyDialer,"
                        + "com.android.contacts.DialerActivity,"
                        + "com.lenovo.ideafriend.alias.DialtactsActivity,"
                        + "com.android.dialer.TwelveKeyDialer,com.android.dialer.DialtactsActivity,"
                        + "com.yulong.android.contacts.dial.DialActivity",
                // mms
                "com.android.mms.ui.BootActivity,com.android.mms.ui.ConversationList,"
                        + "com.android.mms.ui.ModeChooser,com.android.mms.ui.ConversationList,"
                        + "com.android.mms.ui.ConversationList,com.android.mms.ui.ConversationList,"
                        + "com.android.mms.ui.MmsTabActivity,"
                        + "com.android.contacts.MmsConversationActivity,"
                        + "com.lenovo.ideafriend.alias.MmsActivity,"
                        + "com.android.mms.ui.ConversationComposer,"
                        + "com.yulong.android.mms.ui.MmsConversationListActivity",
                // email
                "com.android.email.activity.Welcome,com.kingsoft.email.activity.Welcome",
                // calendar
                "com.android.calendar.AllInOneActivity,com.asus.smartcalendar.HomeActivity"};

        /**
         * Returns the backing array itself, so every caller shares it and can change it.
         */
        public static String[] getPackages() {
            return packageNames;
        }

        public static String[] getActivities() {
            return activityNames;
        }
    }

    /**
     * Fixed list of package names in a set order; nothing here sorts or deduplicates it.
     */
    public static final String[] POPULAR_PACKAGES = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.qiyi.video",
            "com.ss.android.article.news",
            "com.baidu.searchbox",
            "com.tencent.qqlive",
            "com.smile.gifmake",
            "com.autonavi.minimap",
            "com.tencent.tmgp.sgame",
            "com.taobao.taobao",
            "com.snda.wifilocating",
            "com.eg.android.AlipayGphone",
            "cn.kuwo.player",
            "com.sina.weibo",
            "com.happyelements.AndroidAnimal",
            "com.tencent.qqmusic",
            "com.youku.phone",
            "com.tencent.android.qqdownloader",
            "com.immomo.momo",
            "com.qqgame.hlddz",
            "com.tencent.news",
            "com.chaozh.iReaderFree",
            "com.qq.reader",
            "com.kugou.android",
            "com.sdu.didi.psnger",
            "com.happyelements.AndroidAnimal.wdj",
            "com.happyelements.AndroidAnimal.qq",
            "com.tencent.karaoke",
            "com.sankuai.meituan",
            "com.hexin.plat.android",
            "com.qihoo360.mobilesafe",
            "com.cleanmaster.mguard_cn",
            "com.sdu.didi.gsui",
            "com.ifreetalk.ftalk",
            "com.sogou.androidtool"};

}
