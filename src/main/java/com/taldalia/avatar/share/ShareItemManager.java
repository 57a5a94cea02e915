/*
 * Holds the share channels, their title and icon resources and the user's saved order, and decides
 * which channels this device can use. setup must run before getInstance; each setup builds a fresh
 * instance that reads the saved order as JSON from AppPrefs. getVisibleChannels lists saved
 * channels first and the rest in default order, filtering by installed apps or resolvable intents,
 * and can insert the More entry. saveOrder writes a new order back as JSON.
 */
package com.taldalia.avatar.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import base.utils.NetworkUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareItemManager {

    /**
     * These strings are the keys of channelIndex and are also stored in the saved order JSON, so
     * renaming one breaks orders already saved.
     */
    public static final String WECHAT = "wechat";
    public static final String FRIEND = "friend";
    public static final String QQ = "qq";
    public static final String QZONE = "qzone";
    public static final String WEIBO = "weibo";
    public static final String EMAIL = "email";
    public static final String MMS = "mms";
    public static final String MORE = "more";

    public static final String ORDER_KEY_NAME = "shareItem_order_key";
    /**
     * Size of the first share grid. getVisibleChannels puts MORE in its last slot when there are
     * more channels than this, and the query adapter never shows more than this many.
     */
    public static final int MAX_VISIBLE_ITEMS = 6;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static ShareItemManager instance;
    /**
     * Insertion order is the default channel order, and each value indexes both arrays below, so
     * the three must stay aligned. Example: QZONE maps to 3, which selects the fourth title and
     * the fourth icon.
     */
    private static LinkedHashMap<String, Integer> channelIndex = new LinkedHashMap<String, Integer>();
    private static int[] channelTitles = {R.string.at_share_wechat, R.string.at_share_friend, R.string.at_share_qq, R.string.at_share_qzone, R.string.at_magic_more, R.string.at_share_sina_weibo, R.string.at_share_email, R.string.at_share_message};
    private static int[] channelIcons = {R.drawable.zl_share_wechat_selector, R.drawable.zl_share_friend_selector, R.drawable.zl_share_qq_selector, R.drawable.zl_share_qzone_selector, R.drawable.zl_share_more_selector, R.drawable.zl_share_weibo_selector, R.drawable.zl_share_email_selector, R.drawable.zl_share_sms_selector};
    /**
     * Starts empty, so a missing pref gives the plain default order.
     */
    private ArrayList<String> savedOrder = new ArrayList<String>();

    static {
        channelIndex.put(WECHAT, 0);
        channelIndex.put(FRIEND, 1);
        channelIndex.put(QQ, 2);
        channelIndex.put(QZONE, 3);
        channelIndex.put(MORE, 4);
        channelIndex.put(WEIBO, 5);
        channelIndex.put(EMAIL, 6);
        channelIndex.put(MMS, 7);
    }

    private ShareItemManager() {
        String orderJson = AppPrefs.getInstance().getValue(ORDER_KEY_NAME);
        if (orderJson != null) {
            savedOrder = new Gson().fromJson(orderJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    /**
     * Throws until setup has run. ShareQueryActivity's onCreate calls setup, and
     * ShareManagerActivity depends on that having happened first.
     */
    public static ShareItemManager getInstance() {
        if (instance == null)
            throw new RuntimeException("setup SubscribeManager first");

        return instance;
    }

    public static void setup() {
        if (instance != null) {
        }

        // Each call replaces the instance, so the saved order is read again from prefs every time
        // the query screen is created.
        instance = new ShareItemManager();
    }

    /**
     * Writes asynchronously and leaves savedOrder as it is, so the new order only appears after
     * the next setup.
     */
    public void saveOrder(ArrayList<String> order) {
        String json = new Gson().toJson(order);
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.putStringAsync(ORDER_KEY_NAME, json);
    }

    public int getIconRes(String channel) {
        // channel must be a channelIndex key; for any other string get returns null, and unboxing
        // it throws NullPointerException.
        int index = channelIndex.get(channel);
        return channelIcons[index];
    }

    public int getTitleRes(String channel) {
        int index = channelIndex.get(channel);
        return channelTitles[index];
    }

    /**
     * Example with every app present and no saved order: the loops give wechat, friend, qq, qzone,
     * weibo, email, mms, which is seven entries, since MORE never passes isChannelAvailable. With
     * limitItems, 7 > 6 inserts MORE at index 5, giving weibo, more, email, mms at the end, so the
     * six shown end with more.
     */
    public ArrayList<String> getVisibleChannels(Context context, boolean limitItems) {
        ArrayList<String> channels = new ArrayList<String>();

        // Checked because Gson can return null for stored JSON.
        if (savedOrder != null) {
            for (String name : savedOrder) {
                if (isChannelAvailable(name, context)) {
                    channels.add(name);
                }
            }
        }

        // Channels missing from the saved order, such as an app installed after the order was
        // saved, are appended in default order.
        for (String name : channelIndex.keySet()) {
            if (!channels.contains(name)) {
                if (isChannelAvailable(name, context)) {
                    channels.add(name);
                }
            }
        }

        if (limitItems && channels.size() > MAX_VISIBLE_ITEMS) {
            channels.add(MAX_VISIBLE_ITEMS - 1, MORE);
        }

        return channels;
    }

    /**
     * WEIBO is always available; MORE and any unknown name never are.
     */
    private boolean isChannelAvailable(String channel, Context context) {
        boolean result = false;

        if (channel.equals(WECHAT) || channel.equals(FRIEND)) {
            if (NetworkUtils.isAppInstalled(WECHAT_PACKAGE, context)) {
                result = true;
            }
        } else if (channel.equals(QQ) || channel.equals(QZONE)) {
            if (NetworkUtils.isAppInstalled(QQ_PACKAGE, context)) {
                result = true;
            }
        } else if (channel.equals(EMAIL)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "hello ");
            intent.putExtra(Intent.EXTRA_TEXT, "hello ");

            // Resolves the same kind of ACTION_SEND text intent that the email share starts; the
            // placeholder extras do not affect which activities match.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos == null || resolveInfos.size() == 0) {
                return false;
            } else {
                result = true;
            }
        } else if (channel.equals(MMS)) {
            PackageManager packageManager = context.getPackageManager();
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("sms_body", "hello");
            // setType clears the smsto: URI, so this check matches by action and MIME type, the
            // same way the SMS share intent resolves.
            intent.setType("vnd.android-dir/mms-sms");

            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos == null || resolveInfos.size() == 0) {
                result = false;
            } else {
                result = true;
            }
        } else if (channel.equals(WEIBO)) {
            result = true;
        }

        return result;
    }
}
