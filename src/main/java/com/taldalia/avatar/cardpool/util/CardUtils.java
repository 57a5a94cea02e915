/*
 * Shared helpers for the card views: pixel sizing, choosing and inflating card layouts and
 * holders, image loading with cache and thumbnail fallback, date and duration text, read-state
 * dimming for news cards, and icon theming through reflection. Several helpers read the
 * CardpoolManager singleton, so their results depend on the current user configuration and load
 * state.
 */
package com.taldalia.avatar.cardpool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.utils.BitmapUtils;
import base.utils.image.ImageCacheManager;

import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.holder.BaseCardHolder;
import com.taldalia.avatar.cardpool.holder.BigPosterHolder;
import com.taldalia.avatar.cardpool.holder.BigPosterNewsHolder;
import com.taldalia.avatar.cardpool.holder.BigPosterTitleUpHolder;
import com.taldalia.avatar.cardpool.holder.ListNewsCardHolder;
import com.taldalia.avatar.cardpool.holder.SmallPosterHolder;
import com.taldalia.avatar.cardpool.holder.StringCardHolder;
import com.taldalia.avatar.cardpool.holder.TopNewsCardHolder;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.cardpool.model.AppChangeInfo;
import com.taldalia.avatar.ui.NetworkImageView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 卡片用到的公用方法
 */
public class CardUtils {

    /**
     * 计算图片高度
     *
     * @param context
     * @param paddingDP
     * @return
     */
    public static int computeCardImageHeight(Context context, int paddingDP) {
        // The padding is rounded to pixels and subtracted from the screen width, and the height is
        // 9/16 of what remains; e.g. width 1080, density 3 and padding 24 dp give offset 72, width
        // 1008 and height 9 × 1008 / 16 = 567. This is integer division, so the value is already
        // truncated before the final rounding step.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int offSet = (int) (displayMetrics.density * paddingDP + 0.5f);
        int desiredWidth = displayMetrics.widthPixels - offSet;
        int desiredHeight = 9 * desiredWidth / 16;
        return (int) (desiredHeight + 0.5f);
    }

    /**
     * dp转化为px
     *
     * @param context
     * @param dip
     * @return
     */
    public static int dpToPx(Context context, float dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; e.g. 10 dp at
        // density 2.75 is 27.5 and becomes 28.
        int px = (int) (dip * metrics.density + 0.5f);
        return px;
    }

    /**
     * 首页卡片布局引入
     *
     * @param group
     * @return
     */
    public static View inflateCardLayout(ViewGroup group, int transparentId, int solidColorId) {
        int layout;
        // 是否为半透明模式
        if (CardpoolManager.getInstance().getUserConfig().isSemiTransparentMode()) {
            layout = transparentId;
        } else {
            layout = solidColorId;
        }
        // With attachToRoot false, the view gets layout parameters from the group but is not added
        // to it; the caller adds it.
        return LayoutInflater.from(group.getContext()).inflate(layout, group, false);
    }

    /**
     * 功能开关，当前始终关闭
     *
     * @return
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * 刷新卡片
     */
    public static void refreshCards() {
        CardpoolManager.getInstance().refreshCards();
    }

    /**
     * 加载卡片图片
     */
    public static void loadCardImage(String imageUrl, String thumbnailUrl, NetworkImageView imageView) {
        loadCardImage(imageUrl, thumbnailUrl, imageView, false);
    }

