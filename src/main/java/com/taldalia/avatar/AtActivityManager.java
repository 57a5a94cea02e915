/*
 * Starts app screens by class name. intentFor builds an explicit intent to a class under the app's
 * own package, each public method adds the extras its screen reads, and start hands the intent to
 * the caller's context. When that context is not an Activity, the intent also gets
 * FLAG_ACTIVITY_NEW_TASK. Several public methods are aliases that reach the same screen with fixed
 * arguments.
 */
package com.taldalia.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.UserEvalVipReduction;

import java.util.ArrayList;

/**
 * The router: each method starts the screen its callers mean, with the extras that screen reads.
 * Screens are named by class, as the manifest names them.
 */
public class AtActivityManager {

    /**
     * Joined with the relative screen names below. For example, screen "weather.WeatherActivity"
     * becomes class "com.taldalia.avatar.weather.WeatherActivity", and the package itself comes
     * from the context.
     */
    private static final String PKG = "com.taldalia.avatar.";

    /**
     * Package-private, so other code in com.taldalia.avatar can build the same intents.
     */
    static Intent intentFor(Context context, String screen) {
        Intent intent = new Intent().setClassName(context.getPackageName(), PKG + screen);
        // A service or the Application has no task to launch into, and without this flag
        // startActivity throws from such a context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        // Throws ActivityNotFoundException if the named class is not a declared activity; nothing
        // here catches it.
        context.startActivity(intent);
    }

    /** The intent that the widget's clicks send to the click agent with the given action. */
    public static Intent getAgentIntent(Context context, String action) {
        // Unlike intentFor, this sets the action and adds NEW_TASK whatever kind of context is
        // given. The intent is returned to the caller, not started.
        Intent intent = new Intent(action).setClassName(context.getPackageName(),
                PKG + "appwidget.IntentActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openBrowser(Context context, String url) {
        start(context, intentFor(context, "BrowserActivity").putExtra("url", url));
    }

    public static void openBrowser(Context context, String url, String type) {
        start(context, intentFor(context, "BrowserActivity").putExtra("url", url)
                .putExtra("type", type));
    }

    public static void openBrowserSouGou(Context context, String url) {
        start(context, intentFor(context, "activity.discover.SearchBrowserActivity")
                .putExtra("url", url));
    }

    public static void openCardPoolBrowser(Context context, String url, boolean isPicture,
                                           boolean canRightSlip) {
        // Passes a null titleFromItem, so the intent carries that key with a null value.
        openCardPoolBrowser(context, url, isPicture, canRightSlip, null);
    }

    public static void openCardPoolBrowser(Context context, String url, boolean isPicture,
                                           boolean canRightSlip, String titleFromItem) {
        start(context, intentFor(context, "cardpool.activity.CardBrowserActivity")
                .putExtra("url", url).putExtra("isPicture", isPicture)
                .putExtra("canRightSlip", canRightSlip).putExtra("titleFromItem", titleFromItem));
    }

    public static void openCardPoolVideoPlayer(Context context, String url, String title) {
        start(context, intentFor(context, "cardpool.activity.CardVideoPlayerActivity")
                .putExtra("url", url).putExtra("titleFromItem", title));
    }

    public static void openNewsMoreBrowser(Context context, String url) {
        // Fixed choice: not a picture, and right slip allowed.
        openCardPoolBrowser(context, url, false, true);
    }

    public static void search(Context context, String keyword) {
        start(context, intentFor(context, "activity.discover.SearchActivity")
                .putExtra("query", keyword));
    }

    public static void searchHot(Context context, String keyword) {
        // Opens the same screen as search, but puts the keyword under "queryHots" instead of
        // "query".
        start(context, intentFor(context, "activity.discover.SearchActivity")
                .putExtra("queryHots", keyword));
    }

    public static void openSearchDetail(Context context, String query, ArrayList<String> history) {
        // The history goes as a string ArrayList; a null list still puts the key, with a null
        // value.
        start(context, intentFor(context, "activity.discover.SearchDetailActivity")
                .putExtra("query", query).putStringArrayListExtra("searchHistory", history));
    }

    /** Share or favourite (actionRes at_action_share / at_action_fav) of an item: the share screen. */
    public static void startAction(Context context, int actionRes, AtItem item, Object extra) {
        start(context, intentFor(context, "share.ShareQueryActivity"));
    }

    /** The browser's share/favourite ("share", "favor") of its page: the share screen. */
    public static void openBrowserAlbumInfo(Context context, String action, AtItem item) {
        start(context, intentFor(context, "share.ShareQueryActivity"));
    }

    public static void openWeather(Context context) {
        start(context, intentFor(context, "weather.WeatherActivity"));
    }

    public static void newsSubject(Context context) {
        start(context, intentFor(context, "activity.news.NewsActivity"));
    }

    public static void openAppDetail(Context context, String packageName) {
        // This extra key is "PackageName", capitalised, unlike the camel-case keys used elsewhere
        // here.
        start(context, intentFor(context, "appcenter.activity.AppDetailPageActivity")
                .putExtra("PackageName", packageName));
    }

    public static void userCenter(Context context) {
        start(context, intentFor(context, "user.AtUserCenterActivity"));
    }

    /** The login screen; extra "openUserCenter" says to go on to the user centre after it. */
    private static void login(Context context, boolean openUserCenter) {
        start(context, intentFor(context, "user.AtUserLoginActivity")
                .putExtra("openUserCenter", openUserCenter));
    }

    public static void userLogin(Context context) {
        // Same effect as loginOpenUserCenter: the login screen is told to continue to the user
        // centre.
        login(context, true);
    }

    public static void userLoginOnly(Context context) {
        // Passes false, so the login screen is told not to go on to the user centre.
        login(context, false);
    }

    public static void loginOpenUserCenter(Context context) {
        login(context, true);
    }

    public static void userInfo(Context context) {
        start(context, intentFor(context, "user.AtUserInfoActivity"));
    }

    public static void highPraiseSubmitActivity(Context context) {
        start(context, intentFor(context, "user.AtHighPraiseSubmitActivity"));
    }

    public static void highPraiseSuccessActivity(Context context) {
        start(context, intentFor(context, "user.AtHighPraiseSuccessActivity"));
    }

    /** Opens the high-praise screen that fits the state of the user's review. */
    public static void goToActivityByEvalState(Context context, UserEvalVipReduction eval) {
        // A null eval leaves state null. A null state matches none of the constants and falls
        // through to the submit screen. Because equals is called on the constants, a null state
        // never throws. For example, a state equal to PASS opens AtHighPraiseChkSuccessActivity.
        String state = eval != null ? eval.state : null;
        String screen;
        if (UserEvalVipReduction.UNCHECK.equals(state)) {
            screen = "user.AtHighPraiseCheckingActivity";
        } else if (UserEvalVipReduction.PASS.equals(state)) {
            screen = "user.AtHighPraiseChkSuccessActivity";
        } else if (UserEvalVipReduction.REFUSE.equals(state)) {
            screen = "user.AtHighPraiseChkFailActivity";
        } else {
            screen = "user.AtHighPraiseSubmitActivity";
        }
        // eval is sent even when it is null, under a key spelled like its class name, so each of
        // the four screens receives the same extra.
        start(context, intentFor(context, screen).putExtra("UserEvalVipReduction", eval));
    }
}
