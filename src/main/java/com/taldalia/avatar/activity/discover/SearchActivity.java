/*
 * Runs a search screen whose flipper shows either an idle page (hot keywords plus stored history)
 * on child 0 or a live results page (contacts, installed apps, suggested words) on child 2,
 * switched by the search bar's listener callbacks. Hot keywords come first from the "hotSearch"
 * cache entry when it is under twenty minutes old, then from an HTTP request on a plain worker
 * thread whose outcome is posted to a main-thread Handler, which parses, shows and re-caches it.
 * Submitting a query stores it in history and then either returns it to the caller (when started
 * with "getKeyword") or opens the detail screen. onCreate must call initViews before anything
 * touches the views, because the view fields and adapters used by the callbacks are assigned
 * there. keywordPending, set by performSearch, tells onResume to reload history and then reset or
 * restore the bar.
 */
package com.taldalia.avatar.activity.discover;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import base.utils.NetworkUtils;
import base.utils.contacts.Contact;
import base.utils.widget.MultiGridView;
import base.utils.widget.MultiListView;
import base.utils.widget.MyViewFlipper;
import base.utils.widget.WallpaperBlur;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.api.AppListLoader;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.models.AppInfo;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.CategoryApps;
import com.taldalia.avatar.models.HotSearch;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.search.AppListAdapter;
import com.taldalia.avatar.search.AppListAdapter2;
import com.taldalia.avatar.search.CategoryListAdapter;
import com.taldalia.avatar.search.ContactAdapter;
import com.taldalia.avatar.ui.BottomLineBtnLayout;
import com.taldalia.avatar.ui.LoadingLayout;
import com.taldalia.avatar.ui.NewSearchBarLayout;
import com.taldalia.avatar.ui.SearchTitleLayout;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.ApiResult;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.ResourceManager;
import com.taldalia.avatar.utils.SearchUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {
    /**
     * Holds the most recently started SearchTask so cancelSearch can stop it; it stays null until
     * startSearch runs.
     */
    private SearchTask searchTask;
    LoadingLayout loadingView,assoLoadingView;
    private ListView resultList;
    private MultiGridView albumGrid;
    private LinearLayout albumContainer;
    private BottomLineBtnLayout moreAlbumBtn;
    private SearchTitleLayout albumTitle;
    private MultiGridView headerAppGrid;
    private SearchTitleLayout nativeAppTitle;
    private FrameLayout resultHeaderView;
    private LinearLayout appContainerLayout;
    private AppListAdapter headerAppAdapter;
    private MultiGridView assoWordGrid;
    private MultiListView contactsList;
    private MultiGridView nativeAppGrid;

    private CategoryListAdapter searchResultAdapter;
    /**
     * Set by performSearch and consumed by onResume, which resets it to false after reloading
     * history.
     */
    boolean keywordPending;
    NewSearchBarLayout searchBar;
    MyViewFlipper searchFlipper;
    LinearLayout contactsContainer, appsContainer, assoContainer;
    FrameLayout firstClickView;
    private String query;
    private String hintQuery;
    /**
     * Read from the "getKeyword" extra in onCreate; when true, performSearch ends the activity
     * with the keyword as its result instead of opening the detail screen.
     */
    private boolean returnKeywordResult;
    SearchTitleLayout contactsTitle, nativeTitle, assoWordTitle;
    LinearLayout moreContactBtn;
    LinearLayout moreAppBtn;
    /**
     * Remembers the flag of the last loadHotSearch call so the retry click listener repeats the
     * request with the same value.
     */
    private boolean hotRetryFlag;
    View historyLine;
    SearchTitleLayout hotSearchTitle;
    SearchTitleLayout historyTitle;
    MultiGridView hotSearchGrid;
    MultiGridView historyGrid;
    BottomLineBtnLayout clearHistoryBtn;
    LoadingLayout hotLoadingView;
    private Thread hotSearchThread;
    /**
     * Last keyword list parsed from either the cache or the network response; both parse paths
     * overwrite it.
     */
    ArrayList<String> hotKeywords;
    private ContactAdapter contactsAdapter;
    private AppListAdapter2 nativeAppAdapter;
    /**
     * Static so that another screen can set it before this activity resumes; onResume then reruns
     * the app search and suggestions for the stored query and clears it back to false.
     */
    public static boolean shouldRestoreKeyword = false;
    private final int initialCount = 2;
    /**
     * Both hot-keyword parse loops read exactly this many entries from the top of the array, so an
     * array with fewer than three entries makes getJSONObject throw JSONException.
     */
    private final int hotItemLimit=3;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler mainHandler =new Handler();

    private ImageView wallpaperView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Runs on the worker thread started by loadHotSearch and never touches views; it reports
     * through hotSearchHandler with what 0 and the body string, or what 1 and the exception.
     */
    Runnable runnableHot = new Runnable() {
        @Override
        public void run() {
            HttpResponse response;

            // When the status is not 200, hots stays empty and message 0 is still sent; the
            // handler's JSONArray parse of an empty string then throws and the error state is
            // shown.
            String hots = "";
            HttpClient client = new DefaultHttpClient();
            try {
                // Each query parameter is URL-encoded as UTF-8 before being concatenated into the
                // request URL.
                String apkey = URLEncoder.encode(AppGlobals.sogouAppKeyA, "utf-8");
                String apsize = URLEncoder.encode("16", "utf-8");
                String apcount = URLEncoder.encode("50", "utf-8");
                String uriBuild = ApiConfig.outsideHost(ApiConfig.tsUrl) + "/query?pid=" + apkey
                        + "&length=" + apsize + "&num=" + apcount;
                HttpGet httpGet = new HttpGet(uriBuild);
                response = client.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    hots = EntityUtils.toString(entity, "utf-8");
                    Log.e("hots", "results " + hots);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hotSearchHandler.obtainMessage(1, e).sendToTarget();
                return;
            } finally {
                // Runs on both the success and failure paths, releasing the client's connections;
                // in the failure path it runs before the return completes.
                client.getConnectionManager().shutdown();
            }
            hotSearchHandler.obtainMessage(0, hots).sendToTarget();
        }
    };
    private HashMap<String, AppInfo> appInfoMap = null;

    /**
     * Created by a field initializer on the main thread, so handleMessage runs on the UI thread
     * and may update the hot-keyword views.
     */
    private Handler hotSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 获取数据成功
                    try {
                        // msg.obj is the raw response body, expected to be a top-level JSON array
                        // of objects that each carry a "kwd" string.
                        JSONArray array = new JSONArray(msg.obj.toString());
                        ArrayList<String> categories2 = new ArrayList<String>();
                        // Takes only the first hotItemLimit entries; a response with five entries
                        // yields the keywords at indices 0, 1 and 2.
                        for (int i = 0; i < hotItemLimit; i++) {
                            JSONObject object = array.getJSONObject(i);
                            categories2.add(object.getString("kwd"));
                        }
                        hotKeywords=categories2;
                        showHotKeywords(categories2);
                        // The cache is written only after a successful parse, so an unparseable
                        // body never replaces a good entry; the timestamp feeds the age check in
                        // loadHotSearchCache.
                        CacheManager.putCache("hotSearch", null, msg.obj.toString(), System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hotLoadingView.showError();
                    }


                    break;
                case 1: // 获取数据错误
                    hotLoadingView.showError();
                    Log.e("hots", "mHandlers");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Binds the idle-page and search-bar views, sets section titles, wires every click and search
     * callback, and finally fills searchHistory from preferences; it must run after
     * setContentView.
     */
    private void initViews() {
        hotLoadingView = (LoadingLayout) findViewById(R.id.hotloadingLayout);
        hotSearchTitle = (SearchTitleLayout) findViewById(R.id.hotSearchTitleLayout);
        historyTitle = (SearchTitleLayout) findViewById(R.id.historySearchTitleLayout);
        contactsTitle = (SearchTitleLayout) findViewById(R.id.contactsSearchTitleLayout);
        nativeTitle = (SearchTitleLayout) findViewById(R.id.nativeSearchTitleLayout);
        assoWordTitle = (SearchTitleLayout) findViewById(R.id.assoWordTitleLayout);
        hotSearchGrid = (MultiGridView) findViewById(R.id.hotSearchGv);
        historyGrid = (MultiGridView) findViewById(R.id.historySearchLv);
        historyLine = findViewById(R.id.history_line);
        clearHistoryBtn = (BottomLineBtnLayout) findViewById(R.id.historyClearBtn);
        searchFlipper = (MyViewFlipper) findViewById(R.id.searchVf);
        loadingView = (LoadingLayout) findViewById(R.id.loadingLayout);
        searchBar = (NewSearchBarLayout) findViewById(R.id.searchBarLayout);
        firstClickView = (FrameLayout) findViewById(R.id.first_click_search);
        assoLoadingView= (LoadingLayout) findViewById(R.id.asso_loading_layout);
        searchBar.showSearchMode();
        // The result adapters created here are what the search-bar callbacks below read and clear,
        // so they must exist before any callback can fire.
        initResultViews();
        hotSearchTitle.setTitle(getString(R.string.at_search_hot));
        historyTitle.setTitle(getString(R.string.at_search_history));
        contactsTitle.setTitle(getString(R.string.at_search_mail));
        nativeTitle.setTitle(getString(R.string.at_search_local_application));
        assoWordTitle.setTitle(getString(R.string.at_search_web));

        hotSearchTitle.setActionVisible(false);
        historyTitle.setActionVisible(false);
        contactsTitle.setActionVisible(false);
        nativeTitle.setActionVisible(false);
        assoWordTitle.setActionVisible(false);
        clearHistoryBtn.setTextAndBackground(getString(R.string.at_clear_search_history), R.drawable.personal_delete_selector);

        // The callbacks choose the flipper page: 0 for the idle page whenever the field is empty,
        // 2 for the results page while text is present.
        searchBar.setOnSearchListener(new NewSearchBarLayout.SearchListener() {
            @Override
            public void onSearch(String query) {
                performSearch(query);
            }

            @Override
            public void onTextCleared() {
                // Clearing the text requests cancellation of any running SearchTask before
                // returning to the idle page.
                cancelSearch();
                searchFlipper.setDisplayedChild(0);
            }

            @Override
            public void onCancelClicked() {
                finish();
            }

            @Override
            public void onResults(final ArrayList<Contact> contacts) {
                // Results can arrive after the user has emptied the field, so each callback checks
                // the text length first and falls back to the idle page instead of showing stale
                // results.
                if (searchBar.getEditText() == null
                        || searchBar.getEditText().getText() == null
                        || searchBar.getEditText().getText().length() == 0) {
                    searchFlipper.setDisplayedChild(0);
                } else {

                    // A null list hides the contacts section and empties the adapter, whereas an
                    // empty non-null list keeps the section visible with no rows.
                    if (contacts == null) {
                        if (contactsAdapter.getCount() > 0) {
                            contactsAdapter.getItems().clear();
                            contactsAdapter.notifyDataSetChanged();
                        }
                        contactsContainer.setVisibility(View.GONE);
                        contactsTitle.setVisibility(View.GONE);
                    } else {
                        contactsContainer.setVisibility(View.VISIBLE);
                        contactsTitle.setVisibility(View.VISIBLE);
                        if (contacts.size() > 0) {
                            // The "more" button is hidden in every branch; its click listener only
                            // reapplies the same list.
                            moreContactBtn.setVisibility(View.GONE);
                            contactsAdapter.setItems(contacts);
                            moreContactBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moreContactBtn.setVisibility(View.GONE);
                                    contactsAdapter.setItems(contacts);
                                }
                            });
                        } else {
                            contactsAdapter.setItems(contacts);
                            moreContactBtn.setVisibility(View.GONE);
                        }
                    }
                    searchFlipper.setDisplayedChild(2);
                }

            }

            @Override
            public void onAppsFound(final ArrayList<App> apps) {
                if (searchBar.getEditText() == null
                        || searchBar.getEditText().getText() == null
                        || searchBar.getEditText().getText().length() == 0) {
                    searchFlipper.setDisplayedChild(0);
                } else {
                    // Unlike contacts, both a null and an empty app list hide the local-apps
                    // section.
                    if (apps == null || apps.size() == 0) {
                        if (nativeAppAdapter.getCount() > 0) {
                            nativeAppAdapter.getItems().clear();
                            nativeAppAdapter.notifyDataSetChanged();
                        }
                        appsContainer.setVisibility(View.GONE);
                        nativeTitle.setVisibility(View.GONE);

                    } else {
                        appsContainer.setVisibility(View.VISIBLE);
                        nativeTitle.setVisibility(View.VISIBLE);

                        if (apps.size() > 0) {
                            moreAppBtn.setVisibility(View.GONE);
                            nativeAppAdapter.setItems(apps);
                            moreAppBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    nativeAppAdapter.setItems(apps);
                                    moreAppBtn.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            nativeAppAdapter.setItems(apps);
                            moreAppBtn.setVisibility(View.GONE);
                        }

                    }
                    searchFlipper.setDisplayedChild(2);
                }
            }


            @Override
            public void onRequestsCancelled() {
                // A cancelled request empties the suggestion grid and both result adapters before
                // the idle page returns.
                clearAssocResults();
                searchFlipper.setDisplayedChild(0);
            }

            @Override
            public void onSuggestions(final ArrayList<String> suggestions) {
                // Reached when the field is empty or no suggestions came back; typed recomputes
                // whether text is present, so text "ab" with null suggestions lands on page 2 with
                // the empty message, while an empty field lands on page 0.
                if (searchBar.getEditText() == null
                        || searchBar.getEditText().getText() == null
                        || searchBar.getEditText().getText().length() == 0
                        || suggestions == null) {
                    boolean typed = searchBar.getEditText() != null
                            && searchBar.getEditText().getText() != null
                            && searchBar.getEditText().getText().length() > 0;
                    searchFlipper.setDisplayedChild(typed ? 2 : 0);
                    firstClickView.setVisibility(View.GONE);
                    if(suggestions==null)
                    {
                        if (typed) {
                            assoContainer.setVisibility(View.VISIBLE);
                        }

                        // The empty message is set whenever suggestions are null, even when the
                        // field is empty and the container is not made visible.
                        assoLoadingView.showEmpty(getString(R.string.at_search_word_no_data));

                    }

                } else {
                    firstClickView.setVisibility(View.GONE);
                    assoContainer.setVisibility(View.VISIBLE);
                    showAssocWords(suggestions.toArray(new String[suggestions.size()]));
                    searchFlipper.setDisplayedChild(2);
                    // The listener is replaced on every delivery so positions index into the
                    // current suggestions list; a tapped word is passed to searchBar.search.
                    assoWordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // An out-of-range position or any failure from the bar is silently
                            // ignored.
                            try {
                                String keyword = suggestions.get(position);
                                searchBar.search(keyword);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

            @Override
            public void onFocusChanged(boolean isFocus) {
            }
        });

        // Hot and history grids are backed by String ArrayAdapters, so casting the item to String
        // holds; a tapped keyword is passed to searchBar.search.
        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String keyword = (String) parent.getAdapter().getItem(position);
                    searchBar.search(keyword);
                } catch (Exception e) {
                }
            }
        });
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String keyword = (String) parent.getAdapter().getItem(position);
                    searchBar.search(keyword);
                } catch (Exception e) {
                }
            }
        });

        // Clears the stored history before the in-memory list, so a later loadSearchHistory cannot
        // bring the entries back; refreshHistory then hides the section.
        clearHistoryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPrefs.getInstance().clearSearchHistory();
                searchHistory.clear();
                refreshHistory();

            }
        });
        // loadSearchHistory fills the passed list in place, which is why the field is passed
        // rather than a new list.
        AppPrefs.getInstance().loadSearchHistory(searchHistory);
        refreshHistory();
    }

    /**
     * Rebuilds the history grid from an array snapshot of searchHistory on every call, so the grid
     * shows later list changes only when this runs again; an empty list hides the title, grid,
     * divider and clear button.
     */
    private void refreshHistory() {
        if (searchHistory == null || searchHistory.size() == 0) {
            historyGrid.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            historyLine.setVisibility(View.GONE);
            clearHistoryBtn.setVisibility(View.GONE);

        } else {
            historyGrid.setVisibility(View.VISIBLE);
            historyLine.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            // The separate clear button stays hidden even when history exists; clearing is offered
            // through the title's action tip instead.
            clearHistoryBtn.setVisibility(View.GONE);
            historyTitle.setActionTip(getString(R.string.at_clear_search_history), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.getInstance().clearSearchHistory();
                    searchHistory.clear();
                    refreshHistory();

                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.at_search_item_common, searchHistory.toArray(new String[searchHistory.size()]));
            historyGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null array is replaced by an empty one so the ArrayAdapter always receives a non-null
     * array.
     */
    private void showAssocWords(String[] amatches) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.at_search_item_common, amatches == null ? new String[0]
                : amatches);
        assoWordGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the suggestion grid and both result adapters; adapters already empty are not
     * notified.
     */
    private void clearAssocResults() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.at_search_item_common, new String[0]);
        assoWordGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (contactsAdapter.getCount() > 0) {
            contactsAdapter.getItems().clear();
            contactsAdapter.notifyDataSetChanged();
        }
        if (nativeAppAdapter.getCount() > 0) {
            nativeAppAdapter.getItems().clear();
            nativeAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null query is ignored; otherwise the query is saved into history (both preferences and the
     * shared list) and keywordPending is set so onResume reloads history when the user returns.
     */
    private void performSearch(String query) {
        if (query == null) {
            return;
        }
        AppPrefs.getInstance().saveSearchHistory(searchHistory, query);
        firstClickView.setVisibility(View.GONE);
        keywordPending = true;
        refreshHistory();
        this.query = query;
        // Writes the submitted query into the field, so a tapped hot or history keyword appears as
        // the search text.
        searchBar.setEditText(this.query);
        // When the caller asked for a keyword, it is returned as the "keyword" extra with
        // RESULT_OK and the screen closes.
        if (returnKeywordResult) {
            Intent intent = new Intent();
            intent.putExtra("keyword", this.query);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            openSearchResults(searchHistory, this.query);

        }
        NetworkUtils.isNetworkAvailable(this);
    }

    /**
     * Initialized at construction, before onCreate, and shared by initViews, performSearch,
     * refreshHistory and onResume; the shown code only clears and refills it, never reassigns it.
     */
    private ArrayList<String> searchHistory = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.at_activity_search);
        overridePendingTransition(R.anim.smartinformation_in, 0);
        // On API level 19 and above the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        if (searchHistory == null || searchHistory.size() == 0) {
            firstClickView.setVisibility(View.GONE);
        } else {
            firstClickView.setVisibility(View.GONE);
        }
        wallpaperView = (ImageView) findViewById(R.id.wapp_id);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 得到屏幕的宽和高
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        Drawable drawable = null;
        // The blurred wallpaper is cached in a file keyed by screen size; if that file exists it
        // is decoded, otherwise the current wallpaper is blurred. A file that fails to decode
        // leaves the image unset.
        String blurPath = WallpaperBlur.blurCachePath(this, screenWidth,
                screenHeight);
        if (new File(blurPath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(blurPath);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        } else {
            drawable = WallpaperBlur.blurDrawable(this,
                    WallpaperManager.getInstance(this).getDrawable(),
                    screenWidth, screenHeight);
        }
        if (drawable != null) {
            wallpaperView.setImageDrawable(drawable);
        }
        AppListLoader.fetchApps(this);

        Intent intent = getIntent();
        // Extras take precedence in this order: "query" is searched immediately, else "queryHots"
        // becomes the hint, else the keyboard is opened. With both extras present, the hint is
        // ignored.
        returnKeywordResult = intent.getBooleanExtra("getKeyword", false);
        if (intent.hasExtra("query")) {
            query = intent.getStringExtra("query");
        }
        if (intent.hasExtra("queryHots")) {
            hintQuery = intent.getStringExtra("queryHots");
        }

        if (!TextUtils.isEmpty(query)) {

            searchBar.search(query);
        } else if (!TextUtils.isEmpty(hintQuery)) {
            searchBar.setHint(hintQuery);
            searchBar.showSearchButtonOnly();

        } else {
            searchBar.hideSearchButtons();
            // Focusing is delayed by 50 ms through mainHandler; the runnable then removes its own
            // callback.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchBar.focusAndShowKeyboard();
                    mainHandler.removeCallbacks(this);
                }
            }, 50);
        }
        // The hot-keyword load starts in every branch, after the search bar has been set up.
        loadHotSearchCache();
    }

    /**
     * A null or empty list hides the hot section; otherwise the loading view finishes and the grid
     * gets a fresh adapter over string copies of the keywords.
     */
    private void showHotKeywords(ArrayList<String> keywords) {
        if (keywords == null || keywords.size() == 0) {
            hotSearchTitle.setVisibility(View.GONE);
            hotSearchGrid.setVisibility(View.GONE);
        } else {
            hotLoadingView.finishLoading();

            hotSearchTitle.setVisibility(View.VISIBLE);
            hotSearchGrid.setVisibility(View.VISIBLE);
            String[] mhotKeywords = new String[keywords.size()];

            for (int i = 0; i < keywords.size(); i++) {
                mhotKeywords[i] = String.valueOf(keywords.get(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.at_hot_search_item, mhotKeywords);
            hotSearchGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached keywords are shown only when the entry is younger than 20 × 60 × 1000 = 1,200,000 ms,
     * so an entry written 15 minutes ago is shown and one written 25 minutes ago is skipped. A
     * network fetch starts afterwards in every case, so fresh results replace the cached ones when
     * they arrive, and a parse error leaves the section as it was.
     */
    private void loadHotSearchCache() {
        Cache cacheHot = CacheManager.getCache("hotSearch");
        Log.e("hots", "cache" + cacheHot);
        if (cacheHot != null && cacheHot.content != null && System.currentTimeMillis() - cacheHot.time < 20 * 60 * 1000) {
            JSONArray array = null;
            try {
                array = new JSONArray(cacheHot.content);
                ArrayList<String> categories2 = new ArrayList<String>();
                for (int i = 0; i < hotItemLimit; i++) {
                    JSONObject object = array.getJSONObject(i);
                    categories2.add(object.getString("kwd"));
                }
                hotKeywords=categories2;
                showHotKeywords(categories2);
                hotLoadingView.stopLoading();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        loadHotSearch(true);
    }


    /**
     * Each call, including one from the retry click, starts a new worker thread; hotSearchThread
     * keeps only the latest one.
     */
    private void loadHotSearch(boolean retry) {
        hotRetryFlag = retry;
        hotLoadingView.startLoading(retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHotSearch(hotRetryFlag);
            }
        });
        hotSearchThread = new Thread(runnableHot);
        hotSearchThread.start();


    }

    /**
     * Reads the same "hotSearch" cache key as a Gson list of HotSearch, shows it, and then
     * requests a fresh list through fetchHotSearch.
     */
    private void restoreHotSearch() {
        Cache cacheHot = CacheManager.getCache("hotSearch");
        if (cacheHot != null && cacheHot.content != null) {
            ArrayList<HotSearch> hotWords = new Gson().fromJson(cacheHot.content,
                    new TypeToken<ArrayList<HotSearch>>() {
                    }.getType());
            showHotSearch(hotWords);
            hotLoadingView.stopLoading();
        }
        fetchHotSearch();

    }

    /**
     * Requests hot words through AtApiUtils.get with Volley listeners; the retry click repeats
     * this same method. The activity passed as the context argument is also passed to
     * AtApiUtils.dequeue in onDestroy.
     */
    private void fetchHotSearch() {
        hotLoadingView.showLoading(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchHotSearch();
            }
        });
        AtApiUtils.get(SearchUrls.getHotSearchUrl(),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ApiResponse<ArrayList<HotSearch>> hotSearchResponse = new ApiResponse<ArrayList<HotSearch>>(
                                response, new TypeToken<ArrayList<HotSearch>>() {
                        });
                        // A response that is not ok shows the error state and leaves the cache
                        // untouched.
                        if (!hotSearchResponse.getOk()) {
                            hotLoadingView.showError();
                            return;
                        }
                        String rawData = hotSearchResponse.getRawData();
                        // The raw data is cached before it is displayed, with the current time for
                        // later age checks.
                        CacheManager.putCache("hotSearch", null, rawData, System.currentTimeMillis());
                        ArrayList<HotSearch> hotWords = hotSearchResponse.getData();
                        showHotSearch(hotWords);
                        hotLoadingView.finishLoading();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            hotLoadingView.showError();
                        } catch (Exception e) {
                        }
                    }
                }, this, 2);
    }

    /**
     * A null list hides the hot section, but an empty list keeps it visible with an empty grid,
     * unlike showHotKeywords.
     */
    private void showHotSearch(ArrayList<HotSearch> hotWords) {
        if (hotWords == null) {
            hotSearchTitle.setVisibility(View.GONE);
            hotSearchGrid.setVisibility(View.GONE);
        } else {
            hotSearchTitle.setVisibility(View.VISIBLE);
            hotSearchGrid.setVisibility(View.VISIBLE);
            String[] mhotWords = new String[hotWords.size()];
            int i = 0;
            for (HotSearch hotSearch : hotWords) {
                mhotWords[i++] = hotSearch.getWord();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.at_hot_search_item, mhotWords);
            hotSearchGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds the results-page views, inflates the result header with no parent, and attaches
     * adapters whose app taps all go to openApp.
     */
    private void initResultViews() {
        resultList = (ListView) findViewById(R.id.resultLv);
        contactsContainer = (LinearLayout) findViewById(R.id.contactsLayout);
        appsContainer = (LinearLayout) findViewById(R.id.appsLayout);
        assoContainer = (LinearLayout) findViewById(R.id.assoLayout);
        contactsList = (MultiListView) findViewById(R.id.contactsLv);
        assoWordGrid = (MultiGridView) findViewById(R.id.assoWordLv);
        nativeAppGrid = (MultiGridView) findViewById(R.id.nativeAppLv);
        moreContactBtn = (LinearLayout) findViewById(R.id.moreContactBtn);
        moreAppBtn = (LinearLayout) findViewById(R.id.moreAppBtn);
        resultHeaderView = (FrameLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_search_result_header, null);
        appContainerLayout = (LinearLayout) resultHeaderView.findViewById(R.id.appContainer);
        nativeAppTitle = (SearchTitleLayout) resultHeaderView.findViewById(R.id.nativeAppTitleLayout);
        nativeAppTitle.setTitle(getString(R.string.at_app));
        nativeAppTitle.setActionVisible(false);
        headerAppGrid = (MultiGridView) resultHeaderView.findViewById(R.id.headerAppGv);
        headerAppAdapter = new AppListAdapter(this);
        headerAppGrid.setAdapter(headerAppAdapter);
        headerAppAdapter.setOnAppClickListener(new AppListAdapter.OnAppClickListener() {

            @Override
            public void onAppClick(App app) {
                openApp(app);
            }
        });
        albumContainer = (LinearLayout) resultHeaderView.findViewById(R.id.zlAlbumContainer);
        moreAlbumBtn = (BottomLineBtnLayout) resultHeaderView.findViewById(R.id.moreAlbumResultBtn);
        albumTitle = (SearchTitleLayout) resultHeaderView.findViewById(R.id.zlAlbumTitleLayout);
        albumTitle.setTitle(getString(R.string.at_album));
        albumTitle.setActionVisible(false);
        albumGrid = (MultiGridView) resultHeaderView.findViewById(R.id.zlAlbumsGv);
        moreAlbumBtn.setTextAndBackground(getString(R.string.at_check_more), R.drawable.at_icon_search_dark);
        searchResultAdapter = new CategoryListAdapter(this);
        // The header is added before setAdapter, which ListView requires on API levels below 19.
        resultList.addHeaderView(resultHeaderView);
        resultList.setAdapter(searchResultAdapter);
        contactsAdapter = new ContactAdapter(this);
        contactsList.setAdapter(contactsAdapter);
        nativeAppAdapter = new AppListAdapter2(this);
        nativeAppGrid.setAdapter(nativeAppAdapter);
        nativeAppAdapter.setOnAppClickListener(new AppListAdapter2.OnAppClickListener() {

            @Override
            public void onAppClick(App app) {
                openApp(app);
            }
        });
    }

    /** An installed app starts by its launch intent; a web app opens in the browser. */
    private void openApp(App app) {
        if (app.appInfo != null) {
            startActivity(app.appInfo.getIntent());
        } else {
            AtActivityManager.openBrowser(this, app.appUrl);
        }
    }

    /**
     * Requests cancellation of any previous task, then runs the new one on the thread-pool
     * executor so it does not queue behind other AsyncTasks on the default serial executor.
     */
    public void startSearch() {
        cancelSearch();
        searchTask = (SearchTask) new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelSearch() {
        // Finished tasks are skipped; cancel(true) also interrupts the worker thread, which can
        // cut the sleep in doInBackground short.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending work is stopped before super.onDestroy: the search task is cancelled and
        // requests tied to this activity are handed to AtApiUtils.dequeue.
        cancelSearch();
        AtApiUtils.dequeue(this);

        super.onDestroy();
    }

    /**
     * Fills the caller's lists from the search response. A null response returns with the lists
     * untouched. Albums are appended; each app of type 2 goes to appList with a type icon, type 4
     * goes to localAppList marked local, and every other app is grouped by category into
     * categoryList in first-seen order. Any exception is swallowed, so the lists can be left
     * partly filled.
     */
    public void parseSearchResult(ApiResult result, ArrayList<Album> albumList, ArrayList<CategoryApps> categoryList,
                                  ArrayList<App> appList, ArrayList<App> localAppList, String query, HashMap<String, AppInfo> appInfoMap) {
        String responseString = null;
        responseString = ResourceManager.getInstance().fetchString(SearchUrls.getWapSearchUrl(query));
        if (responseString == null) {
            return;
        }
        try {
            JSONObject response = new JSONObject(responseString);
            // checkResponse copies the code and error into result; a failing code stops parsing
            // before any list is touched.
            if (!checkResponse(response, result)) {
                return;
            }
            HashMap<String, CategoryApps> categoryMap = new HashMap<String, CategoryApps>();
            JSONObject msg = response.getJSONObject("msg");
            if (!msg.isNull("albums")) {
                JSONArray albumArray = msg.getJSONArray("albums");
                ArrayList<Album> tempQueryAlbumList = new Gson().fromJson(albumArray.toString(),
                        new TypeToken<ArrayList<Album>>() {
                        }.getType());
                if (tempQueryAlbumList != null && tempQueryAlbumList.size() > 0) {
                    albumList.addAll(tempQueryAlbumList);
                }
            }
            // "apps" is required; if it is missing, getJSONArray throws and parsing ends with only
            // albums added.
            JSONArray apps = msg.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                App newApp = new App(false);
                newApp.id = app.getString("id");
                newApp.appUrl = app.getString("appUrl");
                // The raw appUrl is replaced by the output of AtApiUtils.setupUrlParams.
                newApp.appUrl = AtApiUtils.setupUrlParams(newApp.appUrl);
                newApp.revision = app.getInt("revision");
                newApp.name = app.getString("name");
                if (!app.isNull("desc")) {
                    newApp.desc = app.getString("desc");
                }

                if (!app.isNull("category")) {
                    newApp.category = app.getString("category");
                }
                if (!app.isNull("icon")) {
                    newApp.icon = app.getString("icon");
                }
                newApp.query = query;
                if (!app.isNull("localapp")) {
                    newApp.localapp = app.getBoolean("localapp");
                }
                if (!app.isNull("isPartner")) {
                    newApp.isPartner = app.getBoolean("isPartner");
                }
                if (!app.isNull("type")) {
                    newApp.type = app.getInt("type");
                    // The continue statements in the type cases skip category grouping for those
                    // apps.
                    switch (newApp.type) {
                        // 应用推广
                        case 2:
                            newApp.showTypeIcon = true;
                            appList.add(newApp);
                            continue;
                        // 设备应用
                        case 4:
                            newApp.localapp = true;
                            localAppList.add(newApp);
                            continue;
                        default:
                            break;
                    }
                }
                // HashMap accepts a null key, so apps without a category share a single group
                // whose category is null.
                CategoryApps category = categoryMap.get(newApp.category);
                if (category == null) {
                    category = new CategoryApps();
                    category.category = newApp.category;
                    categoryList.add(category);
                    categoryMap.put(newApp.category, category);
                }
                category.apps.add(newApp);
            }
            if (categoryList != null) {
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i).apps.size() == 0) {
                        // Stepping i back after removal rechecks the element that shifted into
                        // slot i; for [A with 0 apps, B], A is removed, i becomes -1 and then 0,
                        // and B is checked.
                        categoryList.remove(i);
                        i--;
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Hands the query and the history list to AtActivityManager.openSearchDetail.
     */
    public void openSearchResults(ArrayList<String> history, String query) {
        AtActivityManager.openSearchDetail(this, query, history);
    }


    /**
     * "code" must be present as an int or JSONException propagates to the caller; "error" is
     * optional and becomes the message; ApiResult.isSuccess decides the return value.
     */
    public boolean checkResponse(JSONObject response, ApiResult result) throws JSONException {

        result.resultCode = response.getInt("code");
        if (!response.isNull("error")) {
            result.message = response.getString("error");
        }
        return result.isSuccess();
    }

    /**
     * onPreExecute gives each task fresh result lists on the main thread and hides resultList;
     * doInBackground loops while runs remain and the task is not cancelled, and returns the last
     * success value from searchResult.
     */
    private class SearchTask extends AsyncTask<Void, Void, Boolean> {

        private ApiResult searchResult = new ApiResult();
        private ArrayList<CategoryApps> categoryList;
        private ArrayList<App> appList, localAppList;
        private ArrayList<Album> albumList;

        /**
         * Kept per task instance, so each new task starts at two passes with a 100 ms sleep after
         * each.
         */
        private int remainingRuns = 2;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            categoryList = new ArrayList<CategoryApps>();
            appList = new ArrayList<App>();
            localAppList = new ArrayList<App>();
            albumList = new ArrayList<Album>();
            resultList.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean success = false;
            while (remainingRuns > 0 && !isCancelled()) {
                openSearchResults(searchHistory, query);
                success = searchResult.isSuccess();
                remainingRuns--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            loadingView.finishLoading();


            // When the activity is finishing, the method returns right after the loading view is
            // finished.
            if (isCancelled() || isFinishing()) {
                return;
            }
        }

    }

    /**
     * When a keyword was submitted, history is cleared and reloaded so the list holds only what
     * preferences return; the field is then either restored with app search and suggestions for
     * this.query, or emptied. Analytics page tracking starts on every resume.
     */
    @Override public void onResume() {
        super.onResume();
        if (keywordPending) {
            searchHistory.clear();
            AppPrefs.getInstance().loadSearchHistory(searchHistory);
            refreshHistory();
            if (shouldRestoreKeyword) {
                searchBar.searchApps(this.query);
                searchBar.fetchSuggestions(this.query);
                shouldRestoreKeyword = false;
            } else {
                searchBar.setEditText("");
            }
            keywordPending = false;
        }

        MobclickAgent.onPageStart(AppGlobals.searchPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * Ends analytics page tracking and sets the exit animation on every pause.
     */
    @Override public void onPause() {
        super.onPause();
        NetworkUtils.isNetworkAvailable(this);
        MobclickAgent.onPageEnd(AppGlobals.searchPageName);
        MobclickAgent.onPause(this);
        overridePendingTransition(0, R.anim.smartinformation_out);

    }


    /**
     * Back finishes the activity with the exit animation and returns false; every other key goes
     * to the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.smartinformation_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }
}
