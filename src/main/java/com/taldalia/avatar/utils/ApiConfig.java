/*
 * Static configuration for the client's HTTP calls: base addresses, the retry limit, client info,
 * content types, and path constants grouped in nested classes by feature. host, backupHost,
 * maxRetry and channel are public non-final statics that any code can change at runtime. getHost
 * and outsideHost read host on every call, so such a change takes effect at once.
 */
package com.taldalia.avatar.utils;

public class ApiConfig {
    /**
     * apiUrl and siteUrl hold the same value, which differs from defaultHost; getHost returns
     * host, not either of these.
     */
    public static final String apiUrl = "https://launcher.example";
    public static final String appTag = "avatarLauncher";
    /**
     * Not final, so the retry limit can be changed at runtime.
     */
    public static int maxRetry = 6;
    /**
     * Computed once, when the class is initialized, by calling NetworkUtils.getClientInfo; later
     * changes in what that method would return are not picked up.
     */
    public static final String clientInfo = base.utils.NetworkUtils.getClientInfo();
    /**
     * Empty by default and returned unchanged by getBackupHost.
     */
    public static String backupHost = "";
    /** The app's server, the address the code names; the default of host. */
    public static final String defaultHost = "https://api.example";
    /**
     * The server address, the one setting of it: the system property avatar.api.host if set (the
     * host start and the tests point it at the stand-in server), else defaultHost.
     */
    public static String host = System.getProperty("avatar.api.host", defaultHost);
    public static final String siteUrl = "https://launcher.example";
    public static final String suggestUrl = "http://api.sugg.sogou.com";
    public static final String tsUrl = "http://ts.mobile.sogou.com";
    public static final String wapUrl = "http://wap.sogou.com";
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static String channel;
    /**
     * Empty, like the basePrefix constants in the nested classes, so prefixing a path with any of
     * them leaves the path unchanged.
     */
    public static final String apiPrefix = "";
    public static final String sitePrefix = "";
    /**
     * The form type carries an explicit UTF-8 charset; the multipart type carries no charset or
     * boundary.
     */
    public static final String contentTypeForm = "application/x-www-form-urlencoded; charset=UTF-8";
    public static final String contentTypeMultipart = "multipart/form-data";

    /** An outside host the code names (the Sogou search hosts): itself, or host when it is set. */
    public static String outsideHost(String named) {
        // Compared with equals, so setting host back to a string equal to defaultHost restores the
        // named hosts. Any other value replaces every named host alike.
        return host.equals(defaultHost) ? named : host;
    }

    /**
     * Reads the field on each call, so assignments to host made after startup are seen here.
     */
    public static String getHost() {
        return host;
    }

    public static String getBackupHost() {
        return backupHost;
    }

    public static class ClientConfigPaths {
        public static final String clientCnf = "/client/cnf";
        public static final String clientCnfGet = "/client/cnf/get";
    }

    /**
     * Each nested class below only groups string constants for one feature area and has no
     * methods. The non-empty values are path suffixes beginning with a slash.
     */
    public static class ClientPaths {
        public static final String client = "/client";
        public static final String clientStats = "/client/stats";
    }

    /**
     * Account paths under /client/user, plus the v2 auth check and the /client/eval paths, which
     * sit outside /client/user even though they are grouped here.
     */
    public static class UserPaths {
        public static final String clientUser = "/client/user";
        public static final String clientUserSms = "/client/user/sms";
        public static final String clientUserLogin = "/client/user/login";
        public static final String clientUserLogout = "/client/user/logout";
        public static final String clientUserReg = "/client/user/reg";
        public static final String clientUserHeadImg = "/client/user/headImg";
        public static final String clientUserDetail = "/client/user/detail";
        public static final String clientUserUpdate = "/client/user/update";
        public static final String clientUserResetPassword = "/client/user/resetPassword";
        public static final String clientUserAuthChk = "/client/user/auth/chk";
        public static final String clientUserUpdatePassword = "/client/user/updatePassword";
        public static final String clientV2UserAuthChk = "/client/v2/user/auth/chk";


        public static final String clientEvalDetail = "/client/eval/detail";
        public static final String clientEvalUpImg = "/client/eval/upImg";
        public static final String clientEvalSave = "/client/eval/save";
    }

    public static class ScUserPaths {
        public static final String basePrefix = "";
        public static final String scApiUser = "/sc/api/user";
        public static final String emptyPath = "";
    }

    public static class VerifyCodePaths {
        public static final String scApiVerifyCode = "/sc/api/verifycode";
    }

    public static class AlbumSubscribePaths {
        public static final String albumSubscribe = "/albumSubscribe";
        public static final String albumSubscribeSave = "/albumSubscribe/save";
    }

    public static class AlbumPaths {
        public static final String album = "/album";
        public static final String albumUpdate = "/album/update";
        public static final String albumDelete = "/album/delete";
        public static final String albumItems = "/album/items";
        public static final String albumItemsDelete = "/album/items/delete";
        public static final String albumFlow = "/album/flow";
        public static final String albumSubject = "/album/subject";
        public static final String albumList = "/album/list";
        public static final String albumListDelete = "/album/list/delete";
        public static final String albumCardList = "/album/card/list";
        public static final String albumCard = "/album/card";
        public static final String categoryListAlbumItem = "/category/list/album/item";
    }

    public static class StockPaths {
        public static final String stock = "/stock";
        public static final String stockMore = "/stock/more";
    }

    public static class SharePaths {
        public static final String share = "/share";
        public static final String shareMy = "/share/my";
        public static final String shareFlow = "/share/flow";
        public static final String shareFriend = "/share/friend";
        public static final String shareList = "/share/list";
        public static final String shareDelete = "/share/delete";
    }

