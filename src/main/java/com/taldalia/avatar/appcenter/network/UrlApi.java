/*
 * Builds server endpoint URLs by string concatenation of the host, an optional app-store prefix
 * and a route path. Most getters return host + "/client/appStore" + route. The user behaviour URL
 * and the constants from CHECK_TOKEN to GET_ZENBI skip the prefix. Every value is fixed once the
 * class is initialized, because HOST_NAME reads ApiConfig.host only at that point, so a later host
 * change is not seen here.
 */
package com.taldalia.avatar.appcenter.network;

public class UrlApi {

    /**
     * Every URL below starts from this host (the app's one server setting), joined with no separator.
     */
    private static final String HOST_NAME = com.taldalia.avatar.utils.ApiConfig.host;

	/**
	 * These are route paths only. Each begins with a slash and is appended after APP_STORE; for
	 * example, CLOUD_APP gives host + "/client/appStore/webapp/cate/getByName".
	 */
	private static final String CLOUD_APP = "/webapp/cate/getByName";
	private static final String CLOUD_TYPE = "/webapp/cate/getAll";
    private static final String GATE_APP = "/cate/getByName";
    private static final String GATE_TYPE = "/cate/getAll";
    private static final String APP_DETAIL = "/get";
	private static final String RANK_TYPE = "/rank/getAll";
	private static final String RANK_APP_GAME = "/rank/getByAlias";
    private static final String RANK_APP = "/rank/get";
    private static final String GET_ALL = "/module/getAll";
    private static final String GET_ALIAS = "/module/getByAlias";
    private static final String APP_STORE = "/client/appStore";
    private static final String GAME_HOT = "/module/getAllWithApps";
    private static final String UPDATE = "/checkUpdate";
    private static final String SEARCH_HOT = "/getHotWords";
    private static final String SEARCH_RELATE = "/searchForRelat";
    private static final String SEARCH_ASSO = "/associateWord";
    private static final String SEARCH_RECOMMEND = "/hotSearch";
    private static final String SEARCH_RESULT= "/search";
    private static final String DOWNLOAD_AWARD= "/downloadAward/get";
    private static final String USER_BEHAVIOUR = "/userBehavior";
    /**
     * Public raw paths, not full URLs: getUserRankingSearchUrl and getUserRankingMeUrl add the
     * host and the app-store prefix to them.
     */
    public static final String USER_RANKING_SEARCH = "/usrGrowth/rank/search";		//积分排行搜索页Url
    public static final String USER_RANKING_ME = "/usrGrowth/rank/me";					//积分排行我Url
    
    /**
     * Complete URLs, built once at class initialization and without the app-store prefix, unlike
     * the getter-built URLs below.
     */
    public static final String CHECK_TOKEN = HOST_NAME + "/avatarUser/check";
	public static final String GET_USE_ORBIT_TOTAL = HOST_NAME + "//client/useOrbit/getUseOrbitTotal";
	public static final String GET_USE_ORBIT_DETAIL = HOST_NAME + "//client/useOrbit/getUseOrbitList";
	public static final String GET_ZENBI = HOST_NAME + "/avatarUser";

	/**
	 * Example: with host H, this returns H + "/client/appStore/module/getAll".
	 */
	public static String getAllModelUrl(){
    	return HOST_NAME + APP_STORE + GET_ALL;
    }
    
    public static String getByAliasUrl(){
    	return HOST_NAME + APP_STORE + GET_ALIAS;
    }
    
    public static String getCateTypeUrl(){
    	return HOST_NAME + APP_STORE + GATE_TYPE;
    }
    
    public static String getCateAppUrl(){
    	return HOST_NAME + APP_STORE + GATE_APP;
    }
    
    public static String getGameHotUrl(){
    	return HOST_NAME + APP_STORE + GAME_HOT;
    }
    
    public static String getRankingTabUrl(){
    	return HOST_NAME + APP_STORE + RANK_TYPE;
    }
    
	public static String getRankingAppUrl() {
		return HOST_NAME + APP_STORE+ RANK_APP;
	}
    
    public static String getRankingGameAppUrl(){
    	return HOST_NAME + APP_STORE + RANK_APP_GAME;
    }

    public static String getCloudTypeUrl(){
    	return HOST_NAME + APP_STORE + CLOUD_TYPE;
    }
    
    public static String getCloudAppUrl(){
    	return HOST_NAME + APP_STORE + CLOUD_APP;
    }
    
    public static String getAppUpdateUrl(){
    	return HOST_NAME + APP_STORE + UPDATE;
    }
    
    public static String getAppDetailUrl(){
    	return HOST_NAME + APP_STORE + APP_DETAIL;
    }

    public static String getSearchRecommendUrl() {
    	return HOST_NAME + APP_STORE + SEARCH_RECOMMEND;
    }
    
    public static String getSearchResultUrl() {
    	return HOST_NAME + APP_STORE + SEARCH_RESULT;
    }
    
    public static String getSearchRelateUrl(){
    	return HOST_NAME + APP_STORE + SEARCH_RELATE;
    }
    
    public static String getAssoWordUrl(){
    	return HOST_NAME + APP_STORE + SEARCH_ASSO;
    }
    
    public static String getHotWordUrl(){
    	return HOST_NAME + APP_STORE + SEARCH_HOT;
    }
    
    public static String getDownloadAwardUrl(){
    	return HOST_NAME + APP_STORE + DOWNLOAD_AWARD;
    }

    /**
     * Has no app-store prefix, so it returns host + "/userBehavior".
     */
    public static String sendUserBehaviourUrl(){
    	return HOST_NAME + USER_BEHAVIOUR;
    }

    /**
     * Returns the prebuilt constant, so it reflects the host as read when the class was loaded.
     */
    public static String getAppUseTotalUrl(){
		return GET_USE_ORBIT_TOTAL;
	}

	public static String getAppUseDetailUrl(){
		return GET_USE_ORBIT_DETAIL;
	}

    /**
     * Gives host + "/client/appStore/usrGrowth/rank/search"; the me URL below follows the same
     * pattern with "/rank/me".
     */
    public static String getUserRankingSearchUrl(){
        return HOST_NAME + APP_STORE + USER_RANKING_SEARCH;
    }

    public static String getUserRankingMeUrl(){
        return HOST_NAME + APP_STORE + USER_RANKING_ME;
    }
}
