/*
 * Holds the data behind the card-pool screen: the list of left-page modules and which are open,
 * the user's card display config, the composite card (with a separate stock path), the paged list
 * of recommended albums, the recently used apps read from a content provider, and which news items
 * were read. One instance made by setup serves every caller. Module lists are stored in a
 * CacheManager entry when logged in and in AppPrefs otherwise. Server results reach callers
 * through the listener interfaces at the end of the file. Shared fields link the steps:
 * updateModules fills recommendTypes for loadRecommendContent, whose response fills recommendIds
 * and transInfo for loadMoreRecommend, while content feeds isStockModule and the stock refresh.
 */
package com.taldalia.avatar.cardpool.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.cardpool.holder.BaseViewHolder;
import com.taldalia.avatar.cardpool.model.CompositeContent;
import com.taldalia.avatar.cardpool.model.LRULinkedHashMap;
import com.taldalia.avatar.cardpool.model.LeftPageModule;
import com.taldalia.avatar.cardpool.model.LeftPageResponse;
import com.taldalia.avatar.cardpool.model.RecentAppInfo;
import com.taldalia.avatar.cardpool.model.RecommendTransInfo;
import com.taldalia.avatar.cardpool.model.UserConfig;
import com.taldalia.avatar.cardpool.util.ApiUrls;
import com.taldalia.avatar.cardpool.util.CardPoolConstants;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.models.BaiduStockData;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.StockUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in the single instance created by setup, so every caller shares one view of
 * modules, card content, recommendations and recent apps.
 */
public class CardpoolManager {

    private static final String DEFAULT_ID = "-1";
    /**
     * Capacity passed to the read-news map created below.
     */
    private static final int CACHE_SIZE = 500;
    private static final String TAG = "CardpoolManager";
    /**
     * When true, logs module types, album ids and full request and response bodies; when false
     * only a few summary lines are logged.
     */
    private static boolean debug = false;
    /**
     * Tag given to stock requests so AtApiUtils.dequeue can cancel a pending one before a new one
     * is queued; loadCardContent dequeues the same literal string.
     */
    private static final String STOCK_TAG = "stock_tag";

    /**
     * Static and set only by setup; used for the package manager, the content resolver and toasts,
     * so it must be set before loadRecentTaskInfo or showToast run.
     */
    private static Context context;

    private static CardpoolManager instance = null;

    /**
     * Field initializers run before this body, so readNewsIds already exists even though it is
     * declared further down. The string stored under "NewsReadId" is the one saveReadNews writes
     * from formKeyString, and it is passed whole to the map's add method.
     */
    private CardpoolManager() {
        Cache cache = CacheManager.getCache("NewsReadId");
        if (cache != null && cache.content != null) {
            readNewsIds.add(cache.content, "1");
        }
    }

