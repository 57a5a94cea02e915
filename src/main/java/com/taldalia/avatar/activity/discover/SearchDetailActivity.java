/*
 * Shows a search screen that runs two searches for one keyword: a WebView loads a mobile web
 * search page, while a POST to the app's search index fills app, video and music sections. The
 * keyword comes from the launching Intent or from the search bar. Each submission reloads the web
 * page, saves history and reports a stats event. It then either requests fresh index results, or,
 * when the activity was started only to pick a keyword, returns the keyword as its result and
 * closes. Index results arrive as subjects tagged by type, and each type either fills and shows
 * its section or clears and hides it. Apps appear in a ViewPager of fragments with four apps per
 * page, and a dot indicator is shown only when there are more than four apps.
 */
package com.taldalia.avatar.activity.discover;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.contacts.Contact;
import base.utils.widget.MultiGridView;
import base.utils.widget.MultiListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.SearchAppShopActivity;
import com.taldalia.avatar.fragment.SearchAppFragment;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.models.AppDto;
import com.taldalia.avatar.models.Msg;
import com.taldalia.avatar.models.MusicDto;
import com.taldalia.avatar.models.MyPageIndicator;
import com.taldalia.avatar.models.SSVideoDto;
import com.taldalia.avatar.models.SearchSubject;
import com.taldalia.avatar.myWebView;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.search.MusicListAdapter;
import com.taldalia.avatar.search.VideoListAdapter;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatar.ui.DetailSearchBarLayout;
import com.taldalia.avatar.ui.LoadingLayout;
import com.taldalia.avatar.ui.SearchTitleLayout;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.SearchUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchDetailActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "SearchDetailActivity";
	private LoadingLayout loadingLayout;
	/**
	 * Web search URL built from the current keyword; rebuilt in onCreate and on every search bar
	 * submission.
	 */
	private String url = null;
	
	private TextView webSearchButton;		//搜狗
	private TextView appShopSearchButton;	//APP应用
	
	private Context context;
	/**
	 * Main-thread handler, used for the delayed focus request and to run stats reports after the
	 * current callback returns.
	 */
	private Handler handler = new Handler();
	
	private DetailSearchBarLayout searchBarLayout;
	
	private LinearLayout roundLayout;		//轻友圈允许结果的父容器
	private LinearLayout videoLayout;		//视频容器
	private LinearLayout musicLayout;		//音乐容器
	private LinearLayout appBannerLayout;	//应用Banner父容器
	
	private MultiGridView roundGridView;	//轻友圈搜索结果（九宫格）
	private MultiListView videoListView;	//视频搜索结果（列表）
	private MultiListView musicListView;	//音乐搜索结果（列表）
	
	private ViewPager appViewPager;			//app轮播图
	private LinearLayout pageIndicatorLayout;//上面这个容器的下标
	
	private SearchTitleLayout roundTitleLayout;	//轻友圈顶部栏
	private SearchTitleLayout videoTitleLayout;
	private SearchTitleLayout musicTitleLayout;
	private SearchTitleLayout appTitleLayout;
	
	/**
	 * Replaced by the server's list whenever an app subject arrives, so after a search it is no
	 * longer the list created here.
	 */
	private ArrayList<AppDto> appDtos = new ArrayList<AppDto>();//App集合
	private ArrayList<MusicDto> musicDtos = new ArrayList<MusicDto>();//音乐集合
	private ArrayList<SSVideoDto> videoDtos = new ArrayList<SSVideoDto>();//视频集合 
	
	private MyPageIndicator pageIndicator;		//APP轮播图下标指针
	private AppPagerAdapter appPagerAdapter; 	//app轮播图适配器
	/**
	 * Read from the "getKeyword" extra, default false. When true, a submitted keyword goes back to
	 * the caller through setResult instead of starting an index search.
	 */
	private boolean getKeyword;             	//是否是用来获取keyword的
	/**
	 * Cache flag of the latest loadSearchResults call, reused by the retry button of the loading
	 * layout.
	 */
	private boolean retryFlag;
	/**
	 * Stays null when the Intent has no "searchHistory" extra; it is passed as is to AppPrefs when
	 * history is saved.
	 */
	private ArrayList<String> searchHistory;	//搜索历史
	/**
	 * Subjects from the latest successful index response, each tagged with a type (1 app, 2 video,
	 * 3 music).
	 */
	private ArrayList<SearchSubject> searchSubjects;
	private String keyword;                 	//搜索关键字
	private final int roundSpanCount = 2;   	//每一行显示轻友圈个数
	private VideoListAdapter videoAdapter;		//视频，音乐的适配器
	private MusicListAdapter musicAdapter;
	private myWebView webView;					//搜狗的的webview搜索
	/**
	 * Apps per banner page. The page slicing in AppPagerAdapter uses fixed indices 4 and 8,
	 * which match this value, and this value for later pages.
	 */
	private final int appSpanCount = 4;			//每一行显示app个数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_search_home);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the normal status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setProgressBarIndeterminate(true);
		context = this;
		Intent intent=getIntent();
		// Must be read before any submission, because handleKeywordSubmit branches on it.
		getKeyword = intent.getBooleanExtra("getKeyword", false);	
		initViews();		//初始化控件
		initSearchBar();	//搜索框
		if (intent.hasExtra("searchHistory")) {
			searchHistory = intent.getStringArrayListExtra("searchHistory");
		}
		if (intent.hasExtra("query")) {
			keyword = getIntent().getStringExtra("query");
		}
		// With a keyword, the bar shows it as a hint. Without one, the bar goes idle and focus is
		// requested 50 ms later, once the layout has been posted.
		if (!TextUtils.isEmpty(keyword)){
			searchBarLayout.setHint(keyword);
		}else{
			searchBarLayout.showIdleMode();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchBarLayout.requestSearchFocus();//关注文本输入框
					handler.removeCallbacks(this);
				}
			}, 50);
		}
		// The web page is loaded even when no keyword was passed in; the URL is whatever
		// SearchUrls builds from that keyword.
		webView.setVisibility(View.VISIBLE);
		url = SearchUrls.getWapSearchUrl(keyword);
		loadWebUrl(url);
		// The index search runs only for a non-empty keyword, with the cache flag set.
		if (!TextUtils.isEmpty(keyword)) {
			loadSearchResults(keyword, true);
		}
		if (! TextUtils.isEmpty(keyword)){
			// Posting the stats report defers it until onCreate has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					StatsApi.reportStats(SearchDetailActivity.this, "search", keyword);
				}
			});
		}
	}
	
	//初始化控件
	private void initViews(){
		
		// All lookups assume the ids exist in at_search_home; a missing id would give a null field
		// and fail at its first use below.
		webView = (myWebView) findViewById(R.id.web_view);
		
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		roundLayout = (LinearLayout) findViewById(R.id.round_layout);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		musicLayout = (LinearLayout) findViewById(R.id.music_layout);
		appBannerLayout = (LinearLayout) findViewById(R.id.app_banner_layout);
		
		roundTitleLayout = (SearchTitleLayout) findViewById(R.id.roundSearchTitleLayout);
		videoTitleLayout = (SearchTitleLayout) findViewById(R.id.videoSearchTitleLayout);
		musicTitleLayout = (SearchTitleLayout) findViewById(R.id.musicSearchTitleLayout);
		appTitleLayout = (SearchTitleLayout) findViewById(R.id.app_search_title);
		
		webSearchButton = (TextView) findViewById(R.id.web_search);
		appShopSearchButton = (TextView) findViewById(R.id.app_shop_search);
		
		appViewPager = (ViewPager) findViewById(R.id.app_view_page);
		pageIndicatorLayout = (LinearLayout) findViewById(R.id.page_indicator);
		
		roundTitleLayout.setTitles(getString(R.string.at_search_round_title));
		videoTitleLayout.setTitles(getString(R.string.at_search_video_title));
		musicTitleLayout.setTitles(getString(R.string.at_search_music_title));
		appTitleLayout.setTitles(getString(R.string.at_search_app_title));
		
		//隐藏轻友圈更多按钮
		roundTitleLayout.resetMoreBtn();
		videoTitleLayout.setMoreVisible(false);
		musicTitleLayout.setMoreVisible(false);
		appTitleLayout.setMoreVisible(false);
		
		//更多监听
		musicTitleLayout.setOnClickListener(this);
		videoTitleLayout.setOnClickListener(this);
		musicTitleLayout.setOnClickListener(this);
		appTitleLayout.setOnClickListener(this);
		roundTitleLayout.setOnClickListener(this);
		
		roundGridView = (MultiGridView) findViewById(R.id.roundLv);
		
		videoListView = (MultiListView) findViewById(R.id.videoLv);
		musicListView = (MultiListView) findViewById(R.id.musicLv);
		
		videoAdapter = new VideoListAdapter(this);
		musicAdapter = new MusicListAdapter(this);

		videoListView.setAdapter(videoAdapter);
		musicListView.setAdapter(musicAdapter);
		
		webSearchButton.setOnClickListener(this);
		appShopSearchButton.setOnClickListener(this);
		
		searchBarLayout = (DetailSearchBarLayout) findViewById(R.id.searchDetailBarLayout);
		// Suggestions stay off and the bar starts in search mode; onCreate may switch it to idle
		// mode right after this.
		searchBarLayout.disableSuggestions();
		searchBarLayout.showSearchMode();
	}
	
	//搜索框的监听
	private void initSearchBar(){
		searchBarLayout.setOnSearchListener(new DetailSearchBarLayout.SearchListener() {//搜索框中的输入关键字搜索
			@Override
			public void onSearch(final String query) {
				// Order matters: keyword and url are updated before the page loads, and
				// handleKeywordSubmit may finish the activity when getKeyword is set.
				keyword = query;
				url = SearchUrls.getWapSearchUrl(keyword);
				loadWebUrl(url);
				handleKeywordSubmit(query);
				
				// Checks the field keyword, which was just set to query, so empty submissions send
				// no stats.
				if (! TextUtils.isEmpty(keyword)){
					handler.post(new Runnable() {
						@Override
						public void run() {
							StatsApi.reportStats(SearchDetailActivity.this, "search", query);
						}
					});
				}
			}
			@Override
			public void onTextCleared() {

			}
			@Override
			public void onWordSuggestions(ArrayList<String> items) {

			}
			@Override
			public void onAppResults(ArrayList<App> items) {

			}
			@Override
			public void onAppSuggestions(ArrayList<Contact> items) {

			}
			@Override
			public void onSearchReset() {

			}
			@Override
			public void onFocusChanged(boolean hasFocus) {

			}
			@Override
			public void onCancel() {//关闭当前 
				finish();
			}
		});
		
	}
	//点击事件
	@Override
	public void onClick(View v) {
		//click搜狗
		if(v.getId() == R.id.web_search){
			openSouGou(keyword);
		}
		
		//click应用
		if (v.getId()==R.id.app_shop_search){
			// The keyword is passed under the extra name "KEYWOED", which the receiving activity
			// has to read under the same name.
			try {
				Intent  intent = new Intent(SearchDetailActivity.this, SearchAppShopActivity.class);
				intent.putExtra("KEYWOED", keyword);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//click轻友圈（这里没有动作）
		if(v.getId() == R.id.roundSearchTitleLayout){
		}
	}
	
	//打开搜狗浏览器
	public void openSouGou(String keyword){
		// Hands the same URL the WebView uses to AtActivityManager, which opens it outside this
		// screen.
		AtActivityManager.openBrowserSouGou(SearchDetailActivity.this, SearchUrls.getWapSearchUrl(keyword));
	}
	
	//加载网页
	private void loadWebUrl(final String url) {
		// Each call loads the URL first and then installs a new client, download listener,
		// settings and chrome client, so every search replaces the previous handlers with the same
		// ones.
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){  
		        @Override  
		        //用于处理各种链接加载
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        	// Returns the default result, so links open inside this WebView and not in
		        	// another app.
		        	return super.shouldOverrideUrlLoading(view, url);
		         }  
		        @Override  
		        //加载网页完毕 
		        public void onPageFinished(WebView view, String url) {
		        	// Stores the URL of the finished page on the custom WebView.
		        	webView.setLoadUrl(url);
		        	Log.d("search", "url:"+url);
		        	super.onPageFinished(view, url);
		        }  
		    });  
		webView.setDownloadListener(downloadListener);
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, and goes to the
		// network only when there is none.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		webView.setWebChromeClient(new WebChromeClient(){
	  		@Override
	  		public void onProgressChanged(WebView view, int newProgress) {
	  			// At 100 the progress indicator is hidden. Below that, each update injects the
	  			// header-hiding script again, so the header stays hidden as the page builds up.
	  			if (newProgress == 100) {   
	  				hideProgress();
	            } else {  
	            	hideWebHeader();
	            	showProgress(newProgress);
	            } 
	  			super.onProgressChanged(view, newProgress);
	  		}
	  	}); 
	}
    
	/**隐藏搜狗搜索的头部**/
    private void hideWebHeader(){
    	// Builds a javascript: URL that defines and then calls a function setting display none on
    	// the element with id 'header'. Loading that URL runs it in the current page.
    	StringBuilder sb = new StringBuilder(); 
        sb.append("javascript: "); 
        sb.append(" function hiddenHeaderNode() { var headers = document.getElementById('header');headers.style.display=\"none\";}");
        String script = sb.toString()+ "hiddenHeaderNode();";
        webView.loadUrl(script);
    }
    
    /**设置进度条**/
    protected void showProgress(int newProgress){  
    	// Shows the window's indeterminate progress indicator and passes the WebView's 0 to 100
    	// progress value to setProgress.
    	setProgressBarIndeterminateVisibility(true);
        setProgress(newProgress);  
    } 
    /**隐藏进度条**/
    protected void hideProgress(){  
        setProgressBarIndeterminateVisibility(false);  
    }
	/**
	 * Downloads are not handled in the WebView. The URL goes out as an ACTION_VIEW intent, and any
	 * failure, such as no activity to handle it, is only printed.
	 */
	private DownloadListener downloadListener = new DownloadListener() {  
        @Override  
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {  
            try {  
                Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
    };
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back first walks the WebView history. With none left, the activity finishes and the key
	    // event still goes on to super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (webView.canGoBack()) {    
				webView.goBack();  // goBack()表示返回WebView的上一页面  
				return true;    
			} 
	    	finish();
	    }    
	    return super.onKeyDown(keyCode, event); 
	 }
	
	//加载搜索结果
	private void loadSearchResults(final String keyword, final boolean enableCache) {
		// Stored before the request so that the retry listener below reuses the same cache
		// setting.
		retryFlag = enableCache;
		// The retry listener calls this method again with the same keyword, which shows the
		// loading view again and sends a new request.
		loadingLayout.showLoadingFull(enableCache, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSearchResults(keyword, retryFlag);
			}
		});
		
		Map<String, String> params = new HashMap<String, String>();
		ArrayList<AppDto> ads = new ArrayList<AppDto>();
		// Asks for the first page of up to 40 results.
		params.put("keyWord", keyword);
		params.put("pageSize", "40");
		params.put("curPage", "1");
		
		AtApiUtils.postString(SearchUrls.getSearchIndexUrl(), params,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Parses the response into ApiResponse<Msg>. result.ok decides between
							// filling the sections and showing the no-data view.
							ApiResponse<Msg> result = new ApiResponse<Msg>(response, new TypeToken<Msg>(){});
							Log.e("SearchDetail", "result" + result);
							if (result.ok) {
								loadingLayout.hide();
								Msg msg = result.getData();
								searchSubjects = msg.getSearchSubjectList();
								// Subjects are handled in list order. A later subject of the same
								// type overwrites the earlier one's section, and unknown types are
								// skipped.
								for (int i = 0; i < searchSubjects.size(); i++) {
									int type = searchSubjects.get(i).getType();
									if (type ==1) {//App data
										appDtos = searchSubjects.get(i).getAppList();
										
										if (appDtos != null && appDtos.size() > 0) {
											appBannerLayout.setVisibility(View.VISIBLE);
											
											// One page per four apps plus one, e.g. 3 apps give 1,
											// 6 give 2 and 8 give 3.
											int pageIndexss = appDtos.size() / appSpanCount + 1;
											// A new adapter and indicator are built for each
											// response, so the pager always reflects only the
											// latest app list.
											appPagerAdapter = new AppPagerAdapter(getFragmentManager(), appDtos);
											appViewPager.setAdapter(appPagerAdapter);
											
											pageIndicator = new MyPageIndicator(getApplicationContext(), pageIndicatorLayout, appViewPager, R.drawable.indicator_circle);
											
											// The indicator is hidden for fewer than four apps
											// (pageIndexss 1) or exactly four (one full page). For
											// 8 or 12 apps the count is size/4, e.g. 8 gives 2,
											// which matches the adapter. Other sizes use
											// pageIndexss, e.g. 6 gives 2.
											if (pageIndexss <= 1 || appDtos.size() == appSpanCount) {
												pageIndicatorLayout.setVisibility(View.GONE);
											} else {
												pageIndicatorLayout.setVisibility(View.VISIBLE);
												if (appDtos.size() ==4 || appDtos.size() == 8 || appDtos.size() == 12) {
													pageIndicator.setPageCount(appDtos.size()/appSpanCount);
												} else {
													pageIndicator.setPageCount(pageIndexss);
												}
												pageIndicator.show();
											}
											
										} else {
											// Clears the previous response's apps so the pager
											// does not keep stale pages while the banner is
											// hidden.
											if (appPagerAdapter != null && appPagerAdapter.getCount() > 0) {
												appPagerAdapter.appDtos.clear();
												appPagerAdapter.notifyDataSetChanged();
											}
											appBannerLayout.setVisibility(View.GONE);
										}
										
									}else if (type ==2) {//Video data
										videoDtos = searchSubjects.get(i).getNewVideoList();
										if (videoDtos != null && videoDtos.size() > 0) {
											videoLayout.setVisibility(View.VISIBLE);
											// More than two videos are passed with a limit of 2;
											// two or fewer go in as the full list.
											if (videoDtos.size() > 2) {
												videoAdapter.setLimitedData(videoDtos, 2);
											} else {
												videoAdapter.setItems(videoDtos);
											}
										} else {
											// Same clearing pattern as the apps: old items are
											// removed and the list refreshed before the section is
											// hidden.
											if (videoAdapter != null && videoAdapter.getCount() > 0) {
												videoAdapter.getItems().clear();
												videoAdapter.notifyDataSetChanged();
											}
											videoLayout.setVisibility(View.GONE);
										}
									}  else if (type ==3) {//Music data
										musicDtos = searchSubjects.get(i).getMusicList();
										if (musicDtos != null && musicDtos.size() > 0) {
											musicLayout.setVisibility(View.VISIBLE);
											if (musicDtos.size() > 2) {
												musicAdapter.setLimitedData(musicDtos, 2);
											}  else {
												musicAdapter.setItems(musicDtos);
											}
										} else {
											if (musicAdapter != null && musicAdapter.getCount() > 0) {
												musicAdapter.getItems().clear();
												musicAdapter.notifyDataSetChanged();
											}
											musicLayout.setVisibility(View.GONE);
										}
									}
								}
								// The web results stay visible below the index sections whatever
								// subjects came back.
								webView.setVisibility(View.VISIBLE);
							} else {
								onSearchError(result.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadingLayout.showNoData();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the no-data view replaces the loading view, while
						// the web results stay visible.
						loadingLayout.showNoData();
						webView.setVisibility(View.VISIBLE);
						if (error != null) {
							Log.w("AtApiUtils", error.toString());
						} else {
							Log.w("AtApiUtils", "zl search error");
						}
					}
				}, this, 2);
	}

	//搜索出错时
	private void onSearchError(final String error) {
		// The server's message is not shown; every failure looks the same to the user.
		loadingLayout.showNoData();
	}

	private long resumeTime = 0;//自定义的time
	//当此页面再次关注时 
	@Override
	public void onResume() {
		super.onResume();
		// Time in milliseconds of the latest resume.
		resumeTime = System.currentTimeMillis();
	}

  	@Override
   	public void onPause() {
   		super.onPause();
   	}
  	
  	private void handleKeywordSubmit(String key) {
		// A null key is ignored. Otherwise the bar text, history and search all use it.
		if (key != null) {
			keyword = key;
			searchBarLayout.setEditText(key);
			// Saves the key through AppPrefs together with the history list received from the
			// Intent.
			AppPrefs.getInstance().saveSearchHistory(searchHistory, key);
			
			// In keyword-picking mode the keyword is returned under the "keyword" extra with
			// RESULT_OK, and the activity finishes without searching.
			if (getKeyword) {
				Intent intent = new Intent();
				intent.putExtra("keyword", keyword);
				setResult(RESULT_OK, intent);
				this.finish();
			} else {
				loadSearchResults(keyword, true);
			}
			
			//关闭输入法
			NetworkUtils.hideKeyboard(this);
		}
	}
	
  	/**
  	 * app轮播图
  	 */
  	class AppPagerAdapter extends FragmentStatePagerAdapter { 
  		
  		/**
  		 * Holds the fragment created by the latest getItem call; each call replaces it.
  		 */
  		SearchAppFragment fragment;
		int pageSizes;
		/**
		 * Refers to the list passed to the constructor, not to a copy, so clearing it here also
		 * clears the activity's appDtos from that response.
		 */
		ArrayList<AppDto> appDtos = new ArrayList<AppDto>();
		int pageIndexs;  //numPages

		public AppPagerAdapter(FragmentManager fm, ArrayList<AppDto> appDtos) {
			super(fm);
			// pageSizes counts full pages of four. For 4, 8 or 12 apps it is the page count. For
			// other sizes one page is added for the remainder, e.g. 6 apps give 1+1=2 and 3 apps
			// give 0+1=1.
			pageSizes = appDtos.size()/appSpanCount;
			this.appDtos = appDtos;
			if (appDtos.size() ==4 || appDtos.size() == 8 || appDtos.size() == 12) {
				pageIndexs = pageSizes;
			} else {
				pageIndexs = pageSizes +1;
			}
		}

		@Override
		public Fragment getItem(int arg0) {
			if (pageIndexs > 0) {
				if (pageIndexs ==1 ) {	//只有一页，直接显示全部
					// With one page, all apps (up to four) go into it. The last argument is the
					// position modulo the page count, which equals the position for any position
					// below getCount.
					fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(0, appDtos.size()), arg0 % pageIndexs);
					return fragment;
				}  else if (pageIndexs == 2) {
					if (arg0==0) {
						fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(0, 4), arg0 % pageIndexs);
					} else {
						fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(4, appDtos.size()), arg0 % pageIndexs);
					}
					return fragment;
				} else if (pageIndexs > 2) {
					// Three pages: fixed slices [0,4), [4,8) and then 8 up to the end, e.g. 10
					// apps give [8,10).
					if(pageIndexs==3){
						if (arg0==0) {
							fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(0, 4), arg0 % pageIndexs);
						} else if(arg0==1){
							fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(4, 8), arg0 % pageIndexs);
						}else {
							fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(8, appDtos.size()), arg0 % pageIndexs);
						}
					}else{
						// Four or more pages: the first two slices are fixed, and later pages
						// start at position*4 and end at the list end, e.g. 14 apps give [12,14)
						// on page 3.
						if (arg0==0) {
							fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(0, 4), arg0 % pageIndexs);
						} else if(arg0==1){
							fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(4, 8), arg0 % pageIndexs);
						}else {
							fragment = SearchAppFragment.newInstance(SearchDetailActivity.this, appDtos.subList(arg0 * appSpanCount, Math.min((arg0 + 1) * appSpanCount, appDtos.size())), arg0 % pageIndexs);
						}
					}
					
					return fragment;
				}
			} else {
				// A page count of zero or less returns no fragment; getCount also reports zero
				// pages in that case.
				return null;
			}
			return null;
		}

		@Override
		public int getCount() {
			// The page count fixed in the constructor; it does not change when appDtos is cleared
			// later.
			return pageIndexs;
		}

	}
}
