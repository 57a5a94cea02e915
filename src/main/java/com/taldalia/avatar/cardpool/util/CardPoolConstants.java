/*
 * Collects the card pool's shared integer codes, storage key names, content type strings and
 * lookup tables. The type strings are the keys of ICON_BY_TYPE, and CardUtils compares view types
 * and news types against these values. The three maps are filled in static blocks when the class
 * loads and remain public, non-final fields.
 */
package com.taldalia.avatar.cardpool.util;

import android.net.Uri;

import com.taldalia.avatar.R;

import java.util.HashMap;

/**
 * 卡片用到的常量
 */
public class CardPoolConstants {

    /**
     * CardUtils.createCardHolder builds holders for types 1, 2, 4, 5, 6 and 9 and for the literal
     * 0, and returns null for the other values listed here.
     */
    public static final int CARD_TYPE_1 = 1;
    public static final int CARD_TYPE_2 = 2;
    public static final int CARD_TYPE_3 = 3;
    public static final int CARD_TYPE_4 = 4;
    public static final int CARD_TYPE_5 = 5;
    public static final int CARD_TYPE_6 = 6;
    public static final int CARD_TYPE_7 = 7;
    public static final int CARD_TYPE_8 = 8;
    public static final int CARD_TYPE_9 = 9;
    public static final int CARD_TYPE_10 = 10;

    public static final int CARD_STATE_1 = 1;
    public static final int CARD_STATE_0 = 0;

    public static final int CARD_MODE_0 = 0;
    public static final int CARD_MODE_1 = 1;
    public static final int CARD_MODE_2 = 2;
    public static final int CARD_MODE_3 = 3;

    /**
     * NO_CARD is -1 and distinct from CARD_NONE, which is 0. CARD_NONE shares the value 0 with the
     * first mode, state, level and flag codes, so these codes cannot be told apart by value alone.
     */
    public static final int NO_CARD = -1;

    public static final int CARD_NONE = 0;
    public static final int CARD_SLOT_1 = 1;
    public static final int CARD_SLOT_2 = 2;
    public static final int CARD_SLOT_3 = 3;
    public static final int CARD_SLOT_4 = 4;
    public static final int CARD_SLOT_5 = 5;
    public static final int CARD_SLOT_6 = 6;

    /**
     * These codes are negative, so they cannot clash with the non-negative card types and slots
     * above. FALLBACK_TYPE_BY_CODE maps only A and B to the fortune type, so a lookup for C or D
     * returns null.
     */
    public static final int FORTUNE_CODE_A =-1000;
    public static final int FORTUNE_CODE_B =-1001;
    public static final int FORTUNE_CODE_C =-1002;
    public static final int FORTUNE_CODE_D =-1003;

    public static final String CARDPOOL_NAME = "cardpool";
    public static final String SUBSCRIBE_RECOMMEND_KEY = "subscribe_recommondinfo";
    public static final String SUBSCRIBE_LEFT_APP_KEY = "subscribe_leftappinfo";
    public static final String SUBSCRIBE_COMPOSITE_KEY = "subscribe_compositeinfo";
    public static final String SUBSCRIBE_LEFT_PAGE_KEY = "subscribe_leftpagemoduleinfo";

    public static final int CARD_LEVEL_0 = 0;
    public static final int CARD_LEVEL_1 = 1;
    public static final int CARD_LEVEL_2 = 2;
    public static final int CARD_LEVEL_3 = 3;
    public static final int CARD_LEVEL_4 = 4;
    public static final int CARD_LEVEL_5 = 5;
    public static final int CARD_FLAG_0 = 0;
    public static final int CARD_FLAG_1 = 1;

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000, computed in int arithmetic; this fits below
     * Integer.MAX_VALUE, but larger multiples of it would overflow unless widened to long first.
     */
    public static final int TWELVE_HOURS_MILLIS = 12 * 60 * 60 * 1000;

    /**
     * A content provider URI, parsed once when the class loads.
     */
    public static final Uri RECENT_APP_URI = Uri.parse("content://com.taldalia.avatarlauncher.settings/recentapp");

    // 转化成小时的分钟数
    public static final int MINUTES_PER_HOUR = 60;
    // 转化成分钟的秒数
    public static final int SECONDS_PER_MINUTE = 60;