    /**
     * @param imageUrl     大图
     * @param thumbnailUrl 缩略图
     * @param imageView
     * @param forceCache   是否强制缓存
     */
    public static void loadCardImage(String imageUrl, String thumbnailUrl, NetworkImageView imageView, boolean forceCache) {
        // 开启了流量压缩模式，显示缩略图
        if (!CardpoolManager.getInstance().isCardLoaded() && CardpoolManager.getInstance().getUserConfig().getCompressMode()
                    == 1) {
            // The thumbnail replaces the full image only when compress mode is 1 and cards are not
            // yet loaded. A null thumbnail then leads to the default image.
            imageUrl = thumbnailUrl;
        }
        if (imageUrl != null) {
            // A cached bitmap is shown directly, and no request is made.
            Bitmap bm = ImageCacheManager.getInstance().getBitmap2(imageUrl, true);
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                // The placeholder replaces whatever the view showed before. When isShowAllCards is
                // true, no network request is made and the placeholder stays.
                imageView.setImageResource(R.drawable.cardpool_default_img);
                if (!CardpoolManager.getInstance().isShowAllCards()) {
                    // forceCache only decides which loader ImageCacheManager supplies.
                    if (forceCache) {
                        imageView.setImageUrl(imageUrl, ImageCacheManager.getInstance().getCachedImageLoader(true));
                    } else {
                        imageView.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                    }
                }
            }
        } else {
            imageView.setImageResource(R.drawable.cardpool_default_img);
        }
    }

    public static BaseCardHolder createCardHolder(ViewGroup parent, int viewType) {
        // Any viewType not matched here, including types 3, 7, 8 and 10, gives null, which callers
        // must handle.
        if (viewType == CardPoolConstants.CARD_TYPE_5) {
            return new TopNewsCardHolder(parent);
        } else if (viewType == 0) {
            return new BigPosterHolder(parent);
        } else if (viewType == CardPoolConstants.CARD_TYPE_6) {
            return new BigPosterNewsHolder(parent);
        } else if (viewType == CardPoolConstants.CARD_TYPE_1) {
            return new SmallPosterHolder(parent);
        } else if (viewType == CardPoolConstants.CARD_TYPE_9) {
            return new ListNewsCardHolder(parent);
        } else if (viewType == CardPoolConstants.CARD_TYPE_2) {
            return new BigPosterTitleUpHolder(parent);
        } else if (viewType == CardPoolConstants.CARD_TYPE_4) {
            return new StringCardHolder(parent);
        } else {
            return null;
        }
    }

    /**
     * 时间毫秒换算成指定格式的时间
     *
     * @param mills  毫秒
     * @param format 例如yyyy-MM-dd
     * @return
     */
    public static String formatDate(long mills, String format) {
        String result = null;
        try {
            Date date = new Date(mills);
            // The pattern is applied with the default locale and time zone. A null or invalid
            // pattern throws inside the try, and the method then returns null.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 播放时长转成00:00格式
     *
     * @param duration    播放时长长度单位ms
     * @param runTimeNeed 是否需要加一分钟
     * @return
     */
    public static String formatDuration(long duration, boolean runTimeNeed) {
        // Seconds are dropped, not rounded; e.g. 3,725,000 ms (1 h 2 min 5 s) gives "01:02", and
        // with runTimeNeed it becomes 3,785,000 and "01:03". Hours above 99 print with more
        // digits.
        if (runTimeNeed) {
            duration += 60000L;
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(duration)));
    }

    /**
     * 是否为资讯类型
     *
     * @param type
     * @return
     */
    public static boolean isNewsType(String type) {
        // A null type gives false, because equals is called on the constant with null as the
        // argument.
        if (CardPoolConstants.TYPE_LIST_NEWS.equals(type)
                || CardPoolConstants.TYPE_NEWS.equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * 点击过后刷新卡片透明度
     *
     * @param cardType
     * @param id
     * @param tv
     */
    public static void updateCardAlpha(String cardType, String id, TextView tv) {
        // The text drops to half alpha only for news types whose id is marked read. Every other
        // case sets alpha back to 1, which matters when the same view is reused.
        tv.setAlpha(isListNewsType(cardType) &&
                CardpoolManager.getInstance().isNewsRead(id) ? 0.5f : 1f);
    }

    /**
     * 添加到已读
     *
     * @param cardType
     * @param id
     */
    public static void markCardRead(String cardType, String id) {
        // Non-news types are never recorded, so updateCardAlpha never dims them.
        if (isListNewsType(cardType)) {
            CardpoolManager.getInstance().markNewsRead(id);
        }
    }

    /**
     * 是否为资讯类卡片
     *
     * @param type
     * @return
     */
    public static boolean isListNewsType(String type) {
        if (CardPoolConstants.TYPE_LIST_NEWS.equals(type)
                || CardPoolConstants.TYPE_NEWS.equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * 数据类型转化
     *
     * @param context
     * @param icon
     * @param appName
     * @param component
     * @param raised
     * @param pressed
     */
    public static AppChangeInfo createAppChangeInfo(Context context, Drawable icon, String appName, String component, boolean raised, boolean pressed) {
        // The icon must be non-null, because it is drawn to a bitmap at its intrinsic size before
        // the try block.
        Bitmap drawableBitmap = BitmapUtils.drawableToBitmap(context, icon, icon.getIntrinsicWidth(),
                icon.getIntrinsicHeight());
        AppChangeInfo info = null;
        try {
            // 交给主题处理icon
            Class themeManager = Class.forName("com.taldalia.avatarlauncher.ThemeManager");
            Method getInstance = themeManager.getMethod("getInstance");
            Object manager = getInstance.invoke(null, (Object[]) null);
            Method getAppIcon = themeManager.getMethod("getAppIcon", Context.class, Bitmap.class,
                    String.class, String.class, boolean.class, boolean.class);
            info = (AppChangeInfo) getAppIcon.invoke(manager, context, drawableBitmap, appName,
                    component, raised, pressed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