    /**
     * Throws until setup has been called, and again after release until setup is called once more.
     */
    public static CardpoolManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("setup SubscribeManager first");
        }
        return instance;
    }

    /**
     * Each call builds a new instance, so listeners, loaded modules, content and albums of any
     * earlier instance are dropped. Read-news ids survive only if saveReadNews ran first, because
     * the constructor reloads them from cache.
     */
    public static void setup(Context ctx) {
        if (instance != null) {
        }
        context = ctx;
        instance = new CardpoolManager();
    }

    /**
     * Read ids marked since the last saveReadNews are lost unless it is called before this.
     */
    public static void release() {
        instance = null;
    }

    private Toast toast;
    /**
     * Plain UI flags; this class only stores and returns them and never reads them itself.
     */
    private boolean showAllCards;
    private boolean cardLoaded;
    private boolean hasPending;

    /**
     * Ordered module types sent to the recommend refresh request. updateModules rebuilds it, and
     * loadRecommendContent may replace it from the "RecommendTypes" cache when it is empty.
     */
    private ArrayList<String> recommendTypes = new ArrayList<String>();
    /**
     * Paging cursor for loadMoreRecommend: for each album module type, the id of the last album of
     * that type in the latest batch, filled by updateRecommendIds.
     */
    private LinkedHashMap<String, String> recommendIds = new LinkedHashMap<String, String>();

    private ArrayList<LeftPageModule> modules;

    private OnCardItemClickListener cardItemClickListener;

    public boolean isLocOpen() {
        return locOpen;
    }

    public boolean isShowAllCards() {
        return showAllCards;
    }

    public void setShowAllCards(boolean status) {
        this.showAllCards = status;
    }

    public boolean isCardLoaded() {
        return cardLoaded;
    }

    public void setCardLoaded(boolean cardLoaded) {
        this.cardLoaded = cardLoaded;
    }

    public boolean hasPending() {
        return hasPending;
    }

    /**
     * The one holder that refreshCards hands to the click listener; set by the UI.
     */
    private RecyclerView.ViewHolder viewHolder;

    /**
     * Keys are news ids and the value is always "1"; only the presence of a key matters.
     */
    private LRULinkedHashMap<String, String> readNewsIds = new LRULinkedHashMap<String, String>(CACHE_SIZE);

    /**
     * Marks in memory only; the mark is written to cache only when saveReadNews runs.
     */
    public void markNewsRead(String id) {
        readNewsIds.put(id, "1");
        return;
    }

    /**
     * An id counts as read only while the map still holds it; any other id, null included, returns
     * false.
     */
    public boolean isNewsRead(String id) {
        String val = readNewsIds.get(id);
        if (val == null) {
            return false;
        }
        return true;
    }

    public void clearReadNews() {
        readNewsIds.clear();
    }

    /**
     * Stores the ids with the current time as the cache time. When formKeyString returns null
     * nothing is written, so the previously stored string stays.
     */
    public void saveReadNews() {
        String readStringId = readNewsIds.formKeyString();
        if (readStringId != null) {
            CacheManager.putCache("NewsReadId", null, readStringId, System.currentTimeMillis());
        }
    }

    /**
     * Reflects the last updateModules or subscribeZonghe call; false until one of them runs.
     */
    public boolean isZongheOpen() {
        return zongheOpen;
    }

    /**
     * True only while the zonghe module is open and the current card came from the stock module;
     * refreshStockContent checks it so a late stock result is not applied after the card has
     * switched.
     */
    public boolean isStockModule() {
        return zongheOpen && content != null && "stock".equals(content.getCurModule());
    }

    /**
     * Both this and hasAnyModuleCached only check recommendTypes, which updateModules always seeds
     * with "news" and "listnews", so after any updateModules both return true.
     */
    public boolean hasAnyModule() {
        if (hasRecommendTypes()) {
            return true;
        }
        return false;
    }

    public boolean hasAnyModuleCached() {
        if (hasRecommendTypes()) {
            return true;
        }
        return false;
    }

    public boolean hasRecommendTypes() {
        return recommendTypes.size() > 0;
    }

    /**
     * Returns the live list, not a copy; loadMoreRecommend appends to it. It stays null until a
     * recommend load succeeds or the cache fallback fills it.
     */
    public ArrayList<Album> getAlbums() {
        return albums;
    }

    private ArrayList<Album> albums;
    /**
     * Replaced whole by each content load. Error paths restore it from the "CompositeContent"
     * cache only while it is still null.
     */
    private CompositeContent content;
    /**
     * Timestamp and returnParam from the latest recommend response, sent back by loadMoreRecommend
     * to ask for the next page.
     */
    private RecommendTransInfo transInfo;
    /**
     * Each add ignores a listener already present by equals, so a listener added twice is notified
     * once and removed by one remove call.
     */
    private ArrayList<OnUserConfigListener> userConfigListeners = new ArrayList<>();
    private ArrayList<OnLeftPageModuleChangeListener> moduleChangeListeners = new ArrayList<>();
    private ArrayList<OnStockRefreshListener> stockRefreshListeners = new ArrayList<>();

    public CompositeContent getContent() {
        return content;
    }

    public void addUserConfigListener(OnUserConfigListener listener) {
        if (userConfigListeners.contains(listener) == false) {
            userConfigListeners.add(listener);
        }
    }

    public void removeUserConfigListener(OnUserConfigListener listener) {
        userConfigListeners.remove(listener);
    }

    public void addModuleChangeListener(OnLeftPageModuleChangeListener listener) {
        if (moduleChangeListeners.contains(listener) == false) {
            moduleChangeListeners.add(listener);
        }
    }

    public void removeModuleChangeListener(OnLeftPageModuleChangeListener listener) {
        moduleChangeListeners.remove(listener);
    }

    public void addStockRefreshListener(OnStockRefreshListener listener) {
        if (stockRefreshListeners.contains(listener) == false) {
            stockRefreshListeners.add(listener);
        }
    }

    public void removeStockRefreshListener(OnStockRefreshListener listener) {
        stockRefreshListeners.remove(listener);
    }

    /**
     * Only one click listener is held; setting another replaces it.
     */
    public void setCardItemClickListener(OnCardItemClickListener cardItemClickListener) {
        this.cardItemClickListener = cardItemClickListener;
    }

    public OnCardItemClickListener getCardItemClickListener() {
        return cardItemClickListener;
    }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Rebinds the card whose holder is kept here, through the card click listener.
     */
    public void refreshCards() {
        // Does nothing when no holder is set, when the holder is not a BaseViewHolder, or when no
        // click listener is set.
        if (viewHolder instanceof BaseViewHolder && cardItemClickListener != null) {
            cardItemClickListener.onCardItemClickListener((BaseViewHolder) viewHolder);
        }
    }


    /**
     * Picks the saved list by login state. Logged in, the cache entry is used only when isReload
     * is false and the entry is less than 12 hours old; logged out, the prefs JSON is used
     * whatever its age and whatever isReload says. A non-empty saved list goes straight to the
     * listener; otherwise the list is fetched from the server.
     */
    public void loadLeftPageModules(final int flag, final OnLeftPageModulesListener listener, boolean isReload) {
        ArrayList<LeftPageModule> modules = null;

        if (AppGlobals.isLoggedIn()) {
            Cache cache = CacheManager.getCache("subscribe_leftpagemoduleinfo");
            if (!isReload && cache != null && cache.content != null &&
                    (System.currentTimeMillis() - cache.time) < 43200000L) {
                modules = new Gson().fromJson(cache.content, new TypeToken<ArrayList<LeftPageModule>>() {
                }.getType());
            }
        } else {
            String leftJson = AppPrefs.getInstance().getLeftPageInfoNoLogin();
            if (leftJson != null) {
                modules = new Gson().fromJson(leftJson, new TypeToken<ArrayList<LeftPageModule>>() {
                }.getType());
            }
        }

        // A stored empty list "[]" counts the same as nothing stored and triggers a server fetch.
        if (modules != null && modules.size() > 0) {
            // Only flag 1 rebuilds recommendTypes and the loc and zonghe flags; here bSave is
            // false because the list just came from storage. Other flag values only hand the list
            // to the listener.
            if (flag == 1) {
                updateModules(modules, false);
            }
            if (listener != null) {
                listener.onModulesLoaded(true, modules);
            }
        } else {
            fetchLeftPageModules(flag, listener);
        }
    }

    /**
     * Logged in, the new open states are posted to the server first and applied locally only on
     * success. Logged out, they are applied and stored at once. In both cases, once the list is
     * applied, the module-change listeners receive it. A null list does nothing.
     */
    public void saveLeftPageModules(final ArrayList<LeftPageModule> modules) {
        if (modules != null) {
            if (AppGlobals.isLoggedIn()) {
                // Request body is a JSON array of {moduleId, subscribed} objects, one per module,
                // in list order.
                JSONArray array = new JSONArray();
                for (int i = 0; i < modules.size(); i++) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("moduleId", modules.get(i).getId());
                        obj.put("subscribed", modules.get(i).getopenStatus());
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // On a non-ok response or a network error the stored list, the in-memory state and
                // the listeners are all left unchanged.
                AtApiUtils.postString(ApiUrls.getSubscribeSaveUrl(), array.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(final JSONObject object) {
                        final ApiResponse<String> response = new ApiResponse<String>(object, new TypeToken<String>() {
                        });
                        if (response.ok) {
                            updateModules(modules, true);
                            for (int i = 0; i < moduleChangeListeners.size(); i++) {
                                moduleChangeListeners.get(i).onLeftPageModuleChange(modules);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            } else {
                // No server round trip when logged out: updateModules saves to prefs and the
                // listeners run before this method returns.
                updateModules(modules, true);
                for (int i = 0; i < moduleChangeListeners.size(); i++) {
                    moduleChangeListeners.get(i).onLeftPageModuleChange(modules);
                }
            }

        }

    }

    /**
     * Marks the first stored module of type "zonghe" as open, writes the whole list back to the
     * store for the current login state, and sets the zonghe flag and module without rebuilding
     * recommendTypes. It always returns true, even when no module of that type was found.
     */
    public boolean subscribeZonghe() {
        ArrayList<LeftPageModule> modules = readLeftPageModules();
        for (int i = 0; modules != null && i < modules.size(); i++) {
            if (modules.get(i).getType().equals("zonghe")) {
                modules.get(i).setopenStatus(1);
                zongheModule = modules.get(i);
                zongheOpen = true;
                if (AppGlobals.isLoggedIn()) {
                    CacheManager.putCache("subscribe_leftpagemoduleinfo", null, new Gson().toJson(modules), System.currentTimeMillis());
                } else {
                    AppPrefs.getInstance().setLeftPageInfoNoLogin(new Gson().toJson(modules));
                }
                break;
            }
        }

        // Runs whenever a zonghe module is known, either one found just above or one left by an
        // earlier updateModules. The response is parsed, but nothing acts on it and errors are
        // ignored.
        if (AppGlobals.isLoggedIn() && zongheModule != null) {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                obj.put("moduleId", zongheModule.getId());
                obj.put("subscribed", 1);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AtApiUtils.postString(ApiUrls.getSubscribeSaveUrl(), array.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject object) {
                            final ApiResponse<String> response = new ApiResponse<String>(object, new TypeToken<String>() {
                            });
                            if (response.ok) {

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }

        return true;
    }

    /**
     * Reads the stored list with no age check and returns true as soon as one module is both
     * visible and open; it returns false when nothing is stored.
     */
    public boolean hasVisibleOpenModule() {
        ArrayList<LeftPageModule> modules = null;

        if (AppGlobals.isLoggedIn()) {
            Cache cache = CacheManager.getCache("subscribe_leftpagemoduleinfo");
            if (cache != null && cache.content != null) {
                modules = new Gson().fromJson(cache.content, new TypeToken<ArrayList<LeftPageModule>>() {
                }.getType());
            }
        } else {
            String leftJson = AppPrefs.getInstance().getLeftPageInfoNoLogin();
            if (leftJson != null) {
                modules = new Gson().fromJson(leftJson, new TypeToken<ArrayList<LeftPageModule>>() {
                }.getType());
            }
        }
        if (modules != null) {
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getisHidden() == false && modules.get(i).isOpen()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same reads as loadLeftPageModules but with no 12-hour age check and no server fallback;
     * returns null when nothing is stored.
     */
    private ArrayList<LeftPageModule> readLeftPageModules() {
        ArrayList<LeftPageModule> modules = null;

        if (AppGlobals.isLoggedIn()) {
            Cache cache = CacheManager.getCache("subscribe_leftpagemoduleinfo");
            if (cache != null && cache.content != null) {
                modules = new Gson().fromJson(cache.content, new TypeToken<ArrayList<LeftPageModule>>() {
                }.getType());
            }
        } else {
            String leftJson = AppPrefs.getInstance().getLeftPageInfoNoLogin();
            if (leftJson != null) {
                modules = new Gson().fromJson(leftJson, new TypeToken<ArrayList<LeftPageModule>>() {
                }.getType());
            }
        }

        return modules;
    }

    /**
     * The list must not be null. Hidden modules are skipped, and the first visible open module
     * ends the scan with true.
     */
    public boolean hasOpenModule(ArrayList<LeftPageModule> modules) {
        int size = modules.size();
        int curIndex;
        boolean retValue = false;

        for (curIndex = 0; curIndex < size; curIndex++) {
            if (modules.get(curIndex).getisHidden()) {
                continue;
            }

            if (modules.get(curIndex).isOpen()) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * Works out an open state for each visible module, then saves the visible ones through
     * saveLeftPageModules; hidden modules are left out of the saved list. With userLocal false,
     * the module's default flag decides. With userLocal true, the matching local module's state is
     * copied, or 0 when none matches. A null localModules leaves states as they are.
     */
    public void applyOpenStatus(boolean userLocal, ArrayList<LeftPageModule> allModules, ArrayList<LeftPageModule> localModules) {
        int index = 0;
        int size = allModules.size();
        int matchIndex = -1;

        ArrayList<LeftPageModule> tempModules = new ArrayList<LeftPageModule>();

        for (index = 0; index < size; index++) {
            LeftPageModule module = allModules.get(index);
            if (module.getisHidden()) {
                continue;
            }

            if (!userLocal) {
                if (module.getIsDefault()) {
                    module.setopenStatus(1);
                } else {
                    module.setopenStatus(0);
                }
            } else {
                if (localModules != null) {
                    matchIndex = -1;
                    for (int j = 0; j < localModules.size(); j++) {
                        if (localModules.get(j).isEqual(module)) {
                            matchIndex = j;
                            break;
                        }
                    }

                    if (matchIndex >= 0) {
                        module.setopenStatus(localModules.get(matchIndex).getopenStatus());
                    } else {
                        module.setopenStatus(0);
                    }
                }
            }

            // The two overrides run in this order, so a module that is both common and of a news
            // type ends up open. For example, status 1 is set to 0 here and then back to 1 below.
            if (module.getisCommon()) {
                module.setopenStatus(0);
            }

            if (CardUtils.isNewsType(module.getType())) {
                module.setopenStatus(1);
            }
            tempModules.add(module);
        }

        // Goes through getInstance, which is this same object unless setup has since replaced it.
        CardpoolManager.getInstance().saveLeftPageModules(tempModules);
    }

    /**
     * These three are derived from the module list by updateModules. subscribeZonghe also sets the
     * zonghe pair.
     */
    private boolean locOpen;
    private boolean zongheOpen;
    private LeftPageModule zongheModule;

    /**
     * Loaded lazily by getUserConfig and replaced by loadUserConfig and saveUserConfig.
     */
    private UserConfig userConfig;

    /**
     * On first use it parses the prefs JSON or, when none is stored, builds a default with
     * cardStyle 1 and compressMode 0 that is not written to prefs. Later calls return the same
     * object until a server load or save replaces it.
     */
    public UserConfig getUserConfig() {
        if (userConfig == null) {
            String json = AppPrefs.getInstance().getSubscribeUseConfig();
            if (json != null) {
                userConfig = new Gson().fromJson(json, UserConfig.class);
            } else {
                userConfig = new UserConfig();
                userConfig.setcardStyle(1);
                userConfig.setCompressMode(0);
            }
        }
        return userConfig;
    }

    /**
     * On success the raw data is stored in prefs, the parsed config replaces the in-memory one,
     * and each config listener receives it. Non-ok responses and network errors change nothing and
     * notify no one.
     */
    public void loadUserConfig() {
        AtApiUtils.postString(ApiUrls.getUserConfigGetUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject object) {
                final ApiResponse<UserConfig> response = new ApiResponse<UserConfig>(object, new TypeToken<UserConfig>() {
                });
                if (response.ok) {
                    UserConfig config = response.getData();
                    AppPrefs.getInstance().setSubscribeUseConfig(response.getRawData());
                    userConfig = config;
                    for (int i = 0; i < userConfigListeners.size(); i++) {
                        userConfigListeners.get(i).onGetUserConfig(true, config);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, TAG);
    }

    /**
     * Both fields are sent as decimal strings. The local copy and prefs change only after the
     * server reports ok. When commit is true the listeners are told with a null config, so they
     * have to read getUserConfig to see the new values.
     */
    public void saveUserConfig(final UserConfig config, final boolean commit) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cardStyle", config.getcardStyle() + "");
        params.put("compressMode", config.getCompressMode() + "");

        AtApiUtils.postString(ApiUrls.getUserConfigSaveUrl(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject object) {
                        final ApiResponse<String> response = new ApiResponse<String>(object, new TypeToken<String>() {
                        });
                        if (response.ok) {
                            String configStr = new Gson().toJson(config);
                            AppPrefs.getInstance().setSubscribeUseConfig(configStr);
                            userConfig = config;
                            if (commit) {
                                for (int i = 0; i < userConfigListeners.size(); i++) {
                                    userConfigListeners.get(i).onGetUserConfig(true, null);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, this.TAG);
    }

    /**
     * Rebuilds derived state from scratch. Visible open non-common modules become recommend types
     * in list order. Among visible open common modules, only "loc" and "zonghe" set flags, and
     * other common types are ignored. If the zonghe module appears more than once, the last one
     * wins.
     */
    private void updateModules(ArrayList<LeftPageModule> modules, boolean bSave) {
        recommendTypes.clear();
        recommendIds.clear();
        locOpen = false;
        zongheOpen = false;
        zongheModule = null;
        int size = modules.size();
        int curIndex = 0;
        for (curIndex = 0; curIndex < size; curIndex++) {
            LeftPageModule module = modules.get(curIndex);

            if (module.getisHidden()) {
                continue;
            }

            String type = module.getType();
            if (module.isOpen()) {
                if (module.getisCommon() == false) {
                    recommendTypes.add(type);
                } else if ("loc".equals(type)) {
                    locOpen = true;
                } else if ("zonghe".equals(type)) {
                    zongheOpen = true;
                    zongheModule = module;
                }
            }
        }
        // Guarantees both news types come first. For open non-common types ["video"], news is
        // inserted at 0, giving ["news","video"], and then listnews at 0, giving
        // ["listnews","news","video"]. For ["video","news"] only listnews is added, giving
        // ["listnews","video","news"].
        if (recommendTypes.contains("news") == false) {
            recommendTypes.add(0, "news");
        }
        if (recommendTypes.contains("listnews") == false) {
            recommendTypes.add(0, "listnews");
        }
        // The whole list passed in, hidden entries included, is written to the store for the
        // current login state.
        if (bSave) {
            if (AppGlobals.isLoggedIn()) {
                CacheManager.putCache("subscribe_leftpagemoduleinfo", null, new Gson().toJson(modules), System.currentTimeMillis());
            } else {
                AppPrefs.getInstance().setLeftPageInfoNoLogin(new Gson().toJson(modules));
            }
        }
    }

    /**
     * Hidden modules are removed before anything else sees the list, so flag 1 saves and applies
     * only visible modules. A non-ok response and a network error both report (false, null) to the
     * listener.
     */
    private void fetchLeftPageModules(final int flag, final OnLeftPageModulesListener listener) {
        AtApiUtils.postString(ApiUrls.getUserModuleUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JSONObject object) {
                final ApiResponse<ArrayList<LeftPageModule>> response = new ApiResponse<ArrayList<LeftPageModule>>(
                        object, new TypeToken<ArrayList<LeftPageModule>>() {
                });
                if (!response.ok) {
                    if (listener != null) {
                        listener.onModulesLoaded(false, null);
                    }
                } else {
                    ArrayList<LeftPageModule> list = response.getData();
                    ArrayList<LeftPageModule> visibleList = new ArrayList<LeftPageModule>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getisHidden() == false) {
                            visibleList.add(list.get(i));
                        }
                    }

                    if (flag == 1) {
                        updateModules(visibleList, true);
                    }
                    if (listener != null) {
                        listener.onModulesLoaded(true, visibleList);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onModulesLoaded(false, null);
                }
            }
        }, TAG);
    }

    /**
     * Walks the batch from its end, so for each type the last album wins. With modules [a, b, a]
     * and ids 1, 2, 3, it puts a→3, then b→2, and skips the second a, giving {a:3, b:2} in that
     * order. Because the map is cleared first, types missing from this batch lose their cursor.
     */
    private void updateRecommendIds(final ArrayList<Album> albums) {
        recommendIds.clear();
        String tempType;

        int size = albums.size();
        int index;

        if (size == 0) {
            Log.d(TAG, "getRecommendMap Albums size=0");
        }

        for (index = size - 1; index >= 0; index--) {
            final Album album = albums.get(index);
            tempType = album.getModule();

            if (debug) {
                Log.d(TAG, "type:" + tempType);
                Log.d(TAG, "id:" + album.getPureId());
            }

            if (recommendIds.containsKey(tempType) == false) {
                recommendIds.put(tempType, album.getPureId());
            }
        }

        Log.d(TAG, "getRecommendMap size:" + recommendIds.size());
    }

    private void setTransInfo(RecommendTransInfo info) {
        transInfo = info;
    }

    /**
     * Layout of the last stock album; refreshStockContent reuses it because the stock response
     * carries no album.
     */
    private int layout;

    public void setCardContentListener(final OnCardContentListener listener) {
    }

    /**
     * Cancels any pending stock request, then fetches the composite card. A stock album hands off
     * to loadStockContent, which calls the listener. Any other album becomes the content and is
     * cached. Failures take either the fortune fallback or the cache fallback.
     */
    public void loadCardContent(final OnCardContentListener listener) {
        AtApiUtils.dequeue("stock_tag");

        AtApiUtils.postString(ApiUrls.getZongheContentUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JSONObject object) {
                final ApiResponse<Album> response = new ApiResponse<Album>(object, new TypeToken<Album>() {
                });

                if (!response.ok) {
                    // The status code is mapped through FALLBACK_TYPE_BY_CODE. Only a mapping to
                    // "fortune" builds a local card: one item with a fixed title, wrapped in an
                    // album with layout 8. This card is not cached. Any other code reports false.
                    int statusCode = response.getCode();

                    boolean hasContent = false;
                    String fallbackType = CardPoolConstants.FALLBACK_TYPE_BY_CODE.get(statusCode);
                    if (fallbackType != null && "fortune".equals(fallbackType)) {
                        content = new CompositeContent();
                        content.setCurModule("fortune");
                        ArrayList<AtItem> itemList = new ArrayList<AtItem>();
                        AtItem fortuneItem = new AtItem();
                        fortuneItem.setTitle("今日运势");
                        itemList.add(fortuneItem);
                        Album zongheAlbum = new Album();
                        zongheAlbum.setLayout(8);
                        zongheAlbum.setItems(itemList);
                        content.setZlAlbum(zongheAlbum);
                        content.setLayout(8);
                        hasContent = true;
                        if (listener != null) {
                            listener.onGetCardContent(true);
                        }
                    }

                    if (!hasContent && listener != null) {
                        listener.onGetCardContent(false);
                    }
                } else {
                    final Album album = response.getData();
                    if ("stock".equals(album.getModule())) {
                        layout = album.getLayout();
                        loadStockContent(listener, album);
                    } else {
                        content = new CompositeContent();
                        content.setCurModule(album.getModule());
                        content.setZlAlbum(album);
                        content.setLayout(album.getLayout());
                        // Saved with the current time so the error paths can restore it within 12
                        // hours.
                        CacheManager.putCache("CompositeContent", null, new Gson().toJson(content), System.currentTimeMillis());
                        if (listener != null) {
                            listener.onGetCardContent(true);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // Content already in memory, even from an earlier module, wins over the cache.
                    // The listener gets true whenever any content is available, so a true result
                    // does not mean this request succeeded.
                    if (content == null) {
                        Cache cache = CacheManager.getCache("CompositeContent");
                        if (cache != null && cache.content != null && isCacheFresh(cache.time)) {
                            content = new Gson().fromJson(cache.content, CompositeContent.class);
                        }
                    }
                    if (content != null) {
                        listener.onGetCardContent(true);
                    } else {
                        listener.onGetCardContent(false);
                    }
                }
            }
        }, TAG);
    }

    /**
     * The album comes from loadCardContent and supplies only the module and layout. The new
     * content carries the stock data and no album. It is cached like other content, and the error
     * path uses the same cache fallback.
     */
    private void loadStockContent(final OnCardContentListener listener, final Album album) {
        AtApiUtils.dequeue(STOCK_TAG);
        AtApiUtils.postString(StockUrls.getStockUrl(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(final JSONObject object) {
                        final ApiResponse<BaiduStockData> response = new ApiResponse<BaiduStockData>(object, new TypeToken<BaiduStockData>() {
                        });
                        if (!response.getOk()) {
                            if (listener != null) {
                                listener.onGetCardContent(false);
                            }
                        } else {
                            content = new CompositeContent();
                            content.setStock(response.getData());
                            content.setCurModule(album.getModule());
                            content.setLayout(album.getLayout());
                            CacheManager.putCache("CompositeContent", null, new Gson().toJson(content), System.currentTimeMillis());
                            if (listener != null) {
                                listener.onGetCardContent(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            if (content == null) {
                                Cache cache = CacheManager.getCache("CompositeContent");
                                if (cache != null && cache.content != null && isCacheFresh(cache.time)) {
                                    content = new Gson().fromJson(cache.content, CompositeContent.class);
                                }
                            }
                            if (content != null) {
                                listener.onGetCardContent(true);
                            } else {
                                listener.onGetCardContent(false);
                            }
                        }
                    }
                }, STOCK_TAG);
    }

    /**
     * Unlike loadStockContent it writes no cache. The result is applied only if isStockModule
     * still holds when the response arrives; otherwise the listener is not called at all, on
     * success or failure.
     */
    public void refreshStockContent(final OnCardContentListener listener) {
        AtApiUtils.dequeue(STOCK_TAG);
        AtApiUtils.postString(StockUrls.getStockUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JSONObject object) {
                final ApiResponse<BaiduStockData> response = new ApiResponse<BaiduStockData>(object, new TypeToken<BaiduStockData>() {
                });
                if (!response.getOk()) {
                    if (listener != null && isStockModule()) {
                        listener.onGetCardContent(false);
                    }
                } else {
                    if (isStockModule()) {
                        content = new CompositeContent();
                        content.setStock(response.getData());
                        content.setCurModule("stock");
                        content.setLayout(layout);
                        if (listener != null) {
                            listener.onGetCardContent(true);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && isStockModule()) {
                    listener.onGetCardContent(false);
                }
            }
        }, STOCK_TAG);
    }

    /**
     * Each registered stock listener is told first, then the one passed in, all with the same
     * result. When the card is no longer the stock module, refreshStockContent stays silent, so
     * none of them is called.
     */
    public void refreshStock(final OnStockRefreshListener listener) {
        getInstance().refreshStockContent(new OnCardContentListener() {
            @Override
            public void onGetCardContent(boolean loaded) {
                for (int i = 0; i < stockRefreshListeners.size(); i++) {
                    stockRefreshListeners.get(i).onRefreshStockListener(loaded);
                }
                if (listener != null) {
                    listener.onRefreshStockListener(loaded);
                }
            }
        });
    }

    /**
     * Returns true when a request was sent. When no types exist in memory or in a fresh cache, it
     * returns false, sends nothing and never calls the listener. Non-empty in-memory types are
     * written to the "RecommendTypes" cache on every call.
     */
    public boolean loadRecommendContent(final OnCardContentListener listener, final int type) {
        boolean bResult = false;

        ArrayList<String> tempTypes = (recommendTypes.size() > 0) ? recommendTypes : null;
        if (tempTypes == null) {
            Cache cache = CacheManager.getCache("RecommendTypes");
            if (cache != null && cache.content != null && isCacheFresh(cache.time)) {
                recommendTypes = new Gson().fromJson(cache.content, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
        } else {
            CacheManager.putCache("RecommendTypes", null, new Gson().toJson(recommendTypes), System.currentTimeMillis());
        }

        // Checked again because the cache branch above may have just replaced recommendTypes.
        tempTypes = (recommendTypes.size() > 0) ? recommendTypes : null;

        if (tempTypes != null) {
            // Same list object as recommendTypes, but it is turned into JSON right away, so later
            // changes do not affect this request.
            final ArrayList<String> types = tempTypes;
            JSONArray array = new JSONArray();
            for (int i = 0; i < types.size(); i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("type", types.get(i));
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (debug) {
                Log.d(TAG, "getRecommendContent array:" + array.toString());
            }
            bResult = true;
            // Request body is a JSON array of {type} objects in recommendTypes order, for example
            // [{"type":"listnews"},{"type":"news"},{"type":"video"}].
            AtApiUtils.postString(ApiUrls.getRecommendRefreshUrl(), array.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject object) {
                    final ApiResponse<LeftPageResponse> response = new ApiResponse<LeftPageResponse>(object, new TypeToken<LeftPageResponse>() {
                    });
                    if (debug) {
                        Log.d(TAG, "getRecommendContent response:" + object.toString());
                    }

                    if (!response.ok) {
                        if (listener != null) {
                            listener.onGetCardContent(false);
                        }
                    } else {
                        // The album list is replaced whole, the paging cursor is rebuilt from it,
                        // and null returnParam or timestamp are stored as empty strings.
                        LeftPageResponse data = response.getData();
                        albums = data.getList();

                        updateRecommendIds(albums);
                        RecommendTransInfo info = new RecommendTransInfo();
                        String timestamp = data.getReturnParam() == null ? "" : data.getReturnParam();
                        info.setReturnParam(timestamp);
                        timestamp = data.getTimestamp() == null ? "" : data.getTimestamp();
                        info.setTimestamp(timestamp);
                        setTransInfo(info);

                        // The whole response data is cached so the error path can rebuild albums
                        // and paging info from it.
                        CacheManager.putCache("RecommendContent", null, new Gson().toJson(data), System.currentTimeMillis());
                        if (listener != null) {
                            listener.onGetCardContent(true);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only request types 1 and 2 show the network error toast; other values fail
                    // silently apart from the listener.
                    if (type == 2 || type == 1) {
                        showToast(R.string.cardpool_network_error);
                    }
                    if (listener != null) {
                        // The cache is read only when no albums are in memory; any albums present,
                        // old or restored, make the listener report true.
                        if (albums == null) {
                            Cache cache = CacheManager.getCache("RecommendContent");
                            if (cache != null && cache.content != null && isCacheFresh(cache.time)) {
                                LeftPageResponse data = new Gson().fromJson(cache.content, LeftPageResponse.class);
                                if (data != null) {
                                    albums = data.getList();

                                    if (albums != null) {
                                        updateRecommendIds(albums);
                                        RecommendTransInfo info = new RecommendTransInfo();
                                        String timestamp = data.getReturnParam() == null ? "" : data.getReturnParam();
                                        info.setReturnParam(timestamp);
                                        timestamp = data.getTimestamp() == null ? "" : data.getTimestamp();
                                        info.setTimestamp(timestamp);
                                        setTransInfo(info);
                                    }
                                }
                            }
                        }
                        if (albums != null) {
                            listener.onGetCardContent(true);
                        } else {
                            listener.onGetCardContent(false);
                        }
                        Log.d(TAG, "getRecommendContent fail:" + error.toString());
                    }
                }
            });
        }
        return bResult;
    }

    /**
     * Sends every entry of the paging cursor from last key to first, along with the stored
     * timestamp and returnParam. With {a:3, b:2} the list is [{type:b, contId:2}, {type:a,
     * contId:3}]. An empty cursor reports (false, 0, 0) at once and sends nothing.
     */
    public void loadMoreRecommend(final OnLoadMoreCardListener listener) {
        JSONObject paramObject = new JSONObject();
        JSONArray array = new JSONArray();
        ArrayList<String> keySetList = new ArrayList<String>(recommendIds.keySet());

        int secondIndex = 0;
        String tempId;
        String tempType;

        if (recommendIds.size() <= 0) {
            if (listener != null) {
                listener.onLoadMoreCardContent(false, 0, 0);
            }
            return;
        }

        for (int i = keySetList.size() - 1; i >= secondIndex; i--) {
            tempType = keySetList.get(i);
            tempId = recommendIds.get(tempType);
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", tempType);
                obj.put("contId", tempId);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            paramObject.put("timestamp", transInfo.getTimestamp());
            paramObject.put("returnParam", transInfo.getReturnParam());
            paramObject.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (debug) {
            Log.d(TAG, "LoadMoreRecommendContent paramObject:" + paramObject.toString());
        }

        AtApiUtils.postString(ApiUrls.getRecommendUrl(), paramObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject object) {
                final ApiResponse<LeftPageResponse> response = new ApiResponse<LeftPageResponse>(object, new TypeToken<LeftPageResponse>() {
                });
                if (debug) {
                    Log.d(TAG, "LoadMoreRecommendContent response:" + object.toString());
                }

                if (!response.ok) {
                    if (listener != null) {
                        listener.onLoadMoreCardContent(false, 0, 0);
                    }
                } else {
                    // Size before appending. With 10 albums and 5 new ones the listener gets
                    // (true, 10, 5), so new rows start at index 10.
                    int originalSize = albums.size();

                    LeftPageResponse data = response.getData();
                    ArrayList<Album> datas = data.getList();
                    int increase = datas.size();
                    albums.addAll(datas);

                    // Only the new batch is passed, so the next page request carries just the
                    // types that appeared in this batch.
                    updateRecommendIds(datas);

                    RecommendTransInfo info = new RecommendTransInfo();
                    // Unlike the first load, null values are stored as they are rather than as
                    // empty strings.
                    info.setReturnParam(data.getReturnParam());
                    info.setTimestamp(data.getTimestamp());
                    setTransInfo(info);

                    if (listener != null) {
                        listener.onLoadMoreCardContent(true, originalSize, increase);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onLoadMoreCardContent(false, 0, 0);
                    Log.d(TAG, "LoadMoreRecommendContent fail:" + error.toString());
                }
            }
        });

    }

    public LinkedHashMap<String, RecentAppInfo> getRecentApps() {
        return recentApps;
    }

    /**
     * Reads class names from column 0 and package names from column 1 of the cursor, keeping the
     * cursor's order. Apps already known are reused; new ones get a label and icon resolved
     * through the package manager. It stops at 8 entries and returns the number kept. Rows that
     * cannot be resolved are skipped and not counted. The cursor is closed in every case.
     */
    public int loadRecentTaskInfo(Uri uri) {
        int recentSize = 0;
        final PackageManager pm = context.getPackageManager();
        LinkedHashMap<String, RecentAppInfo> tempApps = new LinkedHashMap<String, RecentAppInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int curIndex = 0;
                String tmpClsN;
                String tmpPkgN;
                try {
                    while (cursor.moveToNext()) {
                        tmpClsN = cursor.getString(0);
                        tmpPkgN = cursor.getString(1);
                        RecentAppInfo recentAppInfo = null;
                        // Entries are keyed by class name only, so a known class skips all package
                        // lookups and keeps its old title and icon.
                        if (recentApps.containsKey(tmpClsN) == false) {
                            recentAppInfo = new RecentAppInfo();
                            recentAppInfo.mPkN = tmpPkgN;
                            recentAppInfo.mClsN = tmpClsN;
                            String mainAction = Intent.ACTION_MAIN;
                            final Intent mainIntent = new Intent(mainAction, null);
                            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                            mainIntent.setClassName(tmpPkgN, tmpClsN);

                            List<ResolveInfo> tmpList = context
                                    .getPackageManager().queryIntentActivities(
                                            mainIntent, 0);
                            // Only the first activity matching the launcher intent is used. When
                            // none matches, the row is dropped without counting.
                            if (tmpList != null && tmpList.size() > 0) {
                                ResolveInfo tmpInfo = tmpList.get(0);
                                final ActivityInfo activityInfo = tmpInfo.activityInfo;
                                int labelRes = activityInfo.labelRes;
                                int icon = activityInfo.getIconResource();

                                try {
                                    // A context for the other package lets its labelRes and icon
                                    // resource ids resolve against that app's resources rather
                                    // than this one's.
                                    final Context otherContext = context
                                            .createPackageContext(tmpPkgN,
                                                    Context.CONTEXT_IGNORE_SECURITY
                                                            | Context.CONTEXT_INCLUDE_CODE);
                                    // A label resource id of 0 means the activity has none, so the
                                    // application label is used instead.
                                    if (labelRes > 0) {
                                        recentAppInfo.title = otherContext
                                                .getString(labelRes);
                                    } else {
                                        recentAppInfo.title = pm.getApplicationLabel(
                                                pm.getApplicationInfo(tmpPkgN,
                                                        PackageManager.GET_META_DATA))
                                                .toString();
                                    }
                                    recentAppInfo.mICon = otherContext
                                            .getResources().getDrawable(
                                                    icon);
                                    tempApps.put(tmpClsN, recentAppInfo);
                                    curIndex++;
                                } catch (Exception ex8) {
                                    ;
                                }
                            }
                        } else {
                            //put existed value here, for sorting
                            tempApps.put(tmpClsN, recentApps.get(tmpClsN));
                            curIndex++;
                        }

                        // Caps the list at 8 entries; remaining cursor rows are not read.
                        if (curIndex >= 8) {
                            break;
                        }
                    }

                    // Swapped in only after the loop ends, so apps no longer in the cursor drop
                    // out and the map follows the cursor's order.
                    recentApps = tempApps;
                    recentSize = curIndex;
                } catch (Exception e) {
                    // On a failure partway through, the old map stays in place but the partial
                    // count is still returned, so the count may not match getRecentApps.
                    recentSize = curIndex;
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recentSize;
    }

    /**
     * Fresh means less than 12 hours old. A cache time in the future gives a negative difference
     * and also counts as fresh.
     */
    private boolean isCacheFresh(long cacheTime) {
        long time = System.currentTimeMillis();
        if ((time - cacheTime) < 43200000L) {
            return true;
        }
        return false;
    }

    /**
     * Keyed by activity class name, in the order of the last successful cursor read.
     */
    private LinkedHashMap<String, RecentAppInfo> recentApps = new LinkedHashMap<String, RecentAppInfo>();

    /**
     * Reuses one Toast, so repeated messages replace the text shown instead of queuing new toasts.
     */
    public void showToast(int strId) {
        if (toast == null) {
            toast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(strId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * success is false with a null list when the fetch fails; the list holds visible modules only
     * when it comes from the server.
     */
    public interface OnLeftPageModulesListener {
        public void onModulesLoaded(boolean success, ArrayList<LeftPageModule> modules);
    }

    /**
     * success is true whenever content is available in memory, including content restored from
     * cache after a failed request.
     */
    public interface OnCardContentListener {
        public void onGetCardContent(boolean success);
    }

    /**
     * On success, originalSize is the album count before appending and increase is the number
     * appended; on failure both are 0.
     */
    public interface OnLoadMoreCardListener {
        public void onLoadMoreCardContent(boolean success, int originalSize, int increase);
    }

    public interface OnStockRefreshListener {
        public void onRefreshStockListener(boolean success);
    }

    public interface OnCardItemClickListener {
        public void onCardItemClickListener(BaseViewHolder holder);
    }

    public interface OnUserConfigListener {
        /**
         * config is null when called after saveUserConfig; read getUserConfig for the current
         * values.
         */
        public void onGetUserConfig(boolean success, UserConfig config);
    }


    /**
     * Receives the exact list passed to saveLeftPageModules, after its states have been applied.
     */
    public interface OnLeftPageModuleChangeListener {
        public void onLeftPageModuleChange(ArrayList<LeftPageModule> modules);
    }
}
