/*
 * Assorted UI and background helpers: keyword highlighting and keyword-based ordering of AtItem
 * lists, bitmap loading through ResourceManager with optional downsampling, title-bar styling for
 * the status-bar area, a category membership test, and wrappers that run a Runnable on one of
 * AsyncTask's executors.
 */
package com.taldalia.avatar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.CategoryCard;
import com.taldalia.avatar.ui.SubTitleLayout;

import java.util.ArrayList;
import java.util.List;

public class AtUtils {
    /**
     * Does nothing when text is empty. Only the first, case-sensitive match is highlighted: text
     * hello world with keyword wor splits into hello, wor and ld, coloured normal, highlight,
     * normal. With no match the plain text is shown.
     */
    public static void showHighlight(Context context, TextView tv, String text, String keyword, int normalColorId, int highlightColorId) {
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(keyword)) {
                tv.setText(text);
                return;
            }
            int index = text.indexOf(keyword);
            if (index >= 0) {
                base.utils.NetworkUtils.setStyledText(context, tv, new String[]{text.substring(0, index), keyword, text.substring(index + keyword.length())},
                        new int[]{context.getResources().getColor(normalColorId), context.getResources().getColor(highlightColorId), context.getResources().getColor(normalColorId)}, null);
            } else {
                tv.setText(text);
            }
        }
    }

    /**
     * Reorders items in place: title matches first, then description-only matches, then the rest,
     * keeping the original order within each group. Also stores the keyword on every item. An
     * empty keyword leaves the list and items untouched. An exception is swallowed, and if it
     * happens before clear the list keeps its old order.
     */
    public static void sortZLItemWithKeyword(ArrayList<AtItem> items, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            try {
                ArrayList<AtItem> titleItems = new ArrayList();
                ArrayList<AtItem> descItems = new ArrayList();
                ArrayList<AtItem> otherItems = new ArrayList();
                for (AtItem item : items) {
                    item.setKeyword(keyword);
                    String title = item.getTitle();
                    String desc = item.getDesc();
                    if (!TextUtils.isEmpty(title) && title.contains(keyword)) {
                        titleItems.add(item);
                    } else if (TextUtils.isEmpty(desc) || !desc.contains(keyword)) {
                        otherItems.add(item);
                    } else {
                        descItems.add(item);
                    }
                }
                items.clear();
                items.addAll(titleItems);
                items.addAll(descItems);
                items.addAll(otherItems);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any failure, including a null byte array from loadBytes, returns null; decodeByteArray
     * itself returns null for bytes it cannot decode.
     */
    public static Bitmap getBmpByUrl(String url) {
        try {
            byte[] bytes = ResourceManager.getInstance().loadBytes(url, true);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes twice. The first pass uses inJustDecodeBounds to read only the size into options;
     * the second decodes for real with the sample size computed from that size, so the full-size
     * bitmap is never allocated.
     */
    public static Bitmap getBmpByUrl(String url, int reqWidth, int reqHeight) {
        try {
            byte[] bytes = ResourceManager.getInstance().loadBytes(url, true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the larger of the rounded height and width ratios, or 1 when the image already fits.
     * For an image 2000 wide by 1000 high and a 500 by 300 request, the ratios round to 3 and 4,
     * giving 4, so the decoded image is about a quarter as large on each side.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (inSampleSize < widthRatio) {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * A top padding of one status-bar height keeps the title bar's content clear of the status-bar
     * area.
     */
    public static void setTitlebarStyle2(Context context, SubTitleLayout titlebar) {
        titlebar.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.at_statusbar_height), 0, 0);
        titlebar.setBackgroundColor(context.getResources().getColor(R.color.at_block_title_bg));
        titlebar.setLightTheme();
    }

    public static View setTitlebarStyle2WithStatusMask(Context context, SubTitleLayout titlebar) {
        setTitlebarStyle2(context, titlebar);
        // addStatusbarMask clears the padding just set and puts a mask view of the same height in
        // its place, so the net effect is the background, the light theme and the mask.
        return addStatusbarMask(context, titlebar);
    }

    public static View addStatusbarMask(Context context, SubTitleLayout titlebar) {
        titlebar.setPadding(0, 0, 0, 0);
        View view;
        // With at most one child, the mask is inserted at index 0. Otherwise child 0 is taken as
        // an existing mask without checking, so repeat calls do not stack masks.
        if (titlebar.getChildCount() <= 1) {
            view = new View(context);
            view.setBackgroundResource(R.drawable.img_status_bar_bg);
            titlebar.addView(view, 0, new LinearLayout.LayoutParams(-1, context.getResources().getDimensionPixelOffset(R.dimen.at_statusbar_height)));
        } else {
            view = titlebar.getChildAt(0);
        }
        return view;
    }

    /**
     * Matches by category id using equals; a null or empty list returns false.
     */
    public static boolean isInCard(List<CategoryCard> cmCards, CategoryCard cmCard) {
        if (cmCards != null && cmCards.size() > 0) {
            for (int i = 0; i < cmCards.size(); i++) {
                if (((CategoryCard) cmCards.get(i)).getCategory().id.equals(cmCard.getCategory().id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static AsyncTask<Void, Void, Void> runAsync(final Runnable r) {
        // From API 11 the task runs on the shared thread pool, so several may run at once. The
        // returned task lets the caller cancel it or check its status.
        if (Build.VERSION.SDK_INT >= 11) {
            return new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    r.run();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        return new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                r.run();
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * SERIAL_EXECUTOR runs these tasks one at a time in submission order, in one queue with every
     * other task in the process that uses that executor.
     */
    public static AsyncTask<Void, Void, Void> runAsyncSerial(final Runnable r) {
        return new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                r.run();
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }
}