    /**
     * These paths mix one tree with /category/list/news and the newsSubscribe pair, so they do not
     * share a single root.
     */
    public static class NewsPaths {
        public static final String tencentNews = "/tencentNews";
        public static final String tencentNewsList = "/tencentNews/list";
        public static final String tencentNewsAlbumList = "/tencentNews/album/list";
        public static final String tencentNewsListLbs = "/tencentNews/list/lbs";
        public static final String tencentNewsItems = "/tencentNews/items";
        public static final String categoryListNews = "/category/list/news";
        public static final String tencentNewsCategory = "/tencentNews/category";
        public static final String tencentNewsHot = "/tencentNews/hot";
        public static final String tencentNewsByCategory = "/tencentNews/newsByCategory";
        public static final String tencentNewsBanner = "/tencentNews/banner";
        public static final String newsSubscribe = "/newsSubscribe";
        public static final String newsSubscribeSave = "/newsSubscribe/save";
    }

    public static class FeedbackPaths {
        public static final String feedback = "/feedback";
        public static final String webFaq = "/web/faq.html";
    }

    /**
     * The search paths span several roots rather than one prefix, so the empty basePrefix does not
     * group them.
     */
    public static class SearchPaths {
        public static final String basePrefix = "";
        public static final String searchIndex = "/search/index";
        public static final String usersearchKeyword = "/avatar_origin/usersearch/keyword";
        public static final String ldapiSearch = "/ldapi/search";
        public static final String ldapiSearchHot = "/ldapi/search/hot";
        public static final String ldapiSearchApps = "/ldapi/search/apps";
        public static final String ldapiSearchRelevances = "/ldapi/search/relevances";
        public static final String webSl = "/web/sl";
    }

    public static class LifePaths {
        public static final String lifeApp = "/lifeApp";
        public static final String lifeAppGetDays = "/lifeApp/getDays";
        public static final String lifeAppDianping = "/lifeApp/dianping";
        public static final String lifeAppTuangou = "/lifeApp/tuangou";
    }

    public static class UploadPaths {
        public static final String upload = "/upload";
        public static final String uploadImage = "/upload/image";
    }

    public static class CorticaPaths {
        public static final String cortica = "/cortica";
        public static final String corticaImage = "/cortica/image";
    }

    public static class PushPaths {
        public static final String pushMessage = "/pushMessage";
    }

    public static class GuidePaths {
        public static final String basePrefix = "";
        public static final String guide = "/guide";
        public static final String guideId = "/guide/id";
        public static final String guideComment = "/guideComment";
        public static final String guideDatetime = "/guide/datetime";
        public static final String guideBanner = "/guideBanner";
        public static final String guideItem = "/guideItem";
        public static final String guideSubItem = "/guideSubItem";
        public static final String userQa = "/userQA";
        public static final String userQaSave = "/userQA/save";
        public static final String guideMessage = "/guide/message";
        public static final String deviceTypeUserGuide = "/deviceTypeUserGuide";
        public static final String userGuidePic = "/userGuidePic";
        public static final String deviceTypeRe = "/deviceTypeRe";
    }

    /**
     * The reward paths also span several roots; appMissionList is the only one under /client.
     */
    public static class RewardPaths {
        public static final String basePrefix = "";
        public static final String moneyPlus = "/moneyPlus";
        public static final String missionCenter = "/missionCenter";
        public static final String userProperty = "/userProperty";
        public static final String moneyPlusBanner = "/moneyPlus/banner";
        public static final String moneyPlusModule = "/moneyPlus/module";
        public static final String moneyPlusCards = "/moneyPlus/cards";
        public static final String moneyPlusBroadcasts = "/moneyPlus/broadcasts";
        public static final String appMissionList = "/client/appMission/getAppList";
        public static final String missionCenterBanner = "/missionCenter/banner";
        public static final String missionAll = "/missionCenter/missionAll";
        public static final String missionAvailable = "/missionCenter/missionAvailable";
        public static final String missionDetailCenter = "/missionCenter/missionDetail";
        public static final String userPropertyRank = "/userProperty/rank";
        public static final String userPropertyFigure = "/userProperty/figure";
        public static final String userPropertyRecord = "/userProperty/record";
        public static final String userPropertyDuibaRecord = "/userProperty/duibaRecord";

        public static final String mission = "/mission";
        public static final String checkIn = "/checkIn";
        public static final String missionDetail = "/missionDetail";
        public static final String missionDisplay = "/mission/display";

        public static final String shareInfo = "/shareInfo";
        public static final String shareInfoBanner = "/shareInfo/banner";
        public static final String shareInfoInfo = "/shareInfo/info";
        public static final String shareInfoUserShare = "/shareInfo/userShare";
        public static final String shareInfoGet = "/shareInfo/get";

    }

    /**
     * Every O2O path shares the /o2o root, with the subscribe and history operations under
     * /o2o/module.
     */
    public static class O2oPaths {
        public static final String basePrefix = "";
        public static final String categorySearch = "/o2o/category/search";
        public static final String categoryGet = "/o2o/category/get";
        public static final String subscribeSave = "/o2o/module/subscribe/save";
        public static final String subscribeGet = "/o2o/module/subscribe/get";
        public static final String historySave = "/o2o/module/history/save";
        public static final String historySearch = "/o2o/module/history/search";
        public static final String historyClean = "/o2o/module/history/clean";
        public static final String redirect = "/o2o/redirect";
    }

    public static class RadioPaths {
        public static final String chinaRadioChannel = "/chinaRadio/channel";
    }

    /**
     * Package-private, unlike the other groups, so only code in this package can reach these
     * message paths.
     */
    static class MsgPaths {
        static final String message = "/msg";
        static final String messageGet = "/msg/get";
        static final String messageReadRecord = "/msg/read/record";
    }
}
