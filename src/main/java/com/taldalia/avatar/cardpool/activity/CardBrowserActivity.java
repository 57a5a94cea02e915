/*
 * Hosts a web page in an embedded WebView and adds fullscreen video, file upload from camera or
 * storage, saving of long-pressed images, and favorite/share buttons around it. The two client
 * fields receive the WebView's callbacks: the chrome client swaps fullscreenContainer in for
 * contentLayout and stores upload callbacks, while the view client sends non-web schemes to other
 * apps and enables the buttons once a page finishes. Favorite and share run a script through
 * requestPageInfo that calls back into JavaScriptInterface.setInfo, which builds an AtItem and
 * passes it to AtActivityManager with the stored action. Back key, right fling and the home button
 * step back through history before finishing. onCreate needs a non-empty "url" extra, otherwise it
 * finishes before any view exists, which onDestroy checks for.
 */
package com.taldalia.avatar.cardpool.activity;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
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
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import base.common.download.e.FileUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;
import base.utils.widget.MyRelativeLayout;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.myWebView;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.ui.dialog.MenuDialogs;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URISyntaxException;

public class CardBrowserActivity extends Activity implements OnGestureListener, OnTouchListener {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell a
	 * picked file from a camera capture.
	 */
	private static final int FILE_CHOOSER_REQUEST = 1;
	private static final int CAMERA_REQUEST = 2;
	
	/**
	 * setInfo fills itemTitle, itemDesc and posterUrl from the page, and actionType holds the
	 * action passed to requestPageInfo; titleFromItem comes from the launching intent and, when
	 * present, replaces the page title.
	 */
	private String cachedTitle, itemTitle, itemDesc, posterUrl, sourceUrl, actionType, titleFromItem = null;
	
	/**
	 * Id returned by DownloadManager.enqueue for the last image saved from the context menu;
	 * downloadReceiver compares completion broadcasts with it so only that download shows the
	 * toast naming downloadFileName.
	 */
	private long downloadId;
	private String downloadFileName;
	
	ImageButton homeButton;
	FrameLayout fullscreenContainer;
	LinearLayout contentLayout;
	MyRelativeLayout resizeLayout;
	RelativeLayout webButtonLayout;
	ImageButton favButton;
	ImageButton shareButton;
	
	/**
	 * Kept from onShowCustomView so onHideCustomView can tell the WebView the custom view is gone;
	 * a non-null customView means fullscreen mode is on.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View customView, videoLoadingView;
	
	/**
	 * Set when a video URL was handed to an outside player; the next back key release then clears
	 * it and falls to default handling instead of navigating the WebView.
	 */
	private boolean videoPlaying;
	
	private String TAG = "CardBrowserActivity";

	private myWebView webView;
	private ProgressBar progressBar;
	
	/**
	 * Pending upload callbacks, the single-Uri one from the openFileChooser overloads and the
	 * array one from onShowFileChooser; onActivityResult and cancelFileChooser answer them and
	 * then set them to null.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageArray;
	/**
	 * File Uri the camera app is told to write into; it goes back to the page only when the
	 * capture returns RESULT_OK.
	 */
	private Uri cameraImageUri;
	