    // 不同推荐类型实体
    public static final String TYPE_LOC = "loc";
    public static final String TYPE_ZONGHE = "zonghe";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_JOKE = "joke";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_LIST_NEWS = "listnews";
    public static final String TYPE_COMIC = "comic";
    public static final String TYPE_MUSIC = "music";
    /**
     * This is the type that FALLBACK_TYPE_BY_CODE maps to. Fortune and the types after it have no
     * entry in ICON_BY_TYPE.
     */
    public static final String TYPE_FORTUNE = "fortune";
    public static final String TYPE_STOCK = "stock";
    public static final String TYPE_REASON = "reason";
    public static final String TYPE_HOME_KEY = "homekey";
    /**
     * A lookup for an unlisted type returns null, so unboxing the result into an int without a
     * check throws NullPointerException. The news and listnews types share one icon.
     */
    public static HashMap<String, Integer> ICON_BY_TYPE = new HashMap<>();

    static {
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_LOC, R.drawable.icon_sub_loc);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_ZONGHE, R.drawable.icon_sub_zonghe);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_VIDEO, R.drawable.icon_sub_video);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_IMAGE, R.drawable.icon_sub_photo);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_JOKE, R.drawable.icon_sub_funny);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_GIF, R.drawable.icon_sub_gif);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_LIVE, R.drawable.icon_sub_live);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_NEWS, R.drawable.icon_sub_news);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_LIST_NEWS, R.drawable.icon_sub_news);
        ICON_BY_TYPE.put(CardPoolConstants.TYPE_COMIC, R.drawable.icon_sub_cartoon);
    }

    /**
     * Each of the twelve signs is keyed twice, by its full three-character name and by the same
     * name without its last character, and both keys point to the same drawable. Any other
     * spelling returns null.
     */
    public static HashMap<String, Integer> CONSTELLATION_ICONS = new HashMap<>();

    static {
        CONSTELLATION_ICONS.put("白羊座", R.drawable.constellation_01);
        CONSTELLATION_ICONS.put("金牛座", R.drawable.constellation_02);
        CONSTELLATION_ICONS.put("双子座", R.drawable.constellation_03);
        CONSTELLATION_ICONS.put("巨蟹座", R.drawable.constellation_04);
        CONSTELLATION_ICONS.put("狮子座", R.drawable.constellation_05);
        CONSTELLATION_ICONS.put("处女座", R.drawable.constellation_06);
        CONSTELLATION_ICONS.put("天秤座", R.drawable.constellation_07);
        CONSTELLATION_ICONS.put("天蝎座", R.drawable.constellation_08);
        CONSTELLATION_ICONS.put("射手座", R.drawable.constellation_09);
        CONSTELLATION_ICONS.put("摩羯座", R.drawable.constellation_10);
        CONSTELLATION_ICONS.put("水瓶座", R.drawable.constellation_11);
        CONSTELLATION_ICONS.put("双鱼座", R.drawable.constellation_12);

        CONSTELLATION_ICONS.put("白羊", R.drawable.constellation_01);
        CONSTELLATION_ICONS.put("金牛", R.drawable.constellation_02);
        CONSTELLATION_ICONS.put("双子", R.drawable.constellation_03);
        CONSTELLATION_ICONS.put("巨蟹", R.drawable.constellation_04);
        CONSTELLATION_ICONS.put("狮子", R.drawable.constellation_05);
        CONSTELLATION_ICONS.put("处女", R.drawable.constellation_06);
        CONSTELLATION_ICONS.put("天秤", R.drawable.constellation_07);
        CONSTELLATION_ICONS.put("天蝎", R.drawable.constellation_08);
        CONSTELLATION_ICONS.put("射手", R.drawable.constellation_09);
        CONSTELLATION_ICONS.put("摩羯", R.drawable.constellation_10);
        CONSTELLATION_ICONS.put("水瓶", R.drawable.constellation_11);
        CONSTELLATION_ICONS.put("双鱼", R.drawable.constellation_12);
    }

    /**
     * Has the same value as CARD_FLAG_0.
     */
    public static final int CARD_FLAG_NONE = 0;
    /**
     * Keyed by Integer, so lookups box the int code; only the two codes put in below are present.
     */
    public static HashMap<Integer, String> FALLBACK_TYPE_BY_CODE = new HashMap<>();

    static {
        FALLBACK_TYPE_BY_CODE.put(CardPoolConstants.FORTUNE_CODE_A, CardPoolConstants.TYPE_FORTUNE);
        FALLBACK_TYPE_BY_CODE.put(CardPoolConstants.FORTUNE_CODE_B, CardPoolConstants.TYPE_FORTUNE);
    }

    /**
     * Read by position, so order matters: zonghe, video, image, joke, gif, live, news.
     */
    public static int[] TITLE_RES_IDS = new int[]{
            R.string.cardpool_zonghe,
            R.string.cardpool_video,
            R.string.cardpool_image,
            R.string.cardpool_joke,
            R.string.cardpool_gif,
            R.string.cardpool_live,
            R.string.cardpool_news,
    };
}
