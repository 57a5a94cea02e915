/*
 * Hosts a WebView that loads the URL passed in the launching intent's "url" extra and reports each
 * finished page's "keyword" query parameter to a search-statistics endpoint. The anonymous
 * WebViewClient and WebChromeClient fields handle non-HTTP schemes, fullscreen video, geolocation
 * prompts and file uploads. File uploads go through showFileChooserDialog to a camera or picker
 * activity, and onActivityResult hands the chosen Uri back to whichever pending WebView callback
 * is set. Long-pressing an image opens a context menu that either views it or enqueues it with
 * DownloadManager, and a broadcast receiver matches the completion against the last enqueued id.
 * Lifecycle methods pair the setup done in onCreate with teardown in onPause, onStop and
 * onDestroy, and every teardown step first leaves fullscreen video.
 */
package com.taldalia.avatar.activity.discover;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import base.common.download.e.FileUtils;
import base.utils.NetworkUtils;
import base.utils.ToastUtils;
import base.utils.location.LocationManager;
import base.utils.widget.MyRelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.ui.dialog.MenuDialogs;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.SearchUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SearchBrowserActivity extends Activity {
    private static final int REQUEST_FILE_CHOOSER = 1;
    private static final int REQUEST_CAMERA = 2;

    MyRelativeLayout container;
    LinearLayout contentLayout;
    FrameLayout videoContainer;
    private ProgressBar loadingProgressBar;
    private WebView webView;
    private String TAG = "SearchBrowserActivity";
    private Handler handler = new Handler();
    /**
     * Decides whether the soft keyboard is open from container size changes. The check runs 100 ms
     * after the resize, and the height change must exceed NetworkUtils' keyboard threshold. For
     * example, in portrait a drop from 1800 to 1000 px (800 px) counts as shown when the threshold
     * is below 800. In landscape, growth rather than shrinkage is tested.
     */
    private MyRelativeLayout.SizeChangeListener resizeListener = new MyRelativeLayout.SizeChangeListener() {

        @Override
        public void onResize(final int w, final int h, int oldw, final int oldh) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (portrait) {
                        keyboardShown = h < oldh
                                && oldh - h > NetworkUtils.getKeyboardThreshold(SearchBrowserActivity.this);
                    } else {
                        keyboardShown = oldh < h
                                && h - oldh > NetworkUtils.getKeyboardThreshold(SearchBrowserActivity.this);
                    }
                    handler.removeCallbacks(this);
                }
            }, 100);
        }
    };
    /**
     * Records the WebView scroll offset on ACTION_DOWN only while the keyboard is hidden. It
     * always returns false, so touches are never intercepted and still reach the WebView.
     */
    private MyRelativeLayout.TouchInterceptListener touchListener = new MyRelativeLayout.TouchInterceptListener() {

        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            if (!keyboardShown) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        savedScrollY = webView.getScrollY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(webView.getScrollY() - savedScrollY) <= 2
                                && webView.getScrollY() == 0) {
                        }
                        break;
                }

            }
            return false;
        }

    };
    /**
     * Browser-chrome callbacks: geolocation prompts, the progress bar, fullscreen custom views
     * (HTML5 video) and file-upload requests, which are stored in the uploadMessage fields and
     * answered later from onActivityResult or cancelFileChooser.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        // Shows the requesting origin in a dialog. OK grants and Cancel or dismissal deny, so the
        // callback is answered on every path. The last invoke argument is false, so the decision
        // is not retained and the prompt reappears on the next request.
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            new AlertDialog.Builder(SearchBrowserActivity.this)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs 0–100 and is copied straight into the bar. onPageStarted and
            // onPageFinished control the bar's visibility.
            loadingProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        // Enters fullscreen by moving the page's custom view into videoContainer and hiding
        // contentLayout. If a custom view is already showing, the new one is refused at once
        // through its own callback and the existing one stays.
        @Override
        public void onShowCustomView(android.view.View view,
                                     WebChromeClient.CustomViewCallback callback) {
            try {

                if (customView != null) {
                    try {
                        callback.onCustomViewHidden();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                customViewCallback = callback;

                videoContainer.addView(view);
                customView = view;
                contentLayout.setVisibility(View.INVISIBLE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.bringToFront();
                // Both window flags set here are cleared again in onHideCustomView and onPause.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 设置全屏后不让屏幕休眠
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reverses onShowCustomView. It needs both customView and customViewCallback to be set,
        // otherwise it does nothing. The callback tells the WebView the view is gone before the
        // normal layout and window flags are restored. onKeyUp, closeBrowser, onStop and onPause
        // call it directly.
        @Override
        public void onHideCustomView() {
            try {
                if (customView == null || customViewCallback == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                customView = null;
                videoContainer.setVisibility(View.GONE);
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                contentLayout.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inflated lazily on first request and then reused for every later video load.
        @Override
        public android.view.View getVideoLoadingProgressView() {
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(SearchBrowserActivity.this);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

        // The one- and two-argument forms supply defaults and delegate to the three-argument form.
        // That form stores the single-Uri callback that onActivityResult and cancelFileChooser
        // answer.
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                                    String capture) {
            uploadMessage = valueCallback;
            // The dialog is posted to the handler rather than shown inline, so it appears after
            // this callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showFileChooserDialog();
                    handler.removeCallbacks(this);
                }
            });

        }

        // Array-based upload path. Returning true means this activity owns filePathCallback and
        // must eventually answer it, with null on cancel, which cancelFileChooser and
        // onActivityResult do.
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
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
    /**
     * Non-null exactly while a fullscreen custom view is attached to videoContainer. Back-key
     * handling and lifecycle teardown check it.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View loadingView;
    /**
     * Pending single-Uri upload callback. onActivityResult checks it before uploadMessageAboveL
     * when both are set.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Camera output target. Every capture reuses the same tmp.jpg path, so a new photo overwrites
     * the previous one.
     */
    private Uri cameraImageUri;
    /**
     * The DOWNLOAD_COMPLETE broadcast reports every download on the device, so only the id last
     * stored in downloadId triggers the toast. Saving a second image before the first finishes
     * replaces the id and name, and the first completion then passes silently.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                NetworkUtils.showToast(SearchBrowserActivity.this,
                        String.format("%s %s", downloadFileName,
                                getString(R.string.at_saved_to_gallery)));
            }

        }
    };
    private long downloadId;
    private String downloadFileName;
    private boolean keyboardShown;
    private int savedScrollY;
    /**
     * Set when a video URL was handed to an external player. The next Back key-up clears it and
     * falls through to default handling instead of navigating the WebView.
     */
    private boolean playingVideo;
    private boolean portrait = true;
    /**
     * Page-initiated downloads are not fetched here. The URL is handed to whichever app answers
     * ACTION_VIEW, and a failure to start one is only printed.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Returning true stops the WebView from loading the URL itself. Each special scheme below is
     * dispatched to another app and keeps ret true. Only the final else lets the default client
     * decide.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            boolean ret = true;
            // Once the activity is finishing, every navigation is swallowed so nothing new starts.
            if (isFinishing()) {
                return ret;
            }

            // For intent: URIs the parsed intent gets CATEGORY_BROWSABLE and loses any explicit
            // component and selector. Only activities that accept browsable data intents can then
            // receive it. Parse and resolve failures are only logged.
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
                    Log.e(TAG, "Error:URISyntaxException " + url);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Error:ActivityNotFoundException " + url);
                }
                return ret;
            }
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(SearchBrowserActivity.this, getString(R.string.no_wechat));
                }

            }
            if (url.startsWith("tel:")) {
                NetworkUtils.dial(SearchBrowserActivity.this, Uri.parse(url));
            } else if (url.startsWith("sms:")) {
                NetworkUtils.sendSms(SearchBrowserActivity.this, Uri.parse(url));
            } else if (url.startsWith("mailto:")) {
                NetworkUtils.sendMail(SearchBrowserActivity.this, Uri.parse(url));
            } else if (url.startsWith("xgm://m.tv.sohu.com/download/video")) {
                NetworkUtils.showToast(SearchBrowserActivity.this, "下载功能敬请期待。");
            } else if (url.startsWith("rtsp://") || url.endsWith(".3gp") || url.endsWith(".mp4") || url.endsWith(".flv")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(intent);
                    playingVideo = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ret = super.shouldOverrideUrlLoading(webView, url);
            }

            return ret;
        }

        // Resends the POST data every time, without asking the user.
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            String pageHost = extractHost(url);
            String keyword = parseQueryParams(url).get("keyword");
            if (!pageHost.equals("http://wap.sogou.com")) {
                postSearchWithUrl(keyword, url);

            } else {
                postSearchKeyword(keyword);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingProgressBar.setVisibility(View.VISIBLE);

        }

        // Any certificate error cancels the load rather than proceeding.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }


    };
    private String shareUrl;

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.contentsLayout);
        videoContainer = (FrameLayout) findViewById(R.id.sougou_target_view);
        container = (MyRelativeLayout) findViewById(R.id.container);


    }

    /**
     * Routes a picker or camera result to whichever upload callback is pending and clears it so it
     * is answered only once. A picker result with no data, as on cancel, is delivered as null. The
     * array callback gets null, not an array holding null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadMessage != null || uploadMessageAboveL != null) {

                Uri result = data == null ? null : data.getData();
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
                    uploadMessageAboveL = null;
                }
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (uploadMessage != null || uploadMessageAboveL != null) {
                Uri uri = cameraImageUri;
                // A cancelled or failed capture answers both callbacks with null through
                // cancelFileChooser. The null uri then skips the delivery below.
                if (resultCode != RESULT_OK) {
                    cancelFileChooser();
                    uri = null;
                }
                if (uri != null) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(uri);
                        uploadMessage = null;
                    } else {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                        uploadMessageAboveL = null;
                    }
                    cameraImageUri = null;
                }
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.at_sougou_browser);


        initViews();

        String url = getUrlFromIntent(getIntent());
        if (url == null) {
            finish();
            return;
        }


        container.setOnResizeListener(resizeListener);
        container.setOnInterceptTouchListener(touchListener);
        loadingProgressBar = (ProgressBar) findViewById(R.id.souGouLoadingPb);
        webView = (WebView) findViewById(R.id.souGouWebView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // The stock user agent is kept and the app's own token is appended after a space.
        webSettings.setUserAgentString(String.format("%s %s", webSettings.getUserAgentString(),
                getString(R.string.at_user_agent)));
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
        webView.loadUrl(url);
        webView.requestFocus();

        // The "copy" extra defaults to true. When it is false, the long-press is consumed, which
        // also prevents the context menu registered below from appearing.
        if (!getIntent().getBooleanExtra("copy", true)) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        EventBus.getDefault().register(this);

        registerForContextMenu(webView);

        // Paired with unregisterDownloadReceiver in onDestroy, which is reached only when this
        // line ran.
        registerDownloadReceiver();
    }


    /**
     * Every resource lookup first overwrites the Resources configuration with a default one.
     * Settings such as the user's font scale are therefore replaced by defaults in this activity.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Also refreshes shareUrl from the same intent as a side effect. Returns null when the "url"
     * extra is absent.
     */
    private String getUrlFromIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        shareUrl = intent.getStringExtra("shareurl");
        return url;
    }


    /**
     * A new intent reuses the existing WebView and history. An intent without a "url" extra closes
     * the browser.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = getUrlFromIntent(intent);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    /**
     * Offers camera or file picker for a pending upload. Every outcome must end in a callback
     * answer: a result in onActivityResult, or null through cancelFileChooser on position 2 or
     * dialog cancel.
     */
    public void showFileChooserDialog() {
        MenuDialogs.showMenu(this, getString(R.string.at_select), new String[]{
               getString(R.string.at_take_pic_from_camera),
                getString(R.string.at_file)

        }, null, new MenuDialogs.MenuItemListener() {

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:

                        if (Utils.checkCameraPermission(SearchBrowserActivity.this)) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraImageUri = Uri.fromFile(new File(String.format("%s%s",
                                    FileUtils.getBrowserDir(), "tmp.jpg")));
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                            break;
                        }
                        Utils.startCameraPermissionQueryActivity(SearchBrowserActivity.this, getString(R.string.at_take_pic_from_camera));
                        // without camera permission, falls through to the file picker
                    case 1:
                        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
                        chooser.addCategory(Intent.CATEGORY_OPENABLE);
                        chooser.setType("*/*");
                        startActivityForResult(
                                Intent.createChooser(chooser, "File Chooser"),
                                REQUEST_FILE_CHOOSER);
                        break;
                    case 2:
                        cancelFileChooser();
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancelFileChooser();
            }
        });
    }

    /**
     * Answers whichever upload callbacks are pending with null, which tells the page no file was
     * chosen, and clears them.
     */
    private void cancelFileChooser() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }


    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        unregisterReceiver(downloadCompleteReceiver);
    }

    /**
     * Builds a menu only for long-presses on images, plain or inside a link. For those hit types
     * getExtra holds the image URL used by both items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        if (v instanceof WebView) {
            WebView sogouWebView = (WebView) v;
            final WebView.HitTestResult result = sogouWebView.getHitTestResult();
            if (result != null) {
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final String extra = result.getExtra();

                    menu.setHeaderTitle(result.getExtra());

                    menu.add(0, 0, 0, getString(R.string.at_save_to_gallery))
                            .setOnMenuItemClickListener(
                                    new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(
                                                MenuItem item) {
                                            // The file lands in the public Downloads directory,
                                            // named after the URL's last path segment, e.g.
                                            // "cat.jpg" for ".../img/cat.jpg". A URI
                                            // DownloadManager rejects, such as a non-HTTP(S) one,
                                            // throws here and is silently ignored.
                                            try {
                                                Uri uri = Uri.parse(extra);
                                                downloadFileName = uri.getLastPathSegment();
                                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                                request.setVisibleInDownloadsUi(true);
                                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
                                                request.allowScanningByMediaScanner();
                                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                                downloadId = downloadManager.enqueue(request);
                                            } catch (Exception e) {
                                            }

                                            return true;
                                        }

                                    });
                    menu.add(0, 1, 1, getString(R.string.at_check_image))
                            .setOnMenuItemClickListener(
                                    new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(
                                                MenuItem item) {
                                            try {
                                                Uri uri = Uri.parse(extra);
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return true;
                                        }
                                    });
                }
            }

        }

    }


    /**
     * Keeps portrait in step with orientation for the keyboard check in resizeListener.
     * Orientations other than landscape or portrait leave it unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            portrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            portrait = true;
        }
    }

    public void clickLoadingCloseBtn(View view) {

    }

    public void clickBtnHome(View view) {
        closeBrowser();
    }

    /**
     * Back key-up priority: leave fullscreen video first, then step back in WebView history, and
     * close the browser when there is no history. Right after an external video launch, the key is
     * instead left to default handling once.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                chromeClient.onHideCustomView();
                return true;
            } else if (!playingVideo) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    closeBrowser();
                    return true;
                }
            } else {
                playingVideo = false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void clickBtnBackPage(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void clickBtnForwardPage(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void clickBtnRefresh(View view) {
        webView.reload();
    }

    public void clickBtnStopPage(View view) {
        webView.stopLoading();
    }

    /**
     * Leaving fullscreen first restores contentLayout and clears the fullscreen and keep-screen-on
     * flags before the activity finishes.
     */
    private void closeBrowser() {

        if (customView != null) {
            chromeClient.onHideCustomView();
        }
        finish();
    }

    @Override
    protected void onStop() {
        if (customView != null) {
            chromeClient.onHideCustomView();
        }
        super.onStop();
    }


    /**
     * Detaches container listeners, posts an Event with request code 50 and leaves EventBus. It
     * then stops and destroys the WebView and finally unregisters the download receiver registered
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            // finished in onCreate for want of a url: nothing was set up
            return;
        }
        container.setOnResizeListener(null);
        container.setOnInterceptTouchListener(null);
        EventBus.getDefault().post(new Event<AtItem>(50));
        EventBus.getDefault().unregister(this);
        unregisterForContextMenu(webView);
        try {
            if (null != webView) {
                webView.stopLoading();
                webView.destroy();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        unregisterDownloadReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * EventBus delivery method registered in onCreate. An event with request code 60 and a
     * non-null target starts the share action for that item. Other codes are ignored.
     */
    public void onEvent(Event<AtItem> event){
        if(event.getRequestCode()==60 ){
            AtItem item = event.getTarget();
            if(item!=null){
                AtActivityManager.startAction(this, R.string.at_action_share, item,null);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        MobclickAgent.onPageStart(AppGlobals.browserPageName);
        MobclickAgent.onResume(this);
    }



    /**
     * 解析搜索词，有url的情况
     */
    public void postSearchWithUrl(String skeyword, String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", AppGlobals.sogouAppKeyA);
        params.put("url", url);
        params.put("imei", AppGlobals.getDeviceId2());
        params.put("device", ApiConfig.defaultHost);
        params.put("latitude", String.valueOf(LocationManager.getInstance().getInfo().latitude));
        params.put("longitude", String.valueOf(LocationManager.getInstance().getInfo().longitude));
        params.put("uid", AppGlobals.getUserId());
        try {
            // URLDecoder turns "%XX" escapes into UTF-8 text and "+" into a space. A malformed
            // escape throws IllegalArgumentException, which is caught. Because keyword is decoded
            // first, such a failure also skips adding city.
            if (skeyword != null) {
                params.put("keyword", URLDecoder.decode(skeyword, "UTF-8"));
            }
            if (LocationManager.getInstance().getInfo().city != null) {
                params.put("city", URLDecoder.decode(LocationManager.getInstance().getInfo().city, "UTF-8"));
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {

            e.printStackTrace();
        }

        AtApiUtils.postString(SearchUrls.getUserSearchKeywordUrl(),
                params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("postSearchKeyword", "url jsonObject:" + jsonObject);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.w("AtApiUtils", error.toString());
                        } else {
                            Log.w("AtApiUtils", "zl search error");
                        }

                    }
                });
    }

    /**
     * 解析搜索词,无url的情况
     */
    public void postSearchKeyword(String skeyword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", AppGlobals.sogouAppKeyA);
        params.put("imei", AppGlobals.getDeviceId2());
        params.put("device", ApiConfig.defaultHost);
        params.put("latitude", String.valueOf(LocationManager.getInstance().getInfo().latitude));
        params.put("longitude", String.valueOf(LocationManager.getInstance().getInfo().longitude));
        params.put("uid", AppGlobals.getUserId());
        try {
            if (skeyword != null) {

                params.put("keyword", URLDecoder.decode(skeyword, "UTF-8"));

            }
            if (LocationManager.getInstance().getInfo().city != null) {

                params.put("city", URLDecoder.decode(LocationManager.getInstance().getInfo().city, "UTF-8"));
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {

            e.printStackTrace();
        }

        AtApiUtils.postString(SearchUrls.getUserSearchKeywordUrl(),
                params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("postSearchKeyword", "keyword jsonObject:" + jsonObject);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {

                            Log.w("AtApiUtils", error.toString());
                        } else {
                            Log.w("AtApiUtils", "zl search error");
                        }

                    }
                });

    }

    /**
     * 检测url中是否包含"url"字样
     */
    public static Boolean containsUrl(String url) {
        Boolean con = false;
        if (url != null && !url.trim().equals("")) {
            String tmp = "";
            Pattern p = Pattern.compile(".*url.*");
            Matcher m = p.matcher(url);
            if (m.find()) {
                tmp = m.group();
            }
            if (tmp != null && tmp.length() > 0)
                con = true;

        }
        return con;

    }

    /**
     * 获取主机名
     */
    public static String extractHost(String url) {
        String host = "";
        if (url != null && !url.trim().equals("")) {

            Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
            Matcher m = p.matcher(url);
            if (m.find()) {
                host = "http://" + m.group();// 获取完整的主机名
            }

        }
        return host;

    }

    /**
     * 截取url中?之后的查询部分（转为小写）
     */
    private static String extractQuery(String url) {
        String resultUrl = null;
        String purl = url.trim().toLowerCase();
        String[] strs = purl.split("[?]");
        if (purl.length() > 1 && strs.length > 1 && strs[1] != null)
            resultUrl = strs[1];

        return resultUrl;


    }

    /**
     * Splits the lowercased query on "&" and then "=". "keyword=ab&flag&x=1=2" gives {keyword=ab,
     * flag="", x=1}: text after a second "=" is dropped and empty segments are skipped. A later
     * duplicate key overwrites an earlier one. The map is empty when there is no query.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> result = new HashMap<String, String>();
        String query = extractQuery(url);
        if (query != null) {
            String[] parameters = query.split("[&]");
            for (String parameter : parameters) {
                String[] keyValuePair = parameter.split("[=]");
                if (keyValuePair.length > 1) {
                    result.put(keyValuePair[0], keyValuePair[1]);
                } else if (!keyValuePair[0].isEmpty()) {
                    result.put(keyValuePair[0], "");
                }
            }
        }

        return result;
    }

    /**
     * Pausing always leaves fullscreen state. The window flags are cleared here even if no custom
     * view is active.
     */
    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (customView != null && chromeClient != null) {
            chromeClient.onHideCustomView();
        }

        // When the activity is finishing, the page is replaced with a blank one, so its scripts
        // and media stop before onDestroy destroys the WebView.
        if (isFinishing()) {
            webView.loadUrl("about:blank");
        }

        // Closes the analytics page and session opened in onResume.
        MobclickAgent.onPageEnd(AppGlobals.browserPageName);
        MobclickAgent.onPause(this);
    }

}