	/**
	 * Created on the thread that builds the activity, so posted work, such as showing the chooser
	 * dialog, runs there after the current WebView callback returns.
	 */
	private Handler handler = new Handler();
	
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Shows the origin and asks the user; OK grants without remembering the choice, and
			// both Cancel and dismissing deny, so the callback is invoked on every path out of the
			// dialog.
			new AlertDialog.Builder(CardBrowserActivity.this)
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
			// Progress runs from 0 to 100; the bar's visibility is switched by onPageStarted and
			// onPageFinished.
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {// webview调用此方法，传递标题
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second custom view while one is shown is declined at once; otherwise the view goes
			// into fullscreenContainer, the normal content is hidden and the window goes
			// fullscreen and keeps the screen on.
			try {
				if(customView != null) {
					callback.onCustomViewHidden();
				}else {
					customViewCallback = callback;
					fullscreenContainer.addView(view);
					customView = view;
					contentLayout.setVisibility(View.INVISIBLE);
					fullscreenContainer.setVisibility(View.VISIBLE);
					fullscreenContainer.bringToFront();
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}catch(Exception e) {
			}
		}

		@Override
		public void onHideCustomView() {
			try {
				// The guard makes repeat calls do nothing, which matters because onKeyUp,
				// closeBrowser, onStop and onPause call this too; the steps below undo those of
				// onShowCustomView.
				if(customView == null || customViewCallback == null) return;
				
				customView.setVisibility(View.GONE);
				fullscreenContainer.removeView(customView);
				customView = null;
				fullscreenContainer.setVisibility(View.GONE);
				try {
					customViewCallback.onCustomViewHidden();
				}catch(Exception e) {
				}
				contentLayout.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch(Exception e) {
			}
		}
		
		public View getVideoLoadingProgressView() {
			// Inflated on first use and reused on later calls.
			if(videoLoadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(CardBrowserActivity.this);
				videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return videoLoadingView;
		}
		
		// These overloads chain with default arguments so every variant ends in the three-argument
		// one that stores the callback.
		public void openFileChooser(ValueCallback<Uri> filePathCallback) {
			openFileChooser(filePathCallback, "");
		}
		
		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType) {
			openFileChooser(filePathCallback, acceptType, null);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType, String capture) {
			uploadMessage = filePathCallback;
			// Showing the dialog is deferred through the handler rather than done inside the
			// WebView callback.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					showFileChooserDialog();
					handler.removeCallbacks(this);
				}
			});
		}
		
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			uploadMessageArray = filePathCallback;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					showFileChooserDialog();
					handler.removeCallbacks(this);
				}
			});
			// Returning true tells the WebView that this activity will answer filePathCallback.
			return true;
		}
	};
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the fallback when the broadcast carries no id.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if(downloadId == id) {
				NetworkUtils.showToast(CardBrowserActivity.this, String.format("%s %s", downloadFileName, getString(R.string.at_saved_to_gallery)));
			}
		}
	};

	private boolean isPortrait = true;
	/**
	 * Every download link is handed to whatever app handles ACTION_VIEW for its URL; when none
	 * does, the exception is ignored.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		
		@Override
		public void onDownloadStart(String url,  String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}catch(Exception e) {
			}
		}
	};
	
	/**
	 * Set after setInfo launches a share, so the next back key release is passed straight to
	 * default handling; onDown and onKeyUp clear it.
	 */
	private boolean shareRequested = false;

	/**
	 * True for a finished page whose URL contains "bigpic", except "bigpic/index=0"; while true,
	 * right flings do not navigate.
	 */
	private boolean isBigPicPage;
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true while finishing stops the WebView from loading the new URL.
			if(isFinishing()) return true;
			boolean res = true;

			// An intent: URL is parsed into an Intent, its component and selector are cleared and
			// BROWSABLE is added before it is started; parse or no-activity errors are only
			// logged, and res stays true so the WebView never loads it.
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

			} else {
				// This check sits outside the else-if chain below, so such a URL also reaches the
				// final else and res comes from the default handling; a toast shows when no app
				// takes the scheme.
				if (url.startsWith("weixin://")) {
					try {
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ToastUtils.show(CardBrowserActivity.this, getString(R.string.no_wechat));
					}

				}
				// tel:, sms: and mailto: are passed to NetworkUtils, and res stays true so the
				// WebView does not open them.
				if(url.startsWith("tel:")) {
					NetworkUtils.dial(CardBrowserActivity.this, Uri.parse(url));
				}else
				if(url.startsWith("sms:")) {
					NetworkUtils.sendSms(CardBrowserActivity.this, Uri.parse(url));
				}else
				if(url.startsWith("mailto:")) {
					NetworkUtils.sendMail(CardBrowserActivity.this, Uri.parse(url));
				}else
				if(url.startsWith("xgm://m.tv.sohu.com/download/video")) {
					NetworkUtils.showToast(CardBrowserActivity.this, "下载功能敬请期待。");
				}else
				if(url.startsWith("rtsp://")||
						(url.endsWith(".3gp")||url.endsWith(".mp4")||url.endsWith(".flv"))) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
						startActivity(intent);
						videoPlaying = true;
					}catch(Exception e) {
						e.printStackTrace();
					}
				}else
				{
					// Any other URL gets the default decision, which lets the WebView load it.
					res = super.shouldOverrideUrlLoading(view, url);

				}
			}
			return res;
		}


		@Override
		public void onFormResubmission(WebView view, Message dontResend,
									   Message resend) {
			// A page reload that needs form data resends it without asking the user.
			resend.sendToTarget();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// For example a URL with bigpic/index=3 sets the flag and one with bigpic/index=0
			// clears it.
			isBigPicPage = url.contains("bigpic");
			if(url.contains("bigpic/index=0")){
				isBigPicPage = false;
			}
			webView.setLoadUrl(url);
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);

			// initViews leaves the buttons disabled at alpha 127; they become usable, at full
			// alpha 255, once a page has finished loading.
			favButton.setEnabled(true);
			favButton.setAlpha(255);
			shareButton.setEnabled(true);
			shareButton.setAlpha(255);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The button bar is shown again at the start of every page load.
			webButtonLayout.setVisibility(View.VISIBLE);
			Log.d("tag","setVisibility4:VISIBLE");
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			handler.cancel();
		}
	};

	/**
	 * Registered as "AndroidJs" in onCreate; the script from requestPageInfo calls setInfo with
	 * what it read from the page.
	 */
	public class JavaScriptInterface  {

		JavaScriptInterface() {
		}

		@JavascriptInterface
		public void setInfo(String title, String desc, String poster) {

			if(titleFromItem!=null){
				itemTitle = titleFromItem;
			}else{
				itemTitle = title;

			}
			itemDesc = desc;
			posterUrl = poster;


			Log.d("tag","CardBrowserActivity:setInfo:\ntitle:"+title+",desc:"+desc+",poster:"+poster);

			// Interface methods are called off the UI thread, so opening the album info and
			// setting shareRequested are posted to the WebView's thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					AtActivityManager.openBrowserAlbumInfo(
							CardBrowserActivity.this,actionType,buildAtItem());
					// actionType is the value stored by the latest requestPageInfo call.
					if(actionType.equals("share")){
						shareRequested = true;
					}
				}
			});
		}
	}

	/**
	 * scrollYOnDown is recorded in onDown and compared with touchSlop in onFling, so a fling that
	 * also scrolled the page vertically does not navigate.
	 */
	private float scrollYOnDown;
	private int touchSlop;
	GestureDetector gestureDetector;
	/**
	 * Looks up views in the layout set by setContentView, so onCreate must call it after that.
	 */
	private void initViews(){

		homeButton = (ImageButton) findViewById(R.id.homeBtn);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		fullscreenContainer =(FrameLayout) findViewById(R.id.target_view);
		resizeLayout = (MyRelativeLayout) findViewById(R.id.container);
		webButtonLayout = (RelativeLayout) findViewById(R.id.webBtnLayout);
		favButton = (ImageButton) findViewById(R.id.favBtn);
		shareButton = (ImageButton) findViewById(R.id.shareBtn);
		// The buttons start hidden, disabled and at alpha 127; onPageFinished enables them and
		// restores alpha 255.
		favButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		favButton.setEnabled(false);
		favButton.setAlpha(127);
		shareButton.setEnabled(false);
		shareButton.setAlpha(127);

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPageInfo("favor");
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPageInfo("share");
			}
		});
		// Long-pressing home copies the current page URL; the click counts as handled only when
		// the copy succeeded.
		homeButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				boolean res = false;
				try {
					NetworkUtils.copyToClipboard(webView.getUrl(), CardBrowserActivity.this);
					res = true;
				}catch(Exception e) {
				}
				return res;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A picker closed without a choice gives a null intent and so a null result, which still
		// answers the callback; a chosen Uri goes to the single callback or as a one-element
		// array.
		if(requestCode==FILE_CHOOSER_REQUEST){
			if(uploadMessage == null && uploadMessageArray == null) return;
			Uri result = intent == null ? null : intent.getData();
			if(uploadMessage != null){
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			} else {
				uploadMessageArray.onReceiveValue(result == null ? null : new Uri[]{result});
				uploadMessageArray = null;
			}
			uploadMessage = null;
		} else if(requestCode==CAMERA_REQUEST){
			if(uploadMessage == null && uploadMessageArray == null) return;
			if(cameraImageUri==null) return;
			// The capture is returned only on RESULT_OK; any other result answers the page with
			// null.
			Uri result = resultCode == RESULT_OK ? cameraImageUri : null;
			if(uploadMessage != null){
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			} else {
				uploadMessageArray.onReceiveValue(result == null ? null : new Uri[]{result});
				uploadMessageArray = null;
			}
			cameraImageUri = null;
		}
	}

	/**
	 * The action must be stored before the script runs, because setInfo reads it later and
	 * asynchronously. The script takes the title from the first element with class
	 * g-wrapper-title, else the title tag, else an empty string, and desc and poster from meta
	 * tags with those names, with the last match winning.
	 */
	private void requestPageInfo(String action){
		actionType = action;
		webView.loadUrl("javascript:var meta = document.getElementsByTagName('meta');" +
				"if (document.getElementsByClassName('g-wrapper-title')[0] !== undefined && document.getElementsByClassName('g-wrapper-title')[0].innerHTML !== null){title=document.getElementsByClassName('g-wrapper-title')[0].innerHTML;} else " +
				"if (document.getElementsByTagName('title')[0] !== undefined && document.getElementsByTagName('title')[0].innerHTML !== null){title=document.getElementsByTagName('title')[0].innerHTML;} else { title=''}" +
				"desc='',poster='';" +
				"for(var i = 0;i<meta.length;i++){   if(meta[i].name=='description'){       desc = meta[i].content;   }   if(meta[i].name=='poster'){       poster = meta[i].content;   }}" +
				"AndroidJs.setInfo(title,desc,poster);");
	}

	/**
	 * The source is sourceUrl when it is non-empty, otherwise the current WebView URL; the type is
	 * always "web".
	 */
	private AtItem buildAtItem(){
		AtItem album = new AtItem();
		album.setTitle(itemTitle);
		album.setDesc(itemDesc);
		album.setPoster(posterUrl);
		if(!StringUtils.isEmpty(sourceUrl)){
			album.setSource(sourceUrl);
		}else{
			album.setSource(webView.getUrl());
		}
		album.setType("web");
		return album;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras read here: "url" (required), "isPicture" choosing the semi-transparent or white
		// card layout, "canRightSlip" defaulting to true, and "titleFromItem".
		Bundle b = getIntent().getExtras();
		String url = b.getString("url");
		Boolean isPicture = b.getBoolean("isPicture",false);
		canRightSlip = b.getBoolean("canRightSlip",true);
		titleFromItem = b.getString("titleFromItem",null);
		Log.d("tag","CardBrowserActivity:url:"+url);
		if(url==null||url.isEmpty()) {
			finish(); return;
		}
		if (isPicture) {
			setContentView(R.layout.activity_card_browser_semitrans);
		} else {
			setContentView(R.layout.activity_card_browser_whitecard);
		}
		initViews();
		progressBar = (ProgressBar) findViewById(R.id.loadingPb);
		webView = (myWebView) findViewById(R.id.webView);

		touchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
		
		WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setGeolocationEnabled(true);
		// The app's own token is appended to the default user agent.
		settings.setUserAgentString(String.format("%s %s", settings.getUserAgentString(), getString(R.string.at_user_agent)));
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(PluginState.ON);
		
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);

        // The name "AndroidJs" must match the object called by the script in requestPageInfo.
        webView.addJavascriptInterface(new JavaScriptInterface(), "AndroidJs");
		
        CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
        
    	webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		webView.setDownloadListener(downloadListener);
		webView.loadUrl(url);
		webView.requestFocus();
		
        // With "copy" set to false, long clicks on the page are consumed, so neither text
        // selection nor the image context menu appears.
        if(!getIntent().getBooleanExtra("copy", true)) {
            webView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
        }
		// Registration lets onEvent receive events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		registerForContextMenu(webView);
		registerDownloadReceiver();
		// onTouch feeds every WebView touch to this detector, which reports flings to onFling.
		gestureDetector = new GestureDetector(this, this);
		webView.setOnTouchListener(this);
	}
	
	@Override
	public Resources getResources() {
		// Each call resets the returned resources to a default configuration, such as font scale
		// 1.0, so system font size settings do not change this screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		// A new intent reuses this activity and loads its URL in the same WebView; an intent
		// without a url closes the browser.
		String url = b.getString("url");
		if(url!=null){
			webView.loadUrl(url);
		}else{
			finish();
		}
	}
	public  void showFileChooserDialog() {
		MenuDialogs.showMenu(this, getString(R.string.at_select), new String[]{getString(R.string.at_take_pic_from_camera), getString(R.string.at_file) },
				null,
				new MenuDialogs.MenuItemListener() {

					@Override
					public void onItemSelected(int which) {
						// Choice 0 is the camera and choice 1 the file picker.
						switch (which) {
							case 0:
								boolean hasPermission = Utils.checkCameraPermission(CardBrowserActivity.this);
								if (hasPermission) {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// Every capture writes to the same tmp.jpg path in the browser
									// directory, replacing the previous image.
									String filePath = String.format("%s%s", FileUtils.getBrowserDir(), "tmp.jpg");
									File file = new File(filePath);
									cameraImageUri = Uri.fromFile(file);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
									startActivityForResult(intent, CAMERA_REQUEST);
									break;
								}else{
									Utils.startCameraPermissionQueryActivity(CardBrowserActivity.this,getString(R.string.at_take_pic_from_camera));
								}
								// without camera permission the file picker is offered as well
							case 1:
								Intent i = new Intent(Intent.ACTION_GET_CONTENT);
								i.addCategory(Intent.CATEGORY_OPENABLE);
								i.setType("*/*");
								startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST);
								break;
							case 2:
								cancelFileChooser();
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancelFileChooser();
					}
				});
	}
	
	/**
	 * Answers any pending upload callback with null and clears it, so the page sees the choice as
	 * cancelled.
	 */
	private void cancelFileChooser() {
		if(uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
		if(uploadMessageArray != null) {
			uploadMessageArray.onReceiveValue(null);
			uploadMessageArray = null;
		}
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, filter);
	}
	
	private void unregisterDownloadReceiver() {
		unregisterReceiver(downloadReceiver);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only for image hits, and the hit's extra holds the image URL.
		if(v instanceof WebView) {
			WebView wv = (WebView) v;
			HitTestResult htr = wv.getHitTestResult();
			if(htr == null) return;
			int t = htr.getType();
		
			if(t != HitTestResult.IMAGE_TYPE && 
					t != HitTestResult.SRC_IMAGE_ANCHOR_TYPE) return;
			
			final String extra = htr.getExtra();
			menu.setHeaderTitle(htr.getExtra());
			MenuItem mi = menu.add(Menu.NONE, Menu.NONE, 0, getString(R.string.at_save_to_gallery));
			mi.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try {
						Uri uri = Uri.parse(extra);
						// The saved file takes the URL's last path segment, so an image URL ending
						// in a/b/photo.jpg is saved as photo.jpg in the public Downloads folder.
						downloadFileName = uri.getLastPathSegment();
						 Request r = new Request(uri);
						 r.setVisibleInDownloadsUi(true);
						 r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
						 r.allowScanningByMediaScanner();
						 r.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						 DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						 downloadId = dm.enqueue(r);
					}catch(Exception e) {
						NetworkUtils.showToast(CardBrowserActivity.this, "保存失败。");
					}
					return true;
				}
			});
			
			// The second entry opens the image URL in whatever app handles ACTION_VIEW.
			mi = menu.add(Menu.NONE, Menu.FIRST, 1, getString(R.string.at_check_image));
			mi.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try {
						Uri uri = Uri.parse(extra);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}catch(Exception e) {
					}
					return true;
				}
			});
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape or portrait leave isPortrait unchanged.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		}else
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
	}
	
	public void clickLoadingCloseBtn(View v) {
		
	}
	
	/**
	 * Leaves fullscreen if needed, then finishes.
	 */
	public void clickBtnHome(View v) {
		closeBrowser();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		// Back is handled in this order: after a share, only the flag is cleared; fullscreen video
		// is closed; after an outside video, only videoPlaying is cleared; otherwise the WebView
		// goes back or the browser closes. Cleared-flag cases fall through to super.onKeyUp.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(!shareRequested){
				if(customView!=null){
					webChromeClient.onHideCustomView(); return res;
				}else
				if(!videoPlaying) {
					if(webView.canGoBack()){
						webView.goBack(); return res;
					}else{
						closeBrowser(); return res;
					}
				}else videoPlaying = false;
			}else{
				shareRequested = false;
			}
		}
		res = super.onKeyUp(keyCode, event);
		return res;
	}
	
	/**
	 * Fullscreen is closed first so the window flags are cleared before finishing.
	 */
	private void closeBrowser() {
		if(customView!=null){
			webChromeClient.onHideCustomView();
		}
		finish();
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen always ends fullscreen video.
		if(customView!=null){
			webChromeClient.onHideCustomView();
		}		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// nothing was set up when onCreate finished early without a url
		if(resizeLayout == null) return;
		resizeLayout.setOnResizeListener(null);
		resizeLayout.setOnInterceptTouchListener(null);
		// Other components are told through this broadcast that browsing has ended.
		sendBroadcast(new Intent("com.taldalia.avatar.action.exitCardpoolBrowse"));
		EventBus.getDefault().unregister(this);
		unregisterForContextMenu(webView);
		try {
			if(webView != null) {
				webView.stopLoading();
				webView.destroy();
			}
		}catch(Exception e) {
		}
		unregisterDownloadReceiver();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Delivered by EventBus; an event with request code 60 and a non-null item starts the share
	 * action for that item.
	 */
	public void onEvent(Event<AtItem> ev) {
		if(ev.getRequestCode()==60) {
			AtItem item = ev.getTarget();
			if(item!=null){
				AtActivityManager.startAction(this, R.string.at_action_share, item, null);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The WebView is resumed and the analytics page view starts together with the activity.
		webView.onResume();
		MobclickAgent.onPageStart(AppGlobals.CARD_BROWSER_PAGE);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		// Fullscreen and keep-screen-on flags are cleared on every pause, and any custom view is
		// closed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(customView!=null){
			if(webChromeClient!=null){
				webChromeClient.onHideCustomView();
			}
		}
		// When finishing, loading a blank page stops the current page's scripts and media before
		// onDestroy destroys the WebView.
		if(isFinishing()){
			webView.loadUrl("about:blank");
		}
		MobclickAgent.onPageEnd(AppGlobals.CARD_BROWSER_PAGE);
		MobclickAgent.onPause(this);
	}

	/**
	 * Every finish, whether from back, fling, home or onNewIntent, uses the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.at_menu_right_out);
	}
	/**
	 * From the "canRightSlip" extra, true by default; false turns off fling navigation.
	 */
	private boolean canRightSlip;

	@Override
	public boolean onDown(MotionEvent e) {
		scrollYOnDown = webView.getScrollY();
		// Any new touch clears shareRequested, so the skip-back-once behaviour lasts only until
		// the user touches the page.
		shareRequested = false;
		// The gesture callbacks all return false, so onTouch returns false and the WebView still
		// handles every touch itself.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int scrollX = webView.getScrollX();
		// Only a page scrolled fully left counts. For example, a drag from rawX 100 to 350 (250 >
		// 200), 50 pixels of vertical drift (< 200), page scroll changed by less than touchSlop,
		// and velocityX 800 (> 500) goes back in history or finishes.
		if(canRightSlip && !isBigPicPage){
			if(scrollX == 0) {
				if (e2.getRawX() - e1.getRawX() > 200 && Math.abs(e2.getRawY()-e1.getRawY()) < 200 &&
						Math.abs(webView.getScrollY() - scrollYOnDown) < touchSlop && velocityX > 500.0){
						if(webView.canGoBack()){
							webView.goBack();
						}else{
							finish();
						}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches reach the detector, and its result, false in practice, leaves the event to the
		// WebView.
		return gestureDetector.onTouchEvent(event);
	}

}
