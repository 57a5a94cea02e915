/*
 * Hosts an in-app browser around a custom WebView. The launching intent supplies the start URL
 * (the activity finishes without one) and an optional share URL. onCreate configures the WebView
 * and attaches a chrome client, a view client, a download listener, a script bridge and touch
 * handling. The view client hands non-web schemes and video links to other apps and drives the
 * progress bar, status flipper and back/forward buttons. The chrome client handles full-screen
 * video, geolocation prompts and uploads. An upload parks the page's callback in a field, shows a
 * camera/file menu, and answers the callback in onActivityResult or cancelFileChooser.
 */
package com.taldalia.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import base.common.download.e.FileUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;
import base.utils.widget.MyRelativeLayout;
import base.utils.widget.MyViewFlipper;

import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.ui.dialog.MenuDialogs;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Implements both gesture and touch listeners so onTouch can feed WebView touches to
 * gestureDetector, whose onFling drives the swipe-back.
 */
@SuppressWarnings("deprecation")
public class BrowserActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to take the result
     * Uri from the returned Intent (file chooser) or from cameraImageUri (camera).
     */
    private final static int REQUEST_FILE_CHOOSER = 1;
    private final static int REQUEST_CAMERA = 2;
    private String logTag = "BrowserActivity";
    ImageButton homeButton;
    ImageButton shortcutButton;
    ImageButton stopPageButton;
    MyRelativeLayout resizeContainer;
    LinearLayout contentLayout;
    FrameLayout targetViewContainer;
    ImageButton backPageButton;
    ImageButton forwardPageButton;
    LinearLayout webBtnLayout;
    MyViewFlipper webStatusFlipper;
    ImageButton shareButton;
    GestureDetector gestureDetector;
    /**
     * At most one of these is expected to be pending. The single-Uri form comes from the legacy
     * openFileChooser overloads and the array form from onShowFileChooser. Each is answered once,
     * with null when cancelled, and then cleared.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathArrayCallback;
    /**
     * File Uri the camera writes its photo to; handed back to the page only when the camera
     * activity reports RESULT_OK.
     */
    private Uri cameraImageUri;
    private ProgressBar progressBar;
    private myWebView webView;
    private Handler handler = new Handler();
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private View videoLoadingView;
    /**
     * Id and file name of the last image save enqueued from the context menu;
     * downloadCompleteReceiver compares incoming ids against downloadId.
     */
    private long downloadId;
    private String downloadFileName;
    /**
     * True while resizeListener judges the soft keyboard to be open; interceptTouchListener then
     * leaves the bottom bar alone.
     */
    private boolean bottomBarHidden;
    /**
     * WebView scroll offset taken at ACTION_DOWN and compared on each ACTION_MOVE to find the
     * scroll direction.
     */
    private int scrollStartY;
    /**
     * Treats a height drop larger than the keyboard threshold as the keyboard opening and hides
     * the button bar; any other resize shows it. With a threshold of 300, a drop from 1800 to 1000
     * (800 > 300) hides the bar, while 1800 to 1700 keeps it visible.
     */
    private MyRelativeLayout.SizeChangeListener resizeListener = new MyRelativeLayout.SizeChangeListener() {
        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            // Deferred 100 ms on the shared main-thread handler, so the visibility change happens
            // outside the resize callback itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPortrait) {
                        bottomBarHidden = h < oldh && oldh - h > NetworkUtils.getKeyboardThreshold(BrowserActivity.this);
                    } else {
                        bottomBarHidden = h < oldh && oldh - h > NetworkUtils.getKeyboardThreshold(BrowserActivity.this);
                    }
                    webBtnLayout.setVisibility(bottomBarHidden ? View.GONE : View.VISIBLE);
                    handler.removeCallbacks(this);
                }
            }, 100);
        }
    };
    /**
     * Watches touches passing through the container. It hides the bottom bar while the page
     * scrolls down and shows it again when scrolling up, near the page end, or at the very top.
     */
    private MyRelativeLayout.TouchInterceptListener interceptTouchListener = new MyRelativeLayout.TouchInterceptListener() {
        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            if (!bottomBarHidden) {
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    scrollStartY = webView.getScrollY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int scrollY = webView.getScrollY();
                    // A move counts as a scroll only once the offset has changed by more than 2 px
                    // since touch-down. Smaller jitters can only restore the bar, and only when
                    // the page sits at the top.
                    if (Math.abs(scrollY - scrollStartY) > 2) {
                        // Pixels of content still below the viewport: scaled content height minus
                        // viewport height, scroll offset and the bar height if the bar is shown.
                        // For example, content 3000 at scale 1.0, view 1600, scrollY 1000 and a
                        // visible 120 px bar give 3000 - 2720 = 280. That is above 200, so the
                        // direction decides.
                        int scrolledY = (int) (webView.getContentHeight() * webView.getScale()) - (webView.getHeight() + webView.getScrollY() + (webBtnLayout.getVisibility() == View.GONE ? 0 : webBtnLayout.getHeight()));
                        // Within 200 px of the bottom the bar is forced visible, so it reappears
                        // at the end of the page.
                        if (scrolledY > 200) {
                            webBtnLayout.setVisibility(scrollY > scrollStartY ? View.GONE : View.VISIBLE);
                        } else {
                            webBtnLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (webView.getScrollY() == 0) {
                            webBtnLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }
            // Returning false never consumes the event, so the WebView still receives it and
            // scrolls as usual.
            return false;
        }
    };
    /**
     * Shared with onKeyUp, closeBrowser, onStop and onPause, which call its onHideCustomView
     * directly to leave full-screen video.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
			// Shows the requesting origin and reports the user's choice. The final false means the
			// decision is not retained. Cancelling the dialog also denies, so the callback is
			// answered on every path the dialog offers.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			new AlertDialog.Builder(BrowserActivity.this)
					.setMessage(origin)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
					.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
					.setOnCancelListener(dialog -> callback.invoke(origin, false, false))
					.show();
		}

		@Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Feeds the progress bar, which onPageStarted shows and onPageFinished hides.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            try {
                // Only one custom view at a time: a second request is refused by telling WebView
                // at once that the new view is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                } else {
                    // The callback and view are stored first so onHideCustomView can undo each
                    // step later. The page is hidden, the container is raised, and the window is
                    // made full-screen and kept awake while the view plays.
                    customViewCallback = callback;
                    targetViewContainer.addView(view);
                    customView = view;
                    contentLayout.setVisibility(View.INVISIBLE);
                    targetViewContainer.setVisibility(View.VISIBLE);
                    targetViewContainer.bringToFront();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception e1) {

            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // Returns early when nothing is showing, so callers need no state checks of their
                // own.
                if (customView == null || customViewCallback == null) {
                    return;
                }
                // Undoes onShowCustomView in reverse order. Clearing customView lets a later view
                // be accepted. The inner try keeps a failing callback from skipping the
                // restoration of the page and window flags.
                customView.setVisibility(View.GONE);
                targetViewContainer.removeView(customView);
                customView = null;
                targetViewContainer.setVisibility(View.GONE);
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    //ignore
                }
                contentLayout.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first use and reused for every later video WebView buffers.
            if (videoLoadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(BrowserActivity.this);
                videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }

        // file upload
        @SuppressWarnings({"unused"})
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            // These overloads carry no @Override; each fills in a default (empty accept type, then
            // null capture) and delegates to the three-argument form.
            openFileChooser(filePathCallback, "");
        }

        @SuppressWarnings({"unused"})
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openFileChooser(filePathCallback, acceptType, null);
        }

        // file upload
        @SuppressWarnings({"unused", "deprecation"})
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String
                acceptType, String capture) {
            // Only the single-Uri callback is stored. The dialog is posted so it opens after this
            // WebView callback has returned.
            BrowserActivity.this.filePathCallback = filePathCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showFileChooserDialog();
                    handler.removeCallbacks(this);
                }
            });
        }

        // file upload
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true commits the activity to answering filePathCallback, later in
            // onActivityResult or cancelFileChooser. fileChooserParams is not consulted; the same
            // camera/file menu always appears.
            filePathArrayCallback = filePathCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showFileChooserDialog();
                    handler.removeCallbacks(this);
                }
            });
            return true;
        }
    };
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the latest enqueued save is matched. A second save overwrites downloadId and
            // downloadFileName, so an earlier download that finishes later shows no toast.
            if (downloadId == id) {
                NetworkUtils.showToast(BrowserActivity.this, String.format("%s %s", downloadFileName, getString(R.string.at_saved_to_gallery)));
            }
        }
    };
    private String shareUrl;
    private String currentUrl;
    private String shareTitle, shareDesc, sharePoster;
    private boolean isPortrait = true;
    /**
     * Hands each WebView download to whatever app handles ACTION_VIEW for its URL; if none is
     * found, the exception is swallowed and nothing happens.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(downloadIntent);
            } catch (Exception e) {
                return;
            }
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts true, so every navigation is blocked while the activity is finishing, and
            // each special scheme below is consumed even when launching it fails.
            boolean handled = true;
            if (!isFinishing()) {
                // An intent: URL is parsed into an Intent. Adding CATEGORY_BROWSABLE and clearing
                // component and selector means it resolves only by action and data, to apps
                // accepting browsable links. Parse and launch failures are only logged.
                if (url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, 0);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        Log.e(logTag, "Error:URISyntaxException " + url);
                    } catch (ActivityNotFoundException e) {
                        Log.e(logTag, "Error:ActivityNotFoundException " + url);
                    }
                } else {
                    // weixin links launch with just their data set and return at once on success.
                    // If no app handles them, a toast is shown and control falls through to the
                    // checks below, which end in the default handling.
                    if (url.startsWith("weixin://")) {
                        try {
                            Intent weixin = new Intent();
                            weixin.setData(Uri.parse(url));
                            startActivity(weixin);
                            return handled;
                        } catch (ActivityNotFoundException ex) {
                            ToastUtils.show(BrowserActivity.this, getString(R.string.no_wechat));
                        }
                    }
                    // tel, sms and mailto go to helper methods with the parsed Uri; handled stays
                    // true so WebView does not try to load them.
                    if (url.startsWith("tel:")) {
                        NetworkUtils.dial(BrowserActivity.this, Uri.parse(url));
                    } else if (url.startsWith("sms:")) {
                        NetworkUtils.sendSms(BrowserActivity.this, Uri.parse(url));
                    } else if (url.startsWith("mailto:")) {
                        NetworkUtils.sendMail(BrowserActivity.this, Uri.parse(url));
                    } else if (url.startsWith("xgm://m.tv.sohu.com/download/video")) {
                        NetworkUtils.showToast(BrowserActivity.this, "下载功能敬请期待。");
                    } else if (url.startsWith("rtsp://") || url.endsWith(".3gp") || url.endsWith(".mp4") || url.endsWith(".flv")) {
                        try {
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                            videoIntent.setDataAndType(Uri.parse(url), "video/*");
                            startActivity(videoIntent);
                            videoOpened = true;
                        } catch (Exception e) {
                            // no player
                            e.printStackTrace();
                        }
                    } else {
                        // Everything else gets the base-class answer, which lets WebView load the
                        // URL itself.
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
            return handled;
        }

        @Override
        public void onFormResubmission(WebView view, final Message dontResend,
                                       final Message resend) {
            // Always resends form data on reload or back navigation, without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A URL containing bigpic marks an image-viewer page where onFling skips swipe-back.
            // The first image (bigpic/index=0) is excluded, so swipe-back still works there.
            isBigPicPage = url.contains("bigpic");
            if (url.contains("bigpic/index=0")) {
                isBigPicPage = false;
            }
            webView.setLoadUrl(url);
            progressBar.setVisibility(View.GONE);
            // Flipper child 0 is shown while loading (onPageStarted) and child 1 after a finish or
            // stop.
            webStatusFlipper.setDisplayedChild(1);

            updateNavButtons();

            super.onPageFinished(view, url);
            // Fav and share start disabled at half alpha in bindViews and become enabled once a
            // page has finished, since both read the loaded page's DOM.
            favButton.setEnabled(true);
            favButton.setAlpha(255);
            shareButton.setEnabled(true);
            shareButton.setAlpha(255);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Each new page brings the bottom bar back, even if scrolling had hidden it.
            webBtnLayout.setVisibility(View.VISIBLE);
            webStatusFlipper.setDisplayedChild(0);

            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, with no prompt to proceed.
            handler.cancel();
        }
    };

    public class JavaScriptInterface {
        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void setInfo(String title, String description, String url) {
            // Runs on a WebView background thread, so the activity call is posted to the UI
            // thread. currentUrl holds the action tag ("favor" or "share") from fetchPageInfo, not
            // a page address.
            shareTitle = title;
            shareDesc = description;
            sharePoster = url;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    AtActivityManager.openBrowserAlbumInfo(BrowserActivity.this, currentUrl, buildAtItem());
                }
            });
        }
    }

    /**
     * Stores the action tag, then injects script. The title comes from the first g-wrapper-title
     * element, else the title tag, else empty. The description and poster come from meta tags,
     * with the last match winning. The results go to AndroidJs.setInfo. They arrive
     * asynchronously, so the share fields are not yet set when this returns.
     */
    private void fetchPageInfo(String url) {
        currentUrl = url;
        webView.loadUrl("javascript:" +
                "var meta = document.getElementsByTagName('meta');" +
                "if (document.getElementsByClassName('g-wrapper-title')[0] !== undefined && document.getElementsByClassName('g-wrapper-title')[0].innerHTML !== null){" +
                "title=document.getElementsByClassName('g-wrapper-title')[0].innerHTML;" +
                "} else if (document.getElementsByTagName('title')[0] !== undefined && document.getElementsByTagName('title')[0].innerHTML !== null){" +
                "title=document.getElementsByTagName('title')[0].innerHTML;" +
                "} else { title=''}" +
                "desc='',poster='';" +
                "for(var i = 0;i<meta.length;i++){" +
                "   if(meta[i].name=='description'){" +
                "       desc = meta[i].content;" +
                "   }" +
                "   if(meta[i].name=='poster'){" +
                "       poster = meta[i].content;" +
                "   }" +
                "}" +
                "AndroidJs.setInfo(title,desc,poster);");
    }

    /**
     * Written in onPageFinished and read by onFling.
     */
    private boolean isBigPicPage;

    /**
     * Source is the intent's shareurl extra when non-empty, otherwise the WebView's current URL.
     */
    private AtItem buildAtItem() {
        AtItem item = new AtItem();
        item.setTitle(shareTitle);
        item.setDesc(shareDesc);
        item.setPoster(sharePoster);
        if (!StringUtils.isEmpty(shareUrl)) {
            item.setSource(shareUrl);
        } else {
            item.setSource(webView.getUrl());
        }
        item.setType("web");
        return item;
    }

    ImageButton favButton;

    /**
     * Must run after setContentView. Fav and share are hidden and disabled at alpha 127 of 255;
     * onPageFinished re-enables them but does not change their visibility.
     */
    private void bindViews() {

        homeButton = (ImageButton) findViewById(R.id.homeBtn);
        shortcutButton = (ImageButton) findViewById(R.id.shortcutBtn);
        stopPageButton = (ImageButton) findViewById(R.id.stopPageBtn);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        targetViewContainer = (FrameLayout) findViewById(R.id.target_view);
        backPageButton = (ImageButton) findViewById(R.id.backPageBtn);
        forwardPageButton = (ImageButton) findViewById(R.id.forwardPageBtn);
        resizeContainer = (MyRelativeLayout) findViewById(R.id.container);
        webBtnLayout = (LinearLayout) findViewById(R.id.webBtnLayout);
        webStatusFlipper = (MyViewFlipper) findViewById(R.id.webStatusVf);
        favButton = (ImageButton) findViewById(R.id.favBtn);
        shareButton = (ImageButton) findViewById(R.id.shareBtn);
        favButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        favButton.setEnabled(false);
        favButton.setAlpha(127);
        shareButton.setEnabled(false);
        shareButton.setAlpha(127);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPageInfo("favor");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPageInfo("share");
            }
        });

        // Long-pressing home adds a launcher shortcut for the current URL. It returns true only if
        // no exception was thrown, so on failure the long press is not reported as consumed.
        homeButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean ret = false;
                try {
                    NetworkUtils.addShortcut(webView.getUrl(), BrowserActivity.this);
                    ret = true;
                } catch (Exception e) {
                }
                return ret;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (filePathCallback != null || filePathArrayCallback != null) {
                // A null Intent, as from a cancelled chooser, gives a null result that still
                // answers the pending callback.
                Uri result = data == null ? null : data.getData();
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                } else {
                    // The array callback gets a one-element array, or null when nothing was
                    // picked.
                    filePathArrayCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                    filePathArrayCallback = null;
                }
                filePathCallback = null;
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (filePathCallback != null || filePathArrayCallback != null) {
                // The camera writes to EXTRA_OUTPUT rather than returning a data Uri, so success
                // is judged by resultCode alone and the preset cameraImageUri is handed back.
                Uri result = resultCode == RESULT_OK ? cameraImageUri : null;
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                } else {
                    filePathArrayCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                    filePathArrayCallback = null;
                }
                cameraImageUri = null;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        bindViews();

        String url = readIntentUrl(getIntent());
        // Finishing here happens before webView is assigned or anything is registered; onDestroy
        // relies on webView being null to skip teardown.
        if (url == null) {
            finish();
            return;
        }
        // Both container listeners are cleared again in onDestroy.
        resizeContainer.setOnResizeListener(resizeListener);
        resizeContainer.setOnInterceptTouchListener(interceptTouchListener);

        progressBar = (ProgressBar) findViewById(R.id.loadingPb);
        webView = (myWebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // Appends the app's token after the stock user agent, keeping the stock part intact.
        webSettings.setUserAgentString(String.format("%s %s", webSettings.getUserAgentString(), getString(R.string.at_user_agent)));
        //自适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);

        // Makes the bridge visible to every page loaded here under the name AndroidJs, which the
        // script from fetchPageInfo calls.
        webView.addJavascriptInterface(new JavaScriptInterface(), "AndroidJs");

        CookieManager.getInstance().setAcceptCookie(true);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        webView.setDownloadListener(downloadListener);
        webView.loadUrl(url);

        webView.requestFocus();
        // With copy=false, a listener returning true consumes long presses, so the default
        // long-press handling, including the context menu registered below, does not run.
        boolean canCopy = getIntent().getBooleanExtra("copy", true);
        if (!canCopy) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        // Sets the initial back/forward state; onPageFinished refreshes it after each load.
        updateNavButtons();

        // Lets EventBus deliver events to onEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        registerForContextMenu(webView);
        registerDownloadReceiver();
        // All gesture callbacks in this activity return false, so only onFling has any effect and
        // the WebView keeps receiving touches.
        gestureDetector = new GestureDetector(this);
        webView.setOnTouchListener(this);
    }

    /**
     * Resets the configuration to defaults on every call, which pins font scale to 1 so text size
     * ignores the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private String readIntentUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        // Also replaces shareUrl from the same intent, so a new intent without shareurl sets it to
        // null.
        shareUrl = intent.getStringExtra("shareurl");
        return url;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with a url loads it in the existing WebView; one without a url closes the
        // browser.
        String url = readIntentUrl(intent);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    public void showFileChooserDialog() {
        // Item 0 is the camera and item 1 the file manager. Dismissing the dialog cancels, so a
        // pending upload callback receives null.
        MenuDialogs.showMenu(BrowserActivity.this, getString(R.string.at_select),
                new String[]{getString(R.string.at_take_pic_from_camera), getString(R.string.at_file)}, null,
                new MenuDialogs.MenuItemListener() {
                    @Override
                    public void onItemSelected(int which) {
                        switch (which) {
                            case 0:
                                // With camera permission, the photo goes to tmp.jpg in the browser
                                // directory, overwritten on each capture; the format assumes that
                                // directory string ends with a separator. Without permission, the
                                // permission screen starts and execution falls into case 1, so the
                                // file picker opens too.
                                boolean hasCameraPermission = Utils.checkCameraPermission(BrowserActivity.this);
                                if (hasCameraPermission) {
                                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraImageUri =
                                            Uri.fromFile(new File(String.format("%s%s", FileUtils.getBrowserDir(), "tmp.jpg")));
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    startActivityForResult(captureIntent, REQUEST_CAMERA);
                                    break;
                                }
                                Utils.startCameraPermissionQueryActivity(BrowserActivity.this, getString(R.string.at_take_pic_from_camera));
                                // falls through to the file chooser

                            case 1:
                                //文件管理器
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.addCategory(Intent.CATEGORY_OPENABLE);
                                i.setType("*/*");
                                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_CHOOSER);
                                break;

                            case 2:
                                cancelFileChooser();
                                break;

                            default:
                                break;

                        }
                    }
                }, dialog -> cancelFileChooser());
    }

    /**
     * 取消文件选择
     */
    private void cancelFileChooser() {
        // Does nothing when neither callback is pending.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathArrayCallback != null) {
            filePathArrayCallback.onReceiveValue(null);
            filePathArrayCallback = null;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. An early finish in onCreate skips
     * both, because onDestroy returns before unregistering.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, filter);
    }

    private void unregisterDownloadReceiver() {
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only plain and linked images add menu items; other hit types fall past the switch and
        // add none.
        if (view instanceof WebView) {
            WebView.HitTestResult result = ((WebView) view).getHitTestResult();
            if (null == result) {
                return;
            }
            int type = result.getType();
            switch (type) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    // 处理长按图片的菜单项
                    final String imageUrl = result.getExtra();
                    menu.setHeaderTitle(result.getExtra());

                    // 保存图片到本地
                    menu.add(0, 0, 0, getString(R.string.at_save_to_gallery)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @SuppressLint("NewApi")
						@Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                Uri source = Uri.parse(imageUrl);
                                // The file name is the last path segment of the image URL. Any
                                // failure, such as DownloadManager rejecting a non-http(s) source,
                                // is swallowed and nothing is enqueued.
                                downloadFileName = source.getLastPathSegment();
                                DownloadManager.Request request = new DownloadManager.Request(source);
                                request.setVisibleInDownloadsUi(true);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                        downloadFileName);
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // get download service and enqueue file
                                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                // Stored so downloadCompleteReceiver can match this download's
                                // completion broadcast.
                                downloadId = manager.enqueue(request);
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    });

                    // 查看图片的大图
                    menu.add(0, 1, 1, getString(R.string.at_check_image)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // Opens the image URL in whatever app handles ACTION_VIEW; if none
                                // does, the failure is ignored.
                                Uri picUri = Uri.parse(imageUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, picUri);
                                startActivity(intent);
                            } catch (Exception e) {
                                // ignore
                            }

                            return true;
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation values other than landscape and portrait leave isPortrait unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
    }

    public void clickLoadingCloseBtn(View view) {
    }

    /**
     * 主页按钮
     *
     * @param view
     */
    public void clickBtnHome(View view) {
        closeBrowser();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key order: first leave full-screen video. Then, unless an external player was just
        // opened, go back in history or close. Right after an external player, the release goes to
        // the system and videoOpened is reset.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (customView != null) {
                chromeClient.onHideCustomView();
                return true;
            }
            if (!videoOpened) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeBrowser();
                }
                return true;
            } else {
                videoOpened = false;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    private void updateNavButtons() {
        // Alpha 80 of 255 dims disabled buttons. This runs after each load and after each
        // button-driven back or forward step.
        backPageButton.setEnabled(webView.canGoBack());
        forwardPageButton.setEnabled(webView.canGoForward());
        backPageButton.setAlpha(backPageButton.isEnabled() ? 255 : 80);
        forwardPageButton.setAlpha(forwardPageButton.isEnabled() ? 255 : 80);
    }

    /**
     * 后退按钮
     *
     * @param view
     */
    public void clickBtnBackPage(View view) {
        // canGoBack is re-read right after goBack starts; onPageFinished refreshes the buttons
        // again once the page loads.
        if (webView.canGoBack()) {
            webView.goBack();
            updateNavButtons();
        }
    }

    /**
     * 前进按钮
     *
     * @param view
     */
    public void clickBtnForwardPage(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
            updateNavButtons();
        }
    }

    /**
     * 刷新按钮
     *
     * @param view
     */
    public void clickBtnRefresh(View view) {

        webView.reload();
    }

    /**
     * 停止按钮
     *
     * @param view
     */
    public void clickBtnStopPage(View view) {
        webView.stopLoading();
        // Switches the flipper to its idle child directly instead of waiting for a page callback.
        webStatusFlipper.setDisplayedChild(1);
    }

    private void closeBrowser() {
        // Leaves full-screen video first, so the window flags and content layout are restored
        // before finishing.
        if (customView != null) {
            chromeClient.onHideCustomView();
        }
        finish();
    }

    /**
     * Set when a video link is handed to an external player and consumed by the next back-key
     * release in onKeyUp.
     */
    private boolean videoOpened;

    @Override
    protected void onStop() {
        // Full-screen video is closed whenever the activity stops being visible.
        if (customView != null) {
            chromeClient.onHideCustomView();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            // finished in onCreate for want of a url: nothing was set up
            return;
        }
        resizeContainer.setOnResizeListener(null);
        resizeContainer.setOnInterceptTouchListener(null);
        // Posted while still registered, so this activity's own onEvent also receives it, but it
        // acts only on code 60.
        EventBus.getDefault().post(new Event<>(50));
        EventBus.getDefault().unregister(this);

        unregisterForContextMenu(webView);
        // Errors from stop or destroy are swallowed so the receiver below is still unregistered.
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
            }
        } catch (Exception e) {

        }
        unregisterDownloadReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * EventBus subscriber found by its onEvent name. Request code 60 with a non-null item starts
     * the share action for that item; other codes are ignored.
     */
    public void onEvent(Event<AtItem> event) {
        switch (event.getRequestCode()) {
            case 60:
                AtItem item = event.getTarget();
                if (item != null) {
                    AtActivityManager.startAction(BrowserActivity.this, R.string.at_action_share, item, null);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView paused in onPause and starts the analytics page session that onPause
        // ends.
        webView.onResume();
        MobclickAgent.onPageStart(AppGlobals.browserPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // Full-screen and keep-awake flags are cleared on every pause, and any custom view is
        // hidden through the chrome client.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (customView != null && chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        // When finishing, about:blank replaces the page so its media and script stop before
        // destroy.
        if (isFinishing()) {
            webView.loadUrl("about:blank");
        }
        MobclickAgent.onPageEnd(AppGlobals.browserPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * These gesture callbacks do nothing and return false; only onFling acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int scrollx = webView.getScrollX();
        Log.d(logTag, "scrollx:" + scrollx + " isBigPicWebView:" + isBigPicPage);
        // Swipe-back needs a page that is not a big-image page, scrolled fully left, with a fling
        // over 200 px to the right and under 100 px of vertical drift. For example, x from 100 to
        // 400 with a y change of 40 gives 300 > 200 and 40 < 100, so it goes back or finishes.
        if (!isBigPicPage && scrollx == 0 && e2.getX() - e1.getX() > 200
                && Math.abs(e2.getY() - e1.getY()) < 100) {
            // 右滑：能后退则后退，否则关闭页面
            if (webView.canGoBack()) {
                webView.goBack();
                updateNavButtons();
            } else {
                finish();
            }
        }
        // Returns false regardless, so the fling is not reported as consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds each WebView touch to gestureDetector and returns its result, which decides
        // whether the WebView still handles the event.
        return gestureDetector.onTouchEvent(event);
    }

}
