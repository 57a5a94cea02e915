/*
 * Fetches app-store data (hot page, navigation, categories, rankings, search, details, updates,
 * awards, usage and user rankings) and converts the JSON replies into model objects. Most public
 * methods start an AsyncTask whose background step calls a private getter. That step then blocks
 * on the CountDownLatch in a GetDataResult until a response or error callback counts it down, and
 * onPostExecute reports to a DataGetListener. Most getters first try a CacheManager entry younger
 * than AppGlobals.sixHoursMillis and store successful network replies under the same key. Paged
 * getters take the caller's current item count as the start offset.
 */
package com.taldalia.avatar.appcenter.network;

import android.content.Context;
import android.os.AsyncTask;

import base.common.download.d.BaseModel;
import base.utils.IpUtils;
import base.utils.StringUtils;
import base.utils.location.LocationManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.fragment.RankingFragment;
import com.taldalia.avatar.appcenter.jason.App4AppDetail;
import com.taldalia.avatar.appcenter.jason.App4AppStoreModule;
import com.taldalia.avatar.appcenter.jason.App4AppStoreRank;
import com.taldalia.avatar.appcenter.jason.AppCate4Show;
import com.taldalia.avatar.appcenter.jason.AppDownloadAwardRecord;
import com.taldalia.avatar.appcenter.jason.AppDownloadAwardRecord2Show;
import com.taldalia.avatar.appcenter.jason.AppForCheck;
import com.taldalia.avatar.appcenter.jason.AppHotWordM;
import com.taldalia.avatar.appcenter.jason.AppSearch;
import com.taldalia.avatar.appcenter.jason.AppSearchGet;
import com.taldalia.avatar.appcenter.jason.AppStoreGameCenter;
import com.taldalia.avatar.appcenter.jason.AppStoreGetByAliasRes;
import com.taldalia.avatar.appcenter.jason.AppStoreModule4GameCenter;
import com.taldalia.avatar.appcenter.jason.AppStoreModule4Show;
import com.taldalia.avatar.appcenter.jason.AppStoreRank4Show;
import com.taldalia.avatar.appcenter.jason.AppStoreRankGetById;
import com.taldalia.avatar.appcenter.jason.AppStoreUsrGrowthRank4;
import com.taldalia.avatar.appcenter.jason.AppStoreUsrGrowthRank4Activity;
import com.taldalia.avatar.appcenter.jason.AppStoreUsrGrowthRank4ActivityList;
import com.taldalia.avatar.appcenter.jason.AppStoreUsrGrowthRank4Install;
import com.taldalia.avatar.appcenter.jason.AppStoreUsrGrowthRank4InstallList;
import com.taldalia.avatar.appcenter.jason.AppUseOrbitDetail;
import com.taldalia.avatar.appcenter.jason.AppUseOrbitDetailApp;
import com.taldalia.avatar.appcenter.jason.AppUseOrbitTotal;
import com.taldalia.avatar.appcenter.jason.BaseApp;
import com.taldalia.avatar.appcenter.jason.WebApp4Show;
import com.taldalia.avatar.appcenter.jason.WebApp4ShowRes;
import com.taldalia.avatar.appcenter.jason.WebAppCate4Show;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppDetailData;
import com.taldalia.avatar.appcenter.model.AppHotData;
import com.taldalia.avatar.appcenter.model.AppNetInfo;
import com.taldalia.avatar.appcenter.model.AppUpdateInfo;
import com.taldalia.avatar.appcenter.model.BannerData;
import com.taldalia.avatar.appcenter.model.BannerListData;
import com.taldalia.avatar.appcenter.model.CloudAppData;
import com.taldalia.avatar.appcenter.model.MasterRankData;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.PopAppData;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.model.TypeData;
import com.taldalia.avatar.appcenter.model.UseDetailData;
import com.taldalia.avatar.appcenter.model.UseDetailTotal;
import com.taldalia.avatar.appcenter.model.UseDetailTotalItem;
import com.taldalia.avatar.cache.CacheManager;
import com.taldalia.avatar.models.Cache;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataServer {
	/**
	 * Page size sent as "limit" by the paged requests. A reply with fewer items than this sets
	 * dataOver, which the wrappers turn into onGetDataOver.
	 */
	private static final int GET_LIMIT_COUNT = 20;
	/**
	 * Text form of GET_LIMIT_COUNT used in the parameter maps; the two values have to change
	 * together.
	 */
	private static final String GET_LIMIT_COUNT_STR = "20";
	/** 子界面<=>请求图片资源  */
	public static final int[] mNavDefaultImg = { R.drawable.tj_game, R.drawable.tj_zhuangji, R.drawable.tj_zhuanji,
			R.drawable.tj_cloud };
	/**
	 * Holds four names, the same count as mNavDefaultImg. convert2NavData switches on module
	 * titles equal to entries 0, 3 and 1 of this array.
	 */
	public static final String[] mNavDefaultName = { "游戏中心", "有奖下载", "专题推荐", "云应用" };

	/**
	 * Alias for which getComplexMiniPageData calls getGameHotData instead of the generic alias
	 * request in getAppData.
	 */
	private static final String GAME_HOT_ALIS = "game_hot";

	/**
	 * The prefetch task started by getHotPageDataPre, or null once its onPostExecute has run.
	 * While it is set and not finished, a second prefetch is refused.
	 */
	private static AsyncTask mGetHotPageDataTask;
	/**
	 * Static banner, app and nav lists filled by getHotPageDataReal. getHotPageDataAf and
	 * getHotPageDataAgain both copy them out and clear them after a successful hand-over, so they
	 * hold data only between a load and its collection.
	 */
	private static ArrayList<BannerData> mBannerDataList = new ArrayList<>();
	private static ArrayList<BaseModel> mAppDataList = new ArrayList<>();
	private static ArrayList<SubPageData> mNavDataList = new ArrayList<>();
	/**
	 * Created by getHotPageDataPre with a count of one and counted down when that prefetch
	 * completes; getHotPageDataAf waits on it. It stays null until the first prefetch, and then
	 * getHotPageDataAf does not wait at all.
	 */
	private static CountDownLatch mWaitHotPageSignal;
	/**
	 * Six chart colours: indexes 0 to 4 go to the first five usage categories and index 5 to the
	 * remainder item in convertUseTotalInfoData.
	 */
	private static int[] ColorUseTotal = { R.color.ColorUseSocial, R.color.ColorUseVideo, R.color.ColorUseGame,
			R.color.ColorUseShopping, R.color.ColorUseRead, R.color.ColorUseOther };

	/**
	 * Hands the prefetched hot page data to the caller's lists. The background step only waits for
	 * the prefetch latch, so the static lists are read after getHotPageDataPre has finished. The
	 * caller's lists are appended to, not cleared first.
	 */
	public static void getHotPageDataAf(final ArrayList<BannerData> tmpBannerData, final ArrayList<BaseModel> tmpAppData,
			final ArrayList<SubPageData> tmpNavData, final DataGetListener dataReadyListener) {
		// Started on the thread pool executor rather than the serial default, so a task blocked on
		// its latch does not hold up other AsyncTasks; every task in this class is started the
		// same way.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageDataAf doInBackground >>");
				try {
					// A null latch means no prefetch was ever started, so the lists are checked at
					// once and an error is the likely outcome.
					if (mWaitHotPageSignal != null) {
						mWaitHotPageSignal.await();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			// onPostExecute runs on the main thread, so the listener is called there and the lists
			// are touched from one thread at this point.
			@Override
			protected void onPostExecute(Void aVoid) {
				// Apps are not required here; empty banners or empty nav alone give an error. On
				// error the static lists are left as they are.
				if (mBannerDataList.size() == 0 || mNavDataList.size() == 0) {
					LogL.d("DataServer getHotPageDataAf listener.onGetDataError(\"\"); >>");
					dataReadyListener.onGetDataError("");
				} else {
					tmpBannerData.addAll(mBannerDataList);
					tmpNavData.addAll(mNavDataList);
					tmpAppData.addAll(mAppDataList);
					LogL.d("DataServer getHotPageDataAf listener.onGetDataSuccess(); >>");
					dataReadyListener.onGetDataSuccess();
					// Cleared only after the listener has run, so the next hand-over starts from
					// an empty prefetch.
					mBannerDataList.clear();
					mNavDataList.clear();
					mAppDataList.clear();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reloads all three hot page parts. The caller's lists are replaced only when banners and nav
	 * both arrived, so a failed reload leaves them unchanged.
	 */
	public static void getHotPageDataAgain(final Context context, final ArrayList<BannerData> bannerData,
			final ArrayList<BaseModel> appData, final ArrayList<SubPageData> navData,
			final DataGetListener mReadyListener) {
		final GetDataResult dataResult = new GetDataResult();
		// Count of three: one each for the nav, banner and app requests that getHotPageDataReal
		// issues on this shared result.
		dataResult.signal = new CountDownLatch(3);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageDataAgain doInBackground >>");
				// Cleared first because getBannerData and getAppData take their start offset from
				// the size and contents of these lists. Leftover items would make the server skip
				// entries.
				mBannerDataList.clear();
				mNavDataList.clear();
				mAppDataList.clear();

				// Requests answered from the cache count the latch down before this call returns.
				// A latch already at zero makes await return at once.
				getHotPageDataReal(context, dataResult);
				try {
					dataResult.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Same rule as getHotPageDataAf: banners and nav must both be present, and apps
				// may be missing.
				if (mBannerDataList.size() == 0 || mNavDataList.size() == 0) {
					mReadyListener.onGetDataError("");
				} else {

					bannerData.clear();
					bannerData.addAll(mBannerDataList);
					navData.clear();
					navData.addAll(mNavDataList);
					appData.clear();
					appData.addAll(mAppDataList);

					mReadyListener.onGetDataSuccess();

					mBannerDataList.clear();
					mNavDataList.clear();
					mAppDataList.clear();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads up to five banners into the caller's list, starting after those already in it. Success
	 * means the list is non-empty afterwards, so earlier banners alone also count as success.
	 */
	public static void getHotPageBannerReal(final Context context, final ArrayList<BannerData> bannerData,
			final DataGetListener mReadyListener) {
		final GetDataResult tmpDataResult = new GetDataResult();
		tmpDataResult.signal = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageBannerReal doInBackground >>");
				getBannerData(context, bannerData, tmpDataResult);
				try {
					tmpDataResult.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// The list itself is checked rather than the result flags.
				if (bannerData.size() == 0) {
					mReadyListener.onGetDataError("banner size 0");
				} else {
					mReadyListener.onGetDataSuccess();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the navigation modules straight into the caller's list; an empty list afterwards is
	 * reported as an error.
	 */
	public static void getHotPageNavReal(final Context context, final ArrayList<SubPageData> tmpNavData,
			final DataGetListener mReadyListener) {
		final GetDataResult tmpDataResult = new GetDataResult();
		tmpDataResult.signal = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageNavReal doInBackground >>");
				getNavData(context, tmpNavData, tmpDataResult);
				try {
					tmpDataResult.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (tmpNavData.size() == 0) {
					mReadyListener.onGetDataError("nav size 0");
				} else {
					mReadyListener.onGetDataSuccess();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the first page of "hot" apps behind a TypeData header appended to appData before the
	 * request. getAppData does not count TypeData, so the header does not shift the start offset.
	 */
	public static void getHotPageAppReal(final Context context, final ArrayList<BaseModel> appData,
			final DataGetListener mReadyListener) {
		final GetDataResult tmpDataResult = new GetDataResult();
		tmpDataResult.signal = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageAppReal doInBackground >>");
				TypeData tmpHotType = new TypeData();
				tmpHotType.mTypeName = "热门推荐";
				appData.add(tmpHotType);
				getAppData(context, "hot", null, appData, tmpDataResult);
				try {
					tmpDataResult.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Success is judged by appData holding more than the header, so items already in it
				// count as success.
				if (appData.size() <= 1) {
					mReadyListener.onGetDataError("app size 0");
				} else {
					mReadyListener.onGetDataSuccess();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Issues the nav, banner and app requests into the static lists, all counting down the same
	 * dataResult. Each may finish at once from the cache or later from the network, so the caller
	 * must await a latch with a count of three.
	 */
	private static void getHotPageDataReal(Context context, GetDataResult dataResult) {
		// hot page freshed data
		LogL.d("DataServer getHotPageDataReal doInBackground >>");
		getNavData(context, mNavDataList, dataResult);

		getBannerData(context, mBannerDataList, dataResult);

		// The header goes in before the request so the apps land after it. Being a TypeData, it
		// adds nothing to the start offset that getAppData computes.
		TypeData hotType = new TypeData();
		hotType.mTypeName = "热门推荐";
		mAppDataList.add(hotType);

		getAppData(context, "hot", null, mAppDataList, dataResult);
	}

	/**
	 * Starts the hot page prefetch unless one is already running. mWaitHotPageSignal is opened
	 * before the task starts, so a getHotPageDataAf call made right after this waits for the
	 * prefetch instead of reading empty lists.
	 */
	public static void getHotPageDataPre(final Context context) {
		LogL.d("DataServer getHotPageDataPre >>>>");
		// While a prefetch is running the existing latch is kept, so a waiting getHotPageDataAf is
		// still released when that prefetch ends.
		if (null != mGetHotPageDataTask && mGetHotPageDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			LogL.d("DataServer getHotPageDataPre ERROR >>" + mGetHotPageDataTask);
			return;
		}

		// A fresh latch per prefetch; the previous one has already been counted down to zero.
		mWaitHotPageSignal = new CountDownLatch(1);
		final GetDataResult dataResult = new GetDataResult();
		// Three counts, matching the three requests in getHotPageDataReal.
		dataResult.signal = new CountDownLatch(3);

		mGetHotPageDataTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				getHotPageDataReal(context, dataResult);
				try {
					dataResult.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs after all three requests have counted down. Clearing the task first lets
				// the next call start a new prefetch, and the countdown then releases
				// getHotPageDataAf.
				mGetHotPageDataTask = null;
				mWaitHotPageSignal.countDown();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Loads the next page of "hot" apps after those already in newAppData. The request appends to
	 * a copy, and the caller's list is replaced from that copy only on success, so a failed page
	 * leaves the caller's list untouched.
	 */
	public static void getHotPageAppData(final Context context, final ArrayList<BaseModel> newAppData,
			final DataGetListener mReadyListener) {
		final GetDataResult dataResult = new GetDataResult();
		final ArrayList<BaseModel> activeBaseModels = new ArrayList<>();
		// The copy holds the existing items so getAppData derives the start offset from them.
		activeBaseModels.addAll(newAppData);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageAppData doInBackground >>");
				dataResult.signal = new CountDownLatch(1);
				getAppData(context, "hot", null, activeBaseModels, dataResult);
				try {
					dataResult.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// success and error come from the single alias request issued above.
				if (dataResult.success) {
					newAppData.clear();
					newAppData.addAll(activeBaseModels);
					mReadyListener.onGetDataSuccess();
					// onGetDataOver follows onGetDataSuccess when the page held fewer than
					// GET_LIMIT_COUNT items.
					if (dataResult.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(dataResult.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads one page of categories for the page's tag. Items are appended straight to subPage, and
	 * the next call starts after the categories already there.
	 */
	public static void getCateType(final Context context, final MiniPageData superPage,
			final ArrayList<SubPageData> subPage, final DataGetListener dataReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getCateType doInBackground >>");
				result.signal = new CountDownLatch(1);
				// The tag comes from the parent mini page and is also part of the cache key.
				getTypeData(context, superPage.mTag, subPage, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					dataReadyListener.onGetDataSuccess();
				} else {
					dataReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the next page for a mini page, choosing the request by card type: 0 and 1 use the
	 * alias request with the page's tag, 2 the cloud app request by page name, and any other type
	 * the category app request. Results go into a copy that replaces appData only on success.
	 */
	public static void getSingleMiniPageData(final Context context, final MiniPageData miniPageData,
			final ArrayList<BaseModel> appData, final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();
			final ArrayList<BaseModel> tempDataList = new ArrayList<>();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getSingleMiniPageData doInBackground >>");
				result.signal = new CountDownLatch(1);
				// Copying the current items lets each getter compute its start offset from what is
				// already shown.
				tempDataList.addAll(appData);
				if (miniPageData.mCardType == 0 || miniPageData.mCardType == 1) {
					getAppData(context, miniPageData.mAlias, miniPageData.mTag, tempDataList, result);
				} else if (miniPageData.mCardType == 2) {
					getCloudAppData(context, miniPageData.mPageName, tempDataList, result);
				} else {
					// convert2TypeData gives each category a catch-all first entry that carries
					// the parent's name in mSuperName. For that entry the parent name is sent, so
					// the request covers the whole parent category.
					String cate_name = miniPageData.mPageName;
					if (cate_name.equals("全部")) {
						cate_name = miniPageData.mSuperName;
					}
					getTypeAppData(context, cate_name, miniPageData.mTag, tempDataList, result);
				}
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					appData.clear();
					appData.addAll(tempDataList);
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Like getSingleMiniPageData but for alias pages only. The game hot alias goes through
	 * getGameHotData, and every other alias goes through getAppData with the page's alias and tag.
	 */
	public static void getComplexMiniPageData(final Context context, final MiniPageData miniPageData,
			final ArrayList<BaseModel> appData, final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();
			ArrayList<BaseModel> tmpDataList = new ArrayList<>();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getComplexMiniPageData doInBackground >>");
				result.signal = new CountDownLatch(1);
				tmpDataList.addAll(appData);
				// The alias is compared with equals, so a null mAlias would throw here.
				if (miniPageData.mAlias.equals(GAME_HOT_ALIS)) {
					getGameHotData(context, tmpDataList, result);
				} else {
					getAppData(context, miniPageData.mAlias, miniPageData.mTag, tmpDataList, result);
				}
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					appData.clear();
					appData.addAll(tmpDataList);

					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Public entry that runs the private overload of the same name on a worker thread and reports
	 * through the listener. Tabs are appended to appStoreRank4List with no copy.
	 */
	public static void getRankingTabData(final Context context, final ArrayList<AppStoreRank4Show> appStoreRank4List,
			final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getRankingTabData doInBackground >>");
				result.signal = new CountDownLatch(1);
				// Resolves to the private overload, which takes a GetDataResult instead of a
				// listener.
				getRankingTabData(context, appStoreRank4List, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the next page of a ranking tab into appRankData. Card type 4 uses the "gameRank"
	 * alias; any other tab sends its page id as text, which convert2RankAppData parses back into a
	 * slot of mRanking.
	 */
	public static void getRankData(final Context context, final MiniPageData rankTab,
			final ArrayList<BaseModel> appRankData, final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getRankData doInBackground >>");
				result.signal = new CountDownLatch(1);
				// Example: a tab with mCardType 2 and mPageID 3 sends "3", and its ranks go to
				// mRanking[3].
				String alias = rankTab.mCardType == 4 ? "gameRank" : rankTab
						.mPageID + "";
				getRankingAppData(context, alias, appRankData, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Unlike the mini page loaders, the converter appends to appRankData directly with
				// no copy; the error paths add nothing.
				if (result.success) {
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Turns a game center reply into banner and app rows through convert2GameHotData. result may
	 * be null; then only the list is filled and no latch is counted down.
	 */
	private static void proGameHotDataRes(Context context, JSONObject response, ArrayList<BaseModel> appData,
			GetDataResult result) {

		final ApiResponse<AppStoreGameCenter> res = new ApiResponse<>(response, new TypeToken<AppStoreGameCenter>() {
		});
		if (res.getOk()) {
			AppStoreGameCenter appStoreGameCenter = res.getData();
			// A missing reply body or missing module list is reported with the shared empty-data
			// message.
			if (appStoreGameCenter == null || appStoreGameCenter.list == null || appStoreGameCenter.list.size() < 0) {
				if (result != null) {
					result.error = context.getString(R.string.GetDataEmpty);
				}

			} else {
				DataServer.convert2GameHotData(appStoreGameCenter.list, appData);
				if (result != null) {
					result.success = true;
					// dataOver compares the number of modules returned, not the number of apps
					// inside them.
					if (appStoreGameCenter.list.size() < GET_LIMIT_COUNT) {
						result.dataOver = true;
					}
				}

			}
		} else {
			if (result != null) {
				result.error = res.getMsg();
			}
		}
		if (result != null) {
			result.signal.countDown();
		}
	}

	/**
	 * Requests one page of the game center. The offset is the number of plain AppData entries
	 * already in appData; banner rows, hot-picture rows and headers are not counted.
	 */
	private static void getGameHotData(final Context context, final ArrayList<BaseModel> appData,
			final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";
		int appCount = 0;
		// Example: [BannerListData, TypeData, AppData, AppData, AppHotData] gives start 2.
		for (BaseModel baseModel : appData) {
			if (baseModel instanceof AppData) {
				appCount++;
			}
		}

		String getGameHotUrl = UrlApi.getGameHotUrl();
		LogL.d("DataServer getGameHotData getGameHotUrl>>" + getGameHotUrl);
		final Map<String, String> params = new HashMap<>();
		params.put("tag", "game");
		params.put("moduleTag", "game");
		params.put("start", String.valueOf(appCount));
		params.put("limit", GET_LIMIT_COUNT_STR);

		// The parameter map's text form is the cache key, so each start offset is cached as its
		// own entry.
		JSONObject gameHotData = getJasonCache(getGameHotUrl, params.toString());
		if (gameHotData != null) {
			LogL.d("DataServer getGameHotData getJasonCache>>" + gameHotData);
			proGameHotDataRes(context, gameHotData, appData, dataResult);
			return;
		}
		NetworkUtils.postParams(context, getGameHotUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getGameHotData onResponse>>" + response);
				proGameHotDataRes(context, response, appData, dataResult);
				if (dataResult.success) {
					// Only successful replies are cached, so an error reply is requested again
					// next time.
					CacheManager.putCache(getGameHotUrl, params.toString(), response.toString(),
							System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getAppData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getAppData");
	}

	/**
	 * Parses the module list and converts it into SubPageData cards. A reply with no data is
	 * reported with the empty-data message.
	 */
	private static void proNavDataRes(Context context, JSONObject response, ArrayList<SubPageData> navData,
			GetDataResult tmpDataResult) {
		final ApiResponse<ArrayList<AppStoreModule4Show>> res = new ApiResponse<>(response,
				new TypeToken<ArrayList<AppStoreModule4Show>>() {
				});
		if (res.getOk()) {
			ArrayList<AppStoreModule4Show> appStoreModuleResXque = res.getData();
			if (appStoreModuleResXque != null) {
				DataServer.convert2NavData(context, appStoreModuleResXque, navData);
				tmpDataResult.success = true;
			} else {
				tmpDataResult.error = context.getString(R.string.GetDataEmpty);
			}
		} else {
			tmpDataResult.error = res.getMsg();
		}
		tmpDataResult.signal.countDown();
	}

	/**
	 * Loads every navigation module in one GET. It has no start offset, and its cache key is the
	 * fixed text "getNavData".
	 */
	private static void getNavData(final Context context, final ArrayList<SubPageData> navData,
			final GetDataResult tmpDataResult) {
		tmpDataResult.success = false;
		tmpDataResult.error = null;
		String getAllModelUrl = UrlApi.getAllModelUrl();
		LogL.d("DataServer mGetHotPageDataTask getNavData >>" + getAllModelUrl);

		JSONObject navJsonData = getJasonCache(getAllModelUrl, "getNavData");
		if (navJsonData != null) {
			LogL.d("DataServer getNavData FROM Cache>>" + navJsonData);
			proNavDataRes(context, navJsonData, navData, tmpDataResult);
			return;
		}

		NetworkUtils.getRequest(context, getAllModelUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getNavData onResponse>>" + response);
				proNavDataRes(context, response, navData, tmpDataResult);
				if (tmpDataResult.success) {
					// Stored under the same fixed key that the cache lookup above uses.
					CacheManager.putCache(getAllModelUrl, "getNavData", response.toString(), System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer mGetHotPageDataTask getNavData VolleyError>>" + volleyError);
				tmpDataResult.error = getErrorMessage(volleyError);
				tmpDataResult.signal.countDown();
			}
		}, "getNavData");
	}

	/**
	 * Parses an alias reply and appends one BannerData per item to bannerData.
	 */
	private static void proBannerDataRes(Context context, JSONObject response, ArrayList<BannerData> bannerData,
			GetDataResult tmpDataResult) {
		final ApiResponse<AppStoreGetByAliasRes> res = new ApiResponse<>(response,
				new TypeToken<AppStoreGetByAliasRes>() {
				});
		if (res.getOk()) {
			AppStoreGetByAliasRes appStoreGetByAliasRes = res.getData();
			// A missing body or list is reported as empty; an empty list still counts as success.
			if (appStoreGetByAliasRes != null && appStoreGetByAliasRes.list != null) {
				DataServer.convert2BannerData(appStoreGetByAliasRes.list, bannerData);
				tmpDataResult.success = true;
			} else {
				tmpDataResult.error = context.getString(R.string.GetDataEmpty);
			}
		} else {
			tmpDataResult.error = res.getMsg();
		}
		tmpDataResult.signal.countDown();
	}

	/**
	 * Requests up to five banners through the alias request with alias "banner", starting after
	 * the banners already in bannerDataList.
	 */
	private static void getBannerData(final Context context, final ArrayList<BannerData> bannerDataList,
			final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";

		String getAllUrl = UrlApi.getByAliasUrl();
		LogL.d("DataServer mGetHotPageDataTask getBannerData getAllUrl>>" + getAllUrl);
		final Map<String, String> params = new HashMap<>();
		params.put("alias", "banner");
		// start 起始位置
		// limit 返回数量
		params.put("start", String.valueOf(bannerDataList.size()));
		params.put("limit", "5");

		// The parameters include the start offset, so each page of banners has its own cache
		// entry.
		JSONObject bannerJsonData = getJasonCache(getAllUrl, params.toString());
		if (bannerJsonData != null) {
			LogL.d("DataServer getBannerData getJasonCache>>" + bannerJsonData);
			proBannerDataRes(context, bannerJsonData, bannerDataList, dataResult);
			return;
		}
		NetworkUtils.postParams(context, getAllUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getBannerData onResponse>>" + response);
				proBannerDataRes(context, response, bannerDataList, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getAllUrl, params.toString(), response.toString(), System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getBannerData onErrorResponse>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getBannerData");

	}

	/**
	 * Parses an alias reply, from the cache or the network, into rows through convert2AppData.
	 * getAppData uses it on both paths.
	 */
	private static void proAppDataCache(Context context, JSONObject cacheAppData, ArrayList<BaseModel> appData,
			GetDataResult dataResult) {

		final ApiResponse<AppStoreGetByAliasRes> res = new ApiResponse<>(cacheAppData,
				new TypeToken<AppStoreGetByAliasRes>() {
				});
		if (res.getOk()) {
			AppStoreGetByAliasRes appStoreGetByAliasRes = res.getData();
			if (appStoreGetByAliasRes == null || appStoreGetByAliasRes.list == null
					|| appStoreGetByAliasRes.list.size() < 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);
			} else {
				DataServer.convert2AppData(appStoreGetByAliasRes.list, appData);
				dataResult.success = true;

				// Example: a reply of 13 items against a limit of 20 sets dataOver, so the
				// listener hears onGetDataOver.
				if (appStoreGetByAliasRes.list.size() < GET_LIMIT_COUNT) {
					dataResult.dataOver = true;
				}
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();

	}

	/**
	 * Requests one page of an alias list. The start offset counts apps the way the server numbers
	 * them: each AppData or AppHotData counts one, each BannerListData counts its banners, and
	 * headers count nothing.
	 */
	private static void getAppData(final Context context, final String alias, final String tag,
			final ArrayList<BaseModel> appData, final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";
		int appCount = 0;
		for (BaseModel baseModel : appData) {
			// Example: [TypeData, AppData, AppData, BannerListData of 3, AppHotData] gives start 2
			// + 3 + 1 = 6.
			if (baseModel instanceof AppData || baseModel instanceof AppHotData) {
				appCount++;
			} else if (baseModel instanceof BannerListData) {
				appCount += ((BannerListData) baseModel).mBannerDataList.size();
			}
		}

		String getAliasUrl = UrlApi.getByAliasUrl();
		LogL.d("DataServer getAppData getAliasUrl>>" + getAliasUrl);

		final Map<String, String> params = new HashMap<>();
		params.put("alias", alias);
		params.put("start", String.valueOf(appCount));
		params.put("limit", GET_LIMIT_COUNT_STR);
		// The tag is sent only when given, and then it also becomes part of the cache key.
		if (tag != null) {
			params.put("tag", tag);
		}

		// A cache hit is processed synchronously and counts the latch down before this method
		// returns.
		JSONObject cacheAppData = getJasonCache(getAliasUrl, params.toString());
		if (cacheAppData != null) {
			LogL.d("DataServer getAppData getJasonCache>>" + cacheAppData);
			proAppDataCache(context, cacheAppData, appData, dataResult);
			return;
		}
		NetworkUtils.postParams(context, getAliasUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getAppData onResponse>>" + response);
				proAppDataCache(context, response, appData, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getAliasUrl, params.toString(), response.toString(),
							System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getAppData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getAppData");
	}

	/**
	 * Parses a category reply into SubPageData items appended to subPage.
	 */
	private static void proTypeDataRes(Context context, JSONObject response, ArrayList<SubPageData> subPage,
			GetDataResult dataResult) {
		final ApiResponse<ArrayList<AppCate4Show>> res = new ApiResponse<>(response,
				new TypeToken<ArrayList<AppCate4Show>>() {
				});
		if (res.getOk()) {
			ArrayList<AppCate4Show> appCate2ShowsResXque = res.getData();
			if (appCate2ShowsResXque == null || appCate2ShowsResXque.size() < 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);
			} else {
				DataServer.convert2TypeData(appCate2ShowsResXque, subPage);
				dataResult.success = true;

				// A page shorter than GET_LIMIT_COUNT marks the end of the category list.
				if (appCate2ShowsResXque.size() < GET_LIMIT_COUNT) {
					dataResult.dataOver = true;
				}
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();
	}

	/**
	 * Requests a page of categories, filtered by tag when one is given.
	 */
	private static void getTypeData(final Context context, final String tag, final ArrayList<SubPageData> subPage,
			final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";
		// Every entry already in subPage counts toward the offset, since it holds only categories.
		int startIndex = subPage.size();

		String getCateUrl = UrlApi.getCateTypeUrl();
		LogL.d("DataServer getTypeData getCateTypeUrl>>" + getCateUrl);

		final Map<String, String> params = new HashMap<>();
		params.put("start", String.valueOf(startIndex));
		params.put("limit", GET_LIMIT_COUNT_STR);
		if (tag != null) {
			params.put("tag", tag);
		}

		JSONObject cacheTypeData = getJasonCache(getCateUrl, params.toString());

		if (cacheTypeData != null) {
			LogL.d("DataServer getTypeData getJasonCache>>" + cacheTypeData);
			proTypeDataRes(context, cacheTypeData, subPage, dataResult);
			return;
		}

		NetworkUtils.postParams(context, getCateUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getTypeData onResponse>>" + response);
				proTypeDataRes(context, response, subPage, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getCateUrl, params.toString(), response.toString(), System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getTypeData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getTypeData");
	}

	/**
	 * Parses a category app reply. Each item becomes a plain AppData appended to subPage, with no
	 * banner or hot-picture grouping.
	 */
	private static void proTypeAppDataRes(Context context, JSONObject response, ArrayList<BaseModel> subPage,
			GetDataResult dataResult) {
		final ApiResponse<AppStoreGetByAliasRes> res = new ApiResponse<>(response,
				new TypeToken<AppStoreGetByAliasRes>() {
				});
		if (res.getOk()) {
			AppStoreGetByAliasRes appStoreGetByAliasRes = res.getData();
			if (appStoreGetByAliasRes == null || appStoreGetByAliasRes.list == null
					|| appStoreGetByAliasRes.list.size() < 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);
			} else {
				DataServer.convert2TypeAppData(appStoreGetByAliasRes.list, subPage);
				dataResult.success = true;
				if (appStoreGetByAliasRes.list.size() < GET_LIMIT_COUNT) {
					dataResult.dataOver = true;
				}
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();
	}

	/**
	 * Requests a page of apps for a category name and tag. Unlike getAppData, every entry already
	 * in subPage counts toward the start offset.
	 */
	private static void getTypeAppData(final Context context, final String name, final String tag,
			final ArrayList<BaseModel> subPage, final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";
		int startIndex = subPage.size();

		String getCateAppUrl = UrlApi.getCateAppUrl();
		LogL.d("DataServer getTypeAppData getCateAppUrl>>" + getCateAppUrl);

		final Map<String, String> params = new HashMap<>();
		params.put("name", name);
		// Unlike getAppData, the tag is put even when null; HashMap accepts a null value, so the
		// key then has an entry for it.
		params.put("tag", tag);
		params.put("start", String.valueOf(startIndex));
		params.put("limit", GET_LIMIT_COUNT_STR);
		LogL.d("DataServer getTypeAppData map>>" + params);
		JSONObject cacheTypeAppData = getJasonCache(getCateAppUrl, params.toString());
		if (cacheTypeAppData != null) {
			LogL.d("DataServer getTypeAppData getJasonCache>>" + cacheTypeAppData);
			proTypeAppDataRes(context, cacheTypeAppData, subPage, dataResult);
			return;
		}
		NetworkUtils.postParams(context, getCateAppUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getTypeAppData onResponse>>" + response);
				proTypeAppDataRes(context, response, subPage, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getCateAppUrl, params.toString(), response.toString(),
							System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getTypeAppData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getTypeAppData");
	}

	/**
	 * convert json data
	 */
	private static void convert2TypeData(ArrayList<AppCate4Show> appCate2ShowsResXque, ArrayList<SubPageData> subPage) {
		// Each category becomes a card of type 0 with an empty mini page list. When it has
		// subcategories, the list starts with a catch-all entry (id 0, the category's own tag, its
		// name as mSuperName) followed by one type-5 entry per subcategory.
		for (AppCate4Show appCate2Show : appCate2ShowsResXque) {
			SubPageData tmpData = new SubPageData();
			tmpData.mMiniDataList = new ArrayList<>();
			tmpData.mCardType = 0;
			tmpData.mPageName = appCate2Show.name;
			tmpData.mCardImgUrl = appCate2Show.icon;
			tmpData.mTag = appCate2Show.tag;

			// Categories without subcategories keep an empty mini page list.
			if (appCate2Show.subCates != null && appCate2Show.subCates.size() > 0) {
				MiniPageData allMiniData = new MiniPageData();
				allMiniData.mCardType = 5;
				allMiniData.mPageID = 0;
				allMiniData.mPageName = "全部";
				allMiniData.mSuperName = tmpData.mPageName;
				allMiniData.mTag = tmpData.mTag;
				tmpData.mMiniDataList.add(allMiniData);
				for (AppCate4Show appCate2Show2 : appCate2Show.subCates) {
					MiniPageData miniPageData = new MiniPageData();
					miniPageData.mCardType = 5;
					miniPageData.mPageID = appCate2Show2.id;
					miniPageData.mPageName = appCate2Show2.name;
					miniPageData.mSuperName = tmpData.mPageName;
					miniPageData.mTag = appCate2Show2.tag;
					tmpData.mMiniDataList.add(miniPageData);
				}
			}
			subPage.add(tmpData);

		}
	}

	/**
	 * convert json data
	 */
	private static void convert2TypeAppData(ArrayList<App4AppStoreModule> appStoreModuleResXque,
			ArrayList<BaseModel> baseModelList) {
		// Every item becomes one AppData through getAppDataFrom, kept in server order.
		for (App4AppStoreModule mem : appStoreModuleResXque) {
			AppData tmpData = getAppDataFrom(mem);
			baseModelList.add(tmpData);
		}
	}

	/**
	 * Fills the AppData that obtainAppData returns for the package with the store fields,
	 * overwriting earlier values on it. mNetInfo is created only when missing, so fields not set
	 * here keep their old values.
	 */
	private static AppData getAppDataFrom(App4AppStoreModule mem) {
		AppData appData = AppDataManager.getInstance().obtainAppData(mem.packageName);
		appData.mPackageName = mem.packageName;
		appData.mApkName = mem.title;
		LogL.d("DataServer convert2AppData data.packageName>>" + appData.mPackageName);

		if (appData.mNetInfo == null) {
			appData.mNetInfo = new AppNetInfo();
		}
		appData.mNetInfo.mId = mem.id;
		appData.mNetInfo.mAppIconUrl = mem.icon;
		appData.mNetInfo.mApkInfo = mem.tagline;
		appData.mNetInfo.mDownloadUrl = mem.downloadUrl;
		// Display text made of the formatted size, a space, the download count and a fixed suffix.
		appData.mNetInfo.mApkSize = StringUtils.formatFileSize(mem.size) + " " + mem.downloadTotal + "次下载";
		appData.mNetInfo.mDownloadTotal = mem.downloadTotal;
		appData.mNetInfo.mVersion = mem.versionCode;
		// The file name is the package name followed directly by the version code; for example
		// com.example.app with version 12 gives com.example.app12.apk.
		appData.mNetInfo.mFileName = mem.packageName + mem.versionCode + ".apk";
		appData.mNetInfo.mApkSizeLong = mem.size;
		appData.mNetInfo.mAwardType = mem.awardType;
		appData.mNetInfo.mAwardPoint = mem.point;
		// resetAppState runs last, after every store field has been set.
		appData.resetAppState();
		return appData;
	}

	/**
	 * Walks items in server order. Consecutive appShow 0 items are gathered into one
	 * BannerListData, which is appended once the next app item arrives or the items end. App items with bgShow 1
	 * are wrapped in AppHotData with their background picture; the others are added as plain
	 * AppData.
	 */
	private static void convert2AppData(ArrayList<App4AppStoreModule> appStoreModuleResXque,
			ArrayList<BaseModel> baseModelList) {
		// The banner group being gathered; null between groups.
		BannerListData tmpBannerData = null;
		for (App4AppStoreModule mem : appStoreModuleResXque) {
			if (mem.appShow == 0) {
				//  filter no app
				if (tmpBannerData == null) {
					tmpBannerData = new BannerListData();
					tmpBannerData.mBannerDataList = new ArrayList<>();
				}
				BannerData bannerData = new BannerData();
				bannerData.mTitle = mem.title;
				bannerData.mDefaultImg = R.drawable.banner_default;
				bannerData.mImgUrl = mem.background;
				bannerData.mInfo = mem.tagline;
				bannerData.mType = mem.redirectType;
				bannerData.mPackageName = mem.packageName;
				bannerData.mRedirectUrl = mem.redirectContent;
				tmpBannerData.mBannerDataList.add(bannerData);
				// getAppDataFrom is called only for its effect on the package's AppData. The
				// banner itself keeps just the package name.
				if (bannerData.mType == 1) {
					getAppDataFrom(mem);
				}
			} else {
				// Closing the group when an app arrives keeps banners and apps in server order.
				if (tmpBannerData != null) {
					baseModelList.add(tmpBannerData);
					tmpBannerData = null;
				}

				AppData appData = getAppDataFrom(mem);
				if (mem.bgShow == 1) {
					AppHotData hotData = new AppHotData();
					hotData.mPicUrl = mem.background;
					hotData.mAppData = appData;
					baseModelList.add(hotData);
				} else {
					baseModelList.add(appData);
				}
			}
		}
		// A trailing group with no app after it is added here.
		if (tmpBannerData != null) {
			baseModelList.add(tmpBannerData);
		}
	}

	/*********************************************
	 * get rangking tab data
	 */
	private static void getRankingTabData(final Context context, final ArrayList<AppStoreRank4Show> tmpTabData,
			final GetDataResult dataResult) {
		// Loads all ranking tabs in one GET with no paging. There are no parameters, so both the
		// cache lookup and the store pass null as the key text.
		dataResult.success = false;
		dataResult.error = "";

		String getRankingTabUrl = UrlApi.getRankingTabUrl();
		LogL.d("DataServer getRankingTabData getRankingTabUrl>>" + getRankingTabUrl);
		JSONObject jasonCache = getJasonCache(getRankingTabUrl, null);
		if (jasonCache != null) {
			LogL.d("DataServer getRankingTabData getJasonCache>>" + jasonCache);
			proRankingTabDataRes(context, jasonCache, tmpTabData, dataResult);
			return;
		}
		NetworkUtils.getRequest(context, getRankingTabUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getRankingTabData onResponse>>" + response);
				proRankingTabDataRes(context, response, tmpTabData, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getRankingTabUrl, null, response.toString(), System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getRankingTabData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getRankingTabData");

	}

	/**
	 * Appends every returned tab to tmpTabData in server order; an empty list still counts as
	 * success.
	 */
	private static void proRankingTabDataRes(Context context, JSONObject response,
			ArrayList<AppStoreRank4Show> tmpTabData, GetDataResult dataResult) {
		final ApiResponse<ArrayList<AppStoreRank4Show>> res = new ApiResponse<>(response,
				new TypeToken<ArrayList<AppStoreRank4Show>>() {
				});
		if (res.getOk()) {
			ArrayList<AppStoreRank4Show> appStoreRank4Shows = res.getData();
			if (appStoreRank4Shows == null || appStoreRank4Shows.size() < 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);

			} else {
				for (AppStoreRank4Show appStoreRank4Show : appStoreRank4Shows) {
					tmpTabData.add(appStoreRank4Show);
				}
				dataResult.success = true;
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();
	}

	/*********************
	 * get rangking app data
	 */
	private static void getRankingAppData(final Context context, final String alias, final ArrayList<BaseModel> rankData,
			final GetDataResult dataResult) {
		// Requests a page of a ranking starting at the number of entries already in rankData. The
		// game ranking uses its own URL and sends alias "gameRank"; other tabs send the tab id as
		// "id". Each branch checks the cache under its own URL and parameter text before falling
		// back to the network.
		dataResult.success = false;
		dataResult.error = "";
		int startIndex = rankData.size();

		String getRankingAppUrl;
		final Map<String, String> params = new HashMap<>();
		// The alias text decides both the URL and the parameter name.
		if (alias.equals("gameRank")) {
			getRankingAppUrl = UrlApi.getRankingGameAppUrl();
			params.put("start", String.valueOf(startIndex));
			params.put("limit", GET_LIMIT_COUNT_STR);
			params.put("alias", alias);

			JSONObject rankingCacheData = getJasonCache(getRankingAppUrl, params.toString());
			if (rankingCacheData != null) {
				LogL.d("DataServer getRankingAppData getJasonCache>>" + rankingCacheData);
				proRankingDataRes(context, rankingCacheData, alias, rankData, dataResult);
				return;
			}
		} else {
			getRankingAppUrl = UrlApi.getRankingAppUrl();
			params.put("start", String.valueOf(startIndex));
			params.put("limit", GET_LIMIT_COUNT_STR);
			params.put("id", alias);

			JSONObject rankingCacheData = getJasonCache(getRankingAppUrl, params.toString());
			if (rankingCacheData != null) {
				LogL.d("DataServer getRankingAppData getJasonCache>>" + rankingCacheData);
				proRankingDataRes(context, rankingCacheData, alias, rankData, dataResult);
				return;
			}
		}

		// Reached only on a cache miss in either branch.
		LogL.d("DataServer getRankingAppData getRankingAppUrl>>" + getRankingAppUrl);
		NetworkUtils.postParams(context, getRankingAppUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getRankingAppData onResponse>>" + response);
				proRankingDataRes(context, response, alias, rankData, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getRankingAppUrl, params.toString(), response.toString(),
							System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getRankingAppData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getRankingAppData");
	}

	/**
	 * Parses a ranking reply. The alias is passed on so convert2RankAppData can write each app's
	 * rank into that tab's slot.
	 */
	private static void proRankingDataRes(Context context, JSONObject response, final String alias,
			ArrayList<BaseModel> rankData, GetDataResult dataResult) {
		final ApiResponse<AppStoreRankGetById> res = new ApiResponse<>(response,
				new TypeToken<AppStoreRankGetById>() {
				});
		if (res.getOk()) {
			AppStoreRankGetById appStoreRankGetByIdResXque = res.getData();
			if (appStoreRankGetByIdResXque == null || appStoreRankGetByIdResXque.list == null
					|| appStoreRankGetByIdResXque.list.size() < 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);
			} else {
				DataServer.convert2RankAppData(appStoreRankGetByIdResXque, rankData, alias);
				dataResult.success = true;

				if (appStoreRankGetByIdResXque.list.size() < GET_LIMIT_COUNT) {
					dataResult.dataOver = true;
				}
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();
	}

	/**
	 * Builds one BannerData per item in server order, with the fixed banner_default drawable as
	 * placeholder image.
	 */
	private static void convert2BannerData(ArrayList<App4AppStoreModule> appStoreModuleResXque,
			ArrayList<BannerData> bannerDatas) {
		for (App4AppStoreModule appStoreModule4Show : appStoreModuleResXque) {
			BannerData bannerData = new BannerData();
			bannerData.mTitle = appStoreModule4Show.title;
			bannerData.mDefaultImg = R.drawable.banner_default;
			bannerData.mImgUrl = appStoreModule4Show.background;
			bannerData.mInfo = appStoreModule4Show.tagline;
			bannerData.mType = appStoreModule4Show.redirectType;
			bannerData.mPackageName = appStoreModule4Show.packageName;
			bannerData.mRedirectUrl = appStoreModule4Show.redirectContent;
			bannerDatas.add(bannerData);

			// Same rule as in convert2AppData: a type 1 banner also fills the package's AppData,
			// and the returned object is not used.
			if (bannerData.mType == 1) {
				getAppDataFrom(appStoreModule4Show);
			}
		}
	}

	/**
	 * Builds the game center's three fixed sub pages, all tagged "game": a card-type 1 page with
	 * alias "gamecenter", a card-type 3 page, and a card-type 4 page that getRankData maps to the
	 * game ranking.
	 */
	private static void createGameNavData(SubPageData tmpData) {
		tmpData.mCardType = 1;
		tmpData.mMiniDataList = new ArrayList<>();

		MiniPageData gameHotPage = new MiniPageData();
		gameHotPage.mPageID = 0;
		gameHotPage.mCardType = 1;
		gameHotPage.mPageName = "精品";
		gameHotPage.mTag = "game";
		gameHotPage.mAlias = "gamecenter";
		tmpData.mMiniDataList.add(gameHotPage);

		MiniPageData gameTypePage = new MiniPageData();
		gameTypePage.mPageID = 0;
		gameTypePage.mCardType = 3;
		gameTypePage.mPageName = "分类";
		gameTypePage.mTag = "game";
		tmpData.mMiniDataList.add(gameTypePage);

		MiniPageData gameRankPage = new MiniPageData();
		gameRankPage.mPageID = 0;
		gameRankPage.mCardType = 4;
		gameRankPage.mTag = "game";
		gameRankPage.mPageName = "排行榜";
		tmpData.mMiniDataList.add(gameRankPage);
	}

	/**
	 * Turns each cloud category into a card-type 2 mini page with its server id and name, appended
	 * to cloudMiniPage.
	 */
	private static void proCloudDataRes(Context context, JSONObject response, ArrayList<MiniPageData> cloudMiniPage,
			GetDataResult dataResult) {
		final ApiResponse<ArrayList<WebAppCate4Show>> res = new ApiResponse<>(response,
				new TypeToken<ArrayList<WebAppCate4Show>>() {
				});
		if (res.getOk()) {
			ArrayList<WebAppCate4Show> webAppCate2Shows = res.getData();
			// Unlike most parsers here, an empty list is an error.
			if (webAppCate2Shows == null || webAppCate2Shows.size() <= 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);
			} else {
				for (WebAppCate4Show cate : webAppCate2Shows) {
					MiniPageData cloudTypePage = new MiniPageData();
					cloudTypePage.mPageID = cate.id;
					cloudTypePage.mCardType = 2;
					cloudTypePage.mPageName = cate.name;
					cloudMiniPage.add(cloudTypePage);
				}
				dataResult.success = true;
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();
	}

	/**
	 * Loads the cloud categories with one GET into the given mini page list. The cache key text is
	 * the fixed string "getCateAppUrl".
	 */
	private static void getCloudTypeData(final Context context, final ArrayList<MiniPageData> cloudMiniPage,
			final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";

		String getCloudTypeUrl = UrlApi.getCloudTypeUrl();
		LogL.d("DataServer getCloudTypeData getCateAppUrl>>" + getCloudTypeUrl);

		JSONObject cloudCacheTypeData = getJasonCache(getCloudTypeUrl, "getCateAppUrl");
		if (cloudCacheTypeData != null) {
			LogL.d("DataServer getCloudTypeData getJasonCache>>" + cloudCacheTypeData);
			proCloudDataRes(context, cloudCacheTypeData, cloudMiniPage, dataResult);

			return;
		}
		NetworkUtils.getRequest(context, getCloudTypeUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getCloudTypeData onResponse>>" + response);
				proCloudDataRes(context, response, cloudMiniPage, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getCloudTypeUrl, "getCateAppUrl", response.toString(),
							System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getCloudTypeData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getCloudTypeData");
	}

	/**
	 * Fetches cloud categories into tmpData's mini page list on a separate task. Nothing waits for
	 * it, so convert2NavData returns first and the list is filled when the reply is processed.
	 */
	private static void getCloudType(final Context context, final SubPageData tmpData) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getCloudType doInBackground >>");
				result.signal = new CountDownLatch(1);
				// The list is shared with the nav card, so the categories appear on that card once
				// this request finishes.
				getCloudTypeData(context, tmpData.mMiniDataList, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			// Nothing is reported: a failed request leaves the cloud card with an empty mini page
			// list.
			@Override
			protected void onPostExecute(Void aVoid) {
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Gives the cloud card an empty mini page list at once; getCloudType then fills it in the
	 * background.
	 */
	private static void createCloudNavData(final Context context, SubPageData tmpData) {
		LogL.d("DataServer createCloudNavData>>");
		tmpData.mCardType = 1;
		tmpData.mMiniDataList = new ArrayList<>();

		getCloudType(context, tmpData);

	}

	/**
	 * Used for the module whose title equals mNavDefaultName[1]. It builds two type-0 sub pages
	 * that share the module's alias, with page ids 0 and 1 and tags "app" and "game".
	 */
	private static void createNormalNavData(SubPageData tmpData) {
		tmpData.mCardType = 0;
		tmpData.mMiniDataList = new ArrayList<>();
		MiniPageData gameHotPage = new MiniPageData();
		gameHotPage.mPageID = 0;
		gameHotPage.mCardType = 0;
		gameHotPage.mPageName = "应用";
		gameHotPage.mAlias = tmpData.mAlias;
		gameHotPage.mTag = "app";
		tmpData.mMiniDataList.add(gameHotPage);

		MiniPageData gameTypePage = new MiniPageData();
		gameTypePage.mPageID = 1;
		gameTypePage.mCardType = 0;
		gameTypePage.mPageName = "游戏";
		gameTypePage.mAlias = tmpData.mAlias;
		gameTypePage.mTag = "game";
		tmpData.mMiniDataList.add(gameTypePage);
	}

	/**
	 * Used for every module not matched by title. It builds one type-0 sub page with the module's
	 * alias and no tag, so getSingleMiniPageData sends the alias alone.
	 */
	private static void createSingleNavData(SubPageData tmpData) {
		tmpData.mCardType = 0;
		tmpData.mMiniDataList = new ArrayList<>();
		MiniPageData gameHotPage = new MiniPageData();
		gameHotPage.mPageID = 0;
		gameHotPage.mCardType = 0;
		gameHotPage.mAlias = tmpData.mAlias;
		tmpData.mMiniDataList.add(gameHotPage);
	}

	/**
	 * Converts each module into a nav card and builds its sub pages by title. Titles equal to
	 * mNavDefaultName entries 0, 3 and 1 get the game center, cloud and two-tab layouts, and all
	 * others a single page.
	 */
	private static void convert2NavData(Context context, ArrayList<AppStoreModule4Show> appStoreModuleRes4ShowXque,
			ArrayList<SubPageData> tmpSubData) {

		// Position counter for the default images; it advances once per module.
		int index = 0;
		for (AppStoreModule4Show appStoreModule4Show : appStoreModuleRes4ShowXque) {
			SubPageData tmpData = new SubPageData();
			tmpData.mPageName = appStoreModule4Show.title;
			tmpData.mCardImgUrl = appStoreModule4Show.icon;
			tmpData.mPageInfo = appStoreModule4Show.tagline;
			tmpData.mPageID = appStoreModule4Show.id;
			// The default image set next cycles through mNavDefaultImg by position, so the fifth
			// module gets image 0 again.
			tmpData.mAlias = appStoreModule4Show.alias;
			// DEF IMG
			tmpData.mCardImgDef = mNavDefaultImg[index++ % mNavDefaultImg.length];
			// MINI PAGE
			switch (tmpData.mPageName) {
			case "游戏中心":
				createGameNavData(tmpData);
				break;
			case "云应用":
				// The cloud request runs on its own task after this method returns, and it is
				// given the application context rather than the one passed in.
				createCloudNavData(context.getApplicationContext(), tmpData);
				break;
			case "有奖下载":
				createNormalNavData(tmpData);
				break;
			default:
				createSingleNavData(tmpData);
				break;
			}
			tmpSubData.add(tmpData);
		}
	}

	/**
	 * Walks the game center modules. The first becomes a single banner row built from its apps;
	 * each later one becomes a TypeData header with the module title, followed by its apps through
	 * convert2AppData.
	 */
	private static void convert2GameHotData(ArrayList<AppStoreModule4GameCenter> list,
			ArrayList<BaseModel> baseModelList) {

		// Counts modules seen so far; only position 0 is turned into banners.
		int type = 0;
		for (AppStoreModule4GameCenter center : list) {
			if (type == 0) {
				BannerListData tmpBannerData = new BannerListData();
				tmpBannerData.mBannerDataList = new ArrayList<>();
				convert2BannerData(center.apps, tmpBannerData.mBannerDataList);
				baseModelList.add(tmpBannerData);
			} else {
				TypeData tmpType = new TypeData();
				tmpType.mTypeName = center.title;
				tmpType.mTypeTip = null;
				baseModelList.add(tmpType);
				convert2AppData(center.apps, baseModelList);
			}
			type++;
		}
	}

	/**
	 * Ranks are 1-based and continue across pages. index starts at the current list size and is
	 * incremented before use, so with 20 apps already shown the first new app gets rank 21. Each
	 * app keeps one rank per tab in mRanking, indexed by server tab id, with slot RANK_TAB_COUNT for
	 * gameRank.
	 */
	private static void convert2RankAppData(AppStoreRankGetById appStoreRankGetByIdResXque,
			ArrayList<BaseModel> rankData, String rankId) {
		int index = rankData.size();
		for (App4AppStoreRank mem : appStoreRankGetByIdResXque.list) {
			index++;
			AppData appData = AppDataManager.getInstance().obtainAppData(mem.packageName);
			appData.mPackageName = mem.packageName;
			appData.mApkName = mem.title;
			if (appData.mNetInfo == null) {
				appData.mNetInfo = new AppNetInfo();
			}
			appData.mNetInfo.mId = mem.id;
			appData.mNetInfo.mAppIconUrl = mem.icon;
			appData.mNetInfo.mApkInfo = mem.tagline;
			appData.mNetInfo.mDownloadUrl = mem.downloadUrl;
			appData.mNetInfo.mApkSize = StringUtils.formatFileSize(mem.size) + " " + mem.downloadTotal + "次下载";
			appData.mNetInfo.mDownloadTotal = mem.downloadTotal;
			appData.mNetInfo.mVersion = mem.versionCode;
			appData.mNetInfo.mFileName = mem.packageName + mem.versionCode + ".apk";

			// The array is kept per AppData, so ranks written by other tabs survive a reload of
			// this one. rankId is a server tab id that getRankData turned into text; the array
			// grows to hold its slot.
			int slot = rankId.equals("gameRank") ? RankingFragment.RANK_TAB_COUNT : Integer.parseInt(rankId);
			// The new array has max(slot, RANK_TAB_COUNT) + 1 entries, so it has room for both the
			// requested slot and the gameRank slot. Ranks already stored are copied to the front.
			if (appData.mNetInfo.mRanking == null || appData.mNetInfo.mRanking.length <= slot) {
				int[] ranking = new int[Math.max(slot, RankingFragment.RANK_TAB_COUNT) + 1];
				if (appData.mNetInfo.mRanking != null) {
					System.arraycopy(appData.mNetInfo.mRanking, 0, ranking, 0, appData.mNetInfo.mRanking.length);
				}
				appData.mNetInfo.mRanking = ranking;
			}
			appData.mNetInfo.mRanking[slot] = index;
			appData.resetAppState();
			rankData.add(appData);
		}
	}

	/**
	 * Returns the cached reply for a URL and key text when the entry exists, has content and is
	 * younger than AppGlobals.sixHoursMillis. Otherwise, or when the content fails to parse, it
	 * returns null and the caller goes to the network.
	 */
	private static JSONObject getJasonCache(String cache_url, String cache_tips) {
		LogL.d("DataServer getJasonCache url>>" + cache_url);
		LogL.d("DataServer getJasonCache map>>" + cache_tips);
		Cache cache = CacheManager.getCache(cache_url, cache_tips);
		LogL.d("DataServer getJasonCache cache>>" + cache);
		JSONObject jsonObject = null;
		if (cache != null && cache.content != null && System.currentTimeMillis() - cache.time < AppGlobals.sixHoursMillis) {
			LogL.d("DataServer getJasonCache cache>>" + cache.time);
			try {
				jsonObject = new JSONObject(cache.content);
				LogL.d("DataServer getJasonCache jsonObject>>" + jsonObject);
			} catch (Exception e) {
				LogL.d("DataServer getJasonCache Exception>>" + e);
			}
		}
		return jsonObject;
	}

	/**
	 * Loads the recommended apps into popAppData once, with no paging and no end-of-data signal.
	 */
	public static void getPopPageAppData(final Context context, final PopAppData popAppData,
			final DataGetListener mReadyListener) {
		final GetDataResult result = new GetDataResult();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotPageAppData doInBackground >>");
				result.signal = new CountDownLatch(1);
				getPopAppData(context, popAppData, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fills popAppData from a "recommend" alias reply.
	 */
	private static void proPopDataRes(final Context context, JSONObject response, PopAppData appData,
			GetDataResult result) {

		final ApiResponse<AppStoreGetByAliasRes> apiResult = new ApiResponse<>(response,
				new TypeToken<AppStoreGetByAliasRes>() {
				});
		if (apiResult.getOk()) {
			AppStoreGetByAliasRes appDataResXque = apiResult.getData();
			// Unlike the paged parsers, an empty list is an error.
			if (appDataResXque == null || appDataResXque.list == null || appDataResXque.list.size() <= 0) {
				result.error = context.getString(R.string.GetDataEmpty);
			} else {
				covert2PopAppData(appDataResXque, appData);
				result.success = true;
			}
		} else {
			result.error = apiResult.getMsg();
		}
		result.signal.countDown();
	}

	/**
	 * Always requests the first 30 "recommend" items; covert2PopAppData keeps at most 15 of them.
	 */
	private static void getPopAppData(final Context context, final PopAppData popData, final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";

		String getAliasUrl = UrlApi.getByAliasUrl();
		LogL.d("DataServer getPopAppData getAliasUrl>>" + getAliasUrl);

		final Map<String, String> params = new HashMap<>();
		params.put("alias", "recommend");
		params.put("start", "0");
		// The parameters never change, so there is a single cache entry for this request.
		params.put("limit", "30");

		JSONObject cacheAppData = getJasonCache(getAliasUrl, params.toString());
		if (cacheAppData != null) {
			LogL.d("DataServer getPopAppData getJasonCache>>" + cacheAppData);
			proPopDataRes(context, cacheAppData, popData, dataResult);
			return;
		}

		NetworkUtils.postParams(context, getAliasUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getPopAppData onResponse>>" + response);
				proPopDataRes(context, response, popData, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getAliasUrl, params.toString(), response.toString(),
							System.currentTimeMillis());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getPopAppData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getPopAppData");
	}

	/**
	 * Sets the title and tip from the reply's title block and rebuilds mAppList. It keeps only
	 * apps whose AppData has no mInstallInfo, in server order, up to 15.
	 */
	private static void covert2PopAppData(AppStoreGetByAliasRes appDataRes, PopAppData appData) {
		LogL.d("DataServer getPopAppData covert2PopAppData>>");
		AppData tmpData;
		appData.mTitle = appDataRes.title.moduleTitle;
		appData.mTip = appDataRes.title.moduleTagline;
		appData.mAppList = new ArrayList<>();
		if (appDataRes.list != null) {
			int index = 0;
			for (App4AppStoreModule mem : appDataRes.list) {
				tmpData = getAppDataFrom(mem);
				// Example: if items 3 and 7 of 30 have install info, the first 17 items yield 15
				// apps and the remaining items are not read.
				if (tmpData.mInstallInfo == null) {
					appData.mAppList.add(tmpData);
					index++;
				} else {
					continue;
				}
				// The limit is checked only after an app is added, so skipped items never end the
				// loop early.
				if (index >= 15) {
					break;
				}
			}
		}
	}

	/**
	 * Shared between a getter and its callbacks. signal is set by the caller before the getter
	 * runs; success and error are reset by the getter; the response and error callbacks count
	 * signal down. dataOver is only ever set to true, when a page comes back short.
	 */
	private static class GetDataResult {
		CountDownLatch signal;
		boolean success;
		String error;
		boolean dataOver = false;
	}

	/**
	 * Turns a Volley error into the message passed to the listener: its toString text, shortened
	 * to a short name when it equals one of two exact texts.
	 */
	private static String getErrorMessage(VolleyError error) {
		String errorStr = error.toString();
		if (errorStr.equals("com.android.volley.ServerError")) {
			errorStr = "ServerError";
		} else if (errorStr.equals("com.android.volley.com.android.volley.NetworkError")) {
			errorStr = "NetworkError";
		}
		return errorStr;
	}

	// cloud part
	private static void proCloudAppDataRes(Context context, JSONObject response, ArrayList<BaseModel> cloudApp,
			GetDataResult dataResult) {
		// Each web app becomes a CloudAppData with its id, icon, title and URL, appended to
		// cloudApp.
		final ApiResponse<WebApp4ShowRes> res = new ApiResponse<>(response, new TypeToken<WebApp4ShowRes>() {
		});
		if (res.getOk()) {
			WebApp4ShowRes appStoreGetByAliasRes = res.getData();
			if (appStoreGetByAliasRes == null || appStoreGetByAliasRes.list == null
					|| appStoreGetByAliasRes.list.size() < 0) {
				dataResult.error = context.getString(R.string.GetDataEmpty);
			} else {
				CloudAppData cloudAppData;
				for (WebApp4Show mem : appStoreGetByAliasRes.list) {
					cloudAppData = new CloudAppData();
					cloudAppData.mID = mem.id;
					cloudAppData.mIcon = mem.iconUrl;
					cloudAppData.mLabel = mem.title;
					cloudAppData.mTarget = mem.url;
					cloudApp.add(cloudAppData);
				}

				dataResult.success = true;
				// A page shorter than GET_LIMIT_COUNT marks the end of the cloud app list.
				if (appStoreGetByAliasRes.list.size() < GET_LIMIT_COUNT) {
					dataResult.dataOver = true;
				}
			}
		} else {
			dataResult.error = res.getMsg();
		}
		dataResult.signal.countDown();
	}

	/**
	 * Requests a page of cloud apps for a category name, starting at the number of entries already
	 * in typeData.
	 */
	private static void getCloudAppData(final Context context, final String cate_name,
			final ArrayList<BaseModel> typeData, final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";
		int startIndex = typeData.size();

		String getCloudAppUrl = UrlApi.getCloudAppUrl();
		LogL.d("DataServer getCloudAppData getCloudAppUrl>>" + getCloudAppUrl);

		final Map<String, String> params = new HashMap<>();
		params.put("name", cate_name);
		params.put("start", String.valueOf(startIndex));
		params.put("limit", GET_LIMIT_COUNT_STR);

		JSONObject cloudCacheTypeData = getJasonCache(getCloudAppUrl, params.toString());
		if (cloudCacheTypeData != null) {
			LogL.d("DataServer getCloudAppData getJasonCache>>" + cloudCacheTypeData);
			proCloudAppDataRes(context, cloudCacheTypeData, typeData, dataResult);
			return;
		}

		NetworkUtils.postParams(context, getCloudAppUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getCloudAppData onResponse>>" + response);
				proCloudAppDataRes(context, response, typeData, dataResult);
				if (dataResult.success) {
					CacheManager.putCache(getCloudAppUrl, params.toString(), response.toString(),
							System.currentTimeMillis());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getCloudAppData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getCloudAppData");
	}

	/**
	 * Fetches one app's detail. The reply fills detail_data and local_data in place, and no cache
	 * is involved.
	 */
	public static void getAppDetailData(Context context, String detail_name, AppData detail_data,
			AppDetailData local_data, DataGetListener readyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getAppDetailData doInBackground >>");
				result.signal = new CountDownLatch(1);
				getDetailData(context, detail_name, detail_data, local_data, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					readyListener.onGetDataSuccess();
				} else {
					readyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void getDetailData(final Context context, final String detail_name, final AppData detail_data,
			final AppDetailData local_data, final GetDataResult dataResult) {
		dataResult.success = false;
		dataResult.error = "";

		String getAppDetailUrl = UrlApi.getAppDetailUrl();
		LogL.d("DataServer getDetailData getAppDetailUrl>>" + getAppDetailUrl);

		final Map<String, String> params = new HashMap<>();
		params.put("packageName", detail_name);

		// The request is sent by package name only and is never cached, so every call goes to the
		// network.
		NetworkUtils.postParams(context, getAppDetailUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getDetailData onResponse>>" + response);
				final ApiResponse<App4AppDetail> res = new ApiResponse<>(response,
						new TypeToken<App4AppDetail>() {
						});
				if (res.getOk()) {
					App4AppDetail result = res.getData();
					if (result != null) {
						convert2DetailData(result, detail_data, local_data);
						dataResult.success = true;
					} else {
						dataResult.error = context.getString(R.string.GetDataEmpty);
					}
				} else {
					dataResult.error = res.getMsg();
				}
				dataResult.signal.countDown();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getDetailData VolleyError>>" + volleyError);
				dataResult.error = getErrorMessage(volleyError);
				dataResult.signal.countDown();
			}
		}, "getDetailData");
	}

	/**
	 * Copies the detail reply into local_data, rebuilds its bound app list, and refreshes
	 * detail_data's store fields before resetting its state.
	 */
	private static void convert2DetailData(App4AppDetail jsonResult, AppData detail_data, AppDetailData local_data) {
		local_data.mDescription = jsonResult.description;
		local_data.mUpdateTime = jsonResult.updateTime;
		local_data.mTags = jsonResult.tags;
		local_data.mAwardPoint = jsonResult.point;
		local_data.mCate = jsonResult.cate;
		if (jsonResult.award != null) {
			local_data.mAwardTitle = jsonResult.award.title;
			local_data.mAwardType = jsonResult.award.awardType;
			local_data.mAwardContentList = jsonResult.award.awards;
		}
		local_data.mPointIllustrate = jsonResult.pointIllustrate;

		// mBoundApps is replaced even when the reply has no bound apps, so an earlier list does
		// not survive.
		local_data.mBoundApps = new ArrayList<>();
		if (jsonResult.boundApps != null && jsonResult.boundApps.size() > 0) {
			for (BaseApp boundAppsMem : jsonResult.boundApps) {
				AppData boundApp = AppDataManager.getInstance().obtainAppData(boundAppsMem.packageName);
				boundApp.mPackageName = boundAppsMem.packageName;
				boundApp.mApkName = boundAppsMem.title;
				if (boundApp.mNetInfo == null) {
					boundApp.mNetInfo = new AppNetInfo();
				}
				boundApp.mNetInfo.mId = boundAppsMem.id;
				boundApp.mNetInfo.mAppIconUrl = boundAppsMem.icon;
				boundApp.mNetInfo.mApkInfo = boundAppsMem.tagline;
				boundApp.mNetInfo.mDownloadUrl = boundAppsMem.downloadUrl;
				boundApp.mNetInfo.mApkSizeLong = boundAppsMem.size;
				// Here mDownloadTotal carries the suffix itself, so mApkSize becomes the size, a
				// space and that text.
				boundApp.mNetInfo.mDownloadTotal = boundAppsMem.downloadTotal + "次下载";
				boundApp.mNetInfo.mApkSize = StringUtils.formatFileSize(boundApp.mNetInfo.mApkSizeLong) + " "
						+ boundApp.mNetInfo.mDownloadTotal;
				boundApp.mNetInfo.mVersion = boundAppsMem.versionCode;
				boundApp.mNetInfo.mFileName = boundAppsMem.packageName + boundAppsMem.versionCode + ".apk";
				boundApp.resetAppState();

				local_data.mBoundApps.add(boundApp);
			}
		}
		local_data.mImages = jsonResult.images;
		local_data.mVersionName = jsonResult.versionName;

		detail_data.mPackageName = jsonResult.packageName;
		detail_data.mApkName = jsonResult.title;
		if (detail_data.mNetInfo == null) {
			detail_data.mNetInfo = new AppNetInfo();
		}
		detail_data.mNetInfo.mId = jsonResult.id;
		// The first image becomes the icon only when no icon is set yet, so an existing icon URL
		// is kept.
		if (StringUtils.isEmpty(detail_data.mNetInfo.mAppIconUrl)) {
			detail_data.mNetInfo.mAppIconUrl = jsonResult.images.get(0).url;
		}
		detail_data.mNetInfo.mApkInfo = jsonResult.tagline;
		detail_data.mNetInfo.mDownloadUrl = jsonResult.downloadUrl;
		detail_data.mNetInfo.mApkSizeLong = jsonResult.size;
		detail_data.mNetInfo.mDownloadTotal = jsonResult.downloadTotal + "次下载";
		detail_data.mNetInfo.mApkSize = StringUtils.formatFileSize(detail_data.mNetInfo.mApkSizeLong) + " "
				+ detail_data.mNetInfo.mDownloadTotal;
		// versionCode arrives as text: it is parsed to int for mVersion, and the raw text is used
		// in the file name.
		detail_data.mNetInfo.mVersion = Integer.parseInt(jsonResult.versionCode);
		detail_data.mNetInfo.mFileName = jsonResult.packageName + jsonResult.versionCode + ".apk";
		detail_data.resetAppState();
	}

	// SEARCH
	public static void getSearchData(final Context context, final String keyWord, final ArrayList<BaseModel> recomList,
			final ArrayList<BaseModel> relateList, final DataGetListener mReadyListener) {
		// Runs getSearchResultData in one of its three modes, chosen by the arguments. Unlike the
		// other loaders, onGetDataOver is called before onGetDataSuccess.
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getSearchRecommendData doInBackground >>");
				result.signal = new CountDownLatch(1);
				getSearchResultData(context, keyWord, recomList, relateList, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
					mReadyListener.onGetDataSuccess();
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Turns the recommendation list of a search reply into AppData entries appended to
	 * searchRecomList. A missing recommendation list counts as empty data.
	 */
	private static void proSearchRecommendRes(Context context, JSONObject response, ArrayList<BaseModel> searchRecomList,
			GetDataResult result) {
		final ApiResponse<AppSearchGet> apiResult = new ApiResponse<>(response, new TypeToken<AppSearchGet>() {
		});
		if (apiResult.getOk()) {
			AppSearchGet appSearchRecommendRes = apiResult.getData();
			if (appSearchRecommendRes == null || appSearchRecommendRes.zlAppDtoList.recomList == null) {
				result.error = context.getString(R.string.GetDataEmpty);
			} else {
				for (AppSearch mem : appSearchRecommendRes.zlAppDtoList.recomList) {
					AppData appData = AppDataManager.getInstance().obtainAppData(mem.packageName);
					appData.mPackageName = mem.packageName;
					appData.mApkName = mem.title;
					if (appData.mNetInfo == null) {
						appData.mNetInfo = new AppNetInfo();
					}
					appData.mNetInfo.mId = (int) mem.id;
					appData.mNetInfo.mAppIconUrl = mem.imgUrl;
					// bytes, typId and a non-empty awardType arrive as text and are parsed; an
					// empty awardType becomes 0.
					appData.mNetInfo.mApkSizeLong = Long.parseLong(mem.bytes);
					appData.mNetInfo.mDownloadUrl = mem.downloadUrl;
					appData.mNetInfo.mDownloadTotal = mem.downloadCountStr + "次下载";
					appData.mNetInfo.mApkSize = StringUtils.formatFileSize(appData.mNetInfo.mApkSizeLong) + " "
							+ appData.mNetInfo.mDownloadTotal;
					appData.mNetInfo.mApkInfo = mem.description;
					appData.mNetInfo.mVersion = mem.versionCode;
					appData.mNetInfo.mFileName = mem.packageName + mem.versionCode + ".apk";
					appData.mTypeId = Integer.parseInt(mem.typId);
					appData.mNetInfo.mAwardType = StringUtils.isEmpty(mem.awardType) ? 0 : Integer.parseInt(mem.awardType);
					appData.mNetInfo.mAwardPoint = mem.point;
					appData.resetAppState();
					searchRecomList.add(appData);
				}
				result.success = true;
			}
		} else {
			result.error = apiResult.getMsg();
		}
		result.signal.countDown();
	}

	/**
	 * Chooses the request from the arguments. A null word asks for recommendations by GET, from
	 * the cache when fresh. A null searchRecomList asks for the next page of related results.
	 * Otherwise the first page of a search fills both lists.
	 */
	private static void getSearchResultData(final Context context, final String word,
			final ArrayList<BaseModel> searchRecomList, final ArrayList<BaseModel> searchRelateList,
			final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getSearchResultUrl;
		final Map<String, String> params = new HashMap<>();
		// The recommendation mode returns early on a cache hit; the other two modes never read the
		// cache.
		if (word == null) {
			getSearchResultUrl = UrlApi.getSearchRecommendUrl();

			JSONObject recommendData = getJasonCache(getSearchResultUrl, "SearchRecommend");
			if (recommendData != null) {
				LogL.d("DataServer getSearchRecommend getJasonCache>>" + recommendData);
				proSearchRecommendRes(context, recommendData, searchRecomList, getResult);
				return;
			}

		} else if (searchRecomList == null) {
			getSearchResultUrl = UrlApi.getSearchRelateUrl();
			params.put("keyWord", word);
			// curPage is the number of pages already held, with a partial page rounded up: 0 items
			// give 0, 20 give 1, and 25 give 2.
			params.put("curPage",
					String.valueOf((searchRelateList.size()) / GET_LIMIT_COUNT
							+ ((searchRelateList.size()) % GET_LIMIT_COUNT != 0 ? 1 : 0)));
			params.put("pageSize", GET_LIMIT_COUNT_STR);
		} else {
			getSearchResultUrl = UrlApi.getSearchResultUrl();
			params.put("keyWord", word);
			// A new search always starts at page 0 and fills both lists from the same reply.
			params.put("curPage", "0");
			params.put("pageSize", GET_LIMIT_COUNT_STR);
		}
		LogL.d("DataServer getSearchResultData getSearchResultUrl>>" + getSearchResultUrl);
		LogL.d("DataServer getSearchResultData getSearchResultMap>>" + params);
		if (word == null) {
			// Copied to a final local so the callback can use it as the cache URL.
			final String getResultUrl = getSearchResultUrl;
			NetworkUtils.getRequest(context, getSearchResultUrl, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogL.d("DataServer getSearchResultData onResponse>>" + response);
					proSearchRecommendRes(context, response, searchRecomList, getResult);
					if (getResult.success) {
						CacheManager.putCache(getResultUrl, "SearchRecommend", response.toString(),
								System.currentTimeMillis());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					LogL.d("DataServer getSearchResultData VolleyError>>" + volleyError);
					getResult.error = getErrorMessage(volleyError);
					getResult.signal.countDown();
				}
			}, "getSearchResultData");

		} else {
			NetworkUtils.postParams(context, getSearchResultUrl, params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogL.d("DataServer getSearchResultData onResponse>>" + response);
					final ApiResponse<AppSearchGet> apiResult = new ApiResponse<>(response,
							new TypeToken<AppSearchGet>() {
							});
					if (apiResult.getOk()) {
						AppSearchGet searchResultRes = apiResult.getData();
						if (searchResultRes == null) {
							getResult.error = context.getString(R.string.GetDataEmpty);
						} else {
							// Recommendations are read only when a list was given for them, so
							// related-paging calls skip them.
							if (searchRecomList != null && searchResultRes.zlAppDtoList.recomList != null
									&& searchResultRes.zlAppDtoList.recomList.size() != 0) {
								AppData appData = null;
								for (AppSearch mem : searchResultRes.zlAppDtoList.recomList) {
									appData = AppDataManager.getInstance().obtainAppData(mem.packageName);
									appData.mPackageName = mem.packageName;
									appData.mApkName = mem.title;
									if (appData.mNetInfo == null) {
										appData.mNetInfo = new AppNetInfo();
									}
									appData.mNetInfo.mId = (int) mem.id;
									appData.mNetInfo.mAppIconUrl = mem.imgUrl;
									appData.mNetInfo.mApkSizeLong = Long.parseLong(mem.bytes);
									appData.mNetInfo.mDownloadUrl = mem.downloadUrl;
									appData.mNetInfo.mDownloadTotal = mem.downloadCountStr + "次下载";
									appData.mNetInfo.mApkSize = StringUtils.formatFileSize(appData.mNetInfo.mApkSizeLong) + " "
											+ appData.mNetInfo.mDownloadTotal;
									appData.mNetInfo.mApkInfo = mem.description;
									appData.mNetInfo.mVersion = mem.versionCode;
									appData.mNetInfo.mFileName = mem.packageName + mem.versionCode + ".apk";
									appData.mTypeId = Integer.parseInt(mem.typId);
									appData.mNetInfo.mAwardType = StringUtils.isEmpty(mem.awardType) ? 0
											: Integer.parseInt(mem.awardType);
									appData.mNetInfo.mAwardPoint = mem.point;
									appData.resetAppState();
									searchRecomList.add(appData);
								}
							}

							if (searchResultRes.zlAppDtoList.relateList != null
									&& searchResultRes.zlAppDtoList.relateList.size() >= 0) {
								AppData appData = null;
								for (AppSearch mem : searchResultRes.zlAppDtoList.relateList) {
									appData = AppDataManager.getInstance().obtainAppData(mem.packageName);
									appData.mPackageName = mem.packageName;
									appData.mApkName = mem.title;
									if (appData.mNetInfo == null) {
										appData.mNetInfo = new AppNetInfo();
									}
									appData.mNetInfo.mId = (int) mem.id;
									appData.mNetInfo.mAppIconUrl = mem.imgUrl;
									appData.mNetInfo.mApkSizeLong = Long.parseLong(mem.bytes);
									appData.mNetInfo.mDownloadUrl = mem.downloadUrl;
									appData.mNetInfo.mDownloadTotal = mem.downloadCountStr + "次下载";
									appData.mNetInfo.mApkSize = StringUtils.formatFileSize(appData.mNetInfo.mApkSizeLong) + " "
											+ appData.mNetInfo.mDownloadTotal;
									appData.mNetInfo.mApkInfo = mem.description;
									appData.mNetInfo.mVersion = mem.versionCode;
									appData.mNetInfo.mFileName = mem.packageName + mem.versionCode + ".apk";
									appData.mTypeId = Integer.parseInt(mem.typId);
									appData.mNetInfo.mAwardType = StringUtils.isEmpty(mem.awardType) ? 0
											: Integer.parseInt(mem.awardType);
									appData.mNetInfo.mAwardPoint = mem.point;
									appData.resetAppState();
									searchRelateList.add(appData);
								}
							}
							// A missing related list, or fewer than GET_LIMIT_COUNT related
							// entries, marks the end of the results.
							getResult.success = true;
							if (searchResultRes.zlAppDtoList.relateList == null
									|| searchResultRes.zlAppDtoList.relateList.size() < GET_LIMIT_COUNT) {
								getResult.dataOver = true;
							}
						}
					} else {
						getResult.error = apiResult.getMsg();
					}
					getResult.signal.countDown();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					LogL.d("DataServer getSearchResultData VolleyError>>" + volleyError);
					getResult.error = getErrorMessage(volleyError);
					getResult.signal.countDown();
				}
			}, "getSearchResultData");
		}
	}

	/**
	 * Fetches suggestion words for the typed text and appends them to assoWord.
	 */
	public static void getAssoWordData(final Context context, String inputWord, final ArrayList<String> assoWord,
			final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getSearchRecommendData doInBackground >>");
				result.signal = new CountDownLatch(1);
				getAssoWord(context, inputWord, assoWord, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the suggestions from the reply's "msg" text rather than through ApiResponse. Nothing
	 * is cached, so each keystroke that calls this goes to the network.
	 */
	private static void getAssoWord(final Context context, String inputWord, final ArrayList<String> assoWord,
			final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getAssoWordUrl = UrlApi.getAssoWordUrl();
		final Map<String, String> params = new HashMap<>();
		params.put("associateWord", inputWord);
		LogL.d("DataServer getAssoWord getAssoWordUrl>>" + getAssoWordUrl);

		NetworkUtils.postParams(context, getAssoWordUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getAssoWord onResponse>>" + response);
				try {
					// The text is split on commas, and the first piece is never added.
					String words = response.getString("msg");
					if (!StringUtils.isEmpty(words)) {
						String[] wordList = words.split(",");
						// A single piece, or a second piece equal to "[]]", adds no words.
						if (wordList.length > 1 && !wordList[1].equals("[]]")) {
							String assoWordMem;
							// Each kept piece is trimmed by fixed character counts. With exactly
							// two pieces, 2 leading and 3 trailing characters go. With more
							// pieces, the first kept piece loses 2 and 1, middle pieces lose 1 on
							// each side, and the last loses 1 and 3.
							for (int i = 1; i < wordList.length; i++) {
								if (wordList.length == 2) {
									assoWordMem = wordList[i].substring(2, wordList[i].length() - 3);
								} else {
									if (i == 1) {
										assoWordMem = wordList[i].substring(2, wordList[i].length() - 1);
									} else if (i == wordList.length - 1) {
										assoWordMem = wordList[i].substring(1, wordList[i].length() - 3);
									} else {
										assoWordMem = wordList[i].substring(1, wordList[i].length() - 1);
									}
								}
								assoWord.add(assoWordMem);
							}
						}
					}
					// An empty msg still counts as success with no words. An exception, such as a
					// missing msg or a piece too short to trim, leaves success false, and finally
					// counts the latch down either way.
					getResult.success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					getResult.signal.countDown();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getAssoWord VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getAssoWord");
	}

	/**
	 * Fetches the current hot search word into hot_word.
	 */
	public static void getHotWordData(final Context context, final AppHotWordM hot_word,
			final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getHotWordData doInBackground >>");
				result.signal = new CountDownLatch(1);
				getHotWord(context, hot_word, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Copies id, output number, version flag and word from the reply into the caller's object in
	 * place.
	 */
	private static void getHotWord(final Context context, final AppHotWordM hotWord, final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getHotWordUrl = UrlApi.getHotWordUrl();
		LogL.d("DataServer getHotWord getHotWordUrl>>" + getHotWordUrl);

		NetworkUtils.getRequest(context, getHotWordUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getHotWord onResponse>>" + response);
				final ApiResponse<AppHotWordM> apiResult = new ApiResponse<>(response,
						new TypeToken<AppHotWordM>() {
						});
				if (apiResult.getOk()) {
					AppHotWordM searchResultRes = apiResult.getData();
					if (searchResultRes == null) {
						getResult.error = context.getString(R.string.GetDataEmpty);
					} else {
						// The caller's object keeps its identity, so the caller reads the new
						// values from the same reference.
						hotWord.id = searchResultRes.id;
						hotWord.outputNo = searchResultRes.outputNo;
						hotWord.versionFlag = searchResultRes.versionFlag;
						hotWord.word = searchResultRes.word;
						getResult.success = true;
					}
				} else {
					getResult.error = apiResult.getMsg();
				}
				getResult.signal.countDown();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getHotWord VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getHotWord");
	}

	// app updater manager
	public static void getUpdateInfo(final Context context, final ArrayList<AppData> updateListInfo,
			final ArrayList<AppData> sameListInfo, final DataGetListener mReadyListener) {
		// Asks the server which apps in updateListInfo have updates. The request is built and sent
		// inside doInBackground, which then waits on the latch for the reply.
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getUpdateInfo doInBackground >>");
				result.signal = new CountDownLatch(1);
				String getAppUpdateUrl = UrlApi.getAppUpdateUrl();
				LogL.d("DataServer getUpdateInfo getAppUpdateUrl>>" + getAppUpdateUrl);

				ArrayList<JSONObject> postAppList = new ArrayList<>();
				// Each entry sends its installed version code and package name. A failure for one
				// entry is logged, and its partly filled object is still sent.
				for (AppData appData : updateListInfo) {
					JSONObject appItemMap = new JSONObject();
					try {
						appItemMap.put("versionCode", appData.mInstallInfo.mVersion);
						appItemMap.put("packageName", appData.mPackageName);
						LogL.d("DataServer getUpdateInfo getAppUpdateUrl packageName>>" + appData.mApkName);
					} catch (Exception e) {
						LogL.d("DataServer getUpdateInfo getAppUpdateUrl Exception>>" + e);
					}
					postAppList.add(appItemMap);
				}
				// The body wraps the list's JSON text under "apps"; an empty input sends "apps"
				// with an empty array.
				String jsonString = "{\"apps\":" + postAppList.toString() + "}";
				LogL.d("DataServer getUpdateInfo getAppUpdateUrl map>>" + jsonString);

				NetworkUtils.postRaw(context, getAppUpdateUrl, jsonString, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogL.d("DataServer getUpdateInfo getAppUpdateUrl onResponse>>" + response);
						final ApiResponse<ArrayList<AppForCheck>> apiResult = new ApiResponse<>(response,
								new TypeToken<ArrayList<AppForCheck>>() {
								});
						LogL.d("DataServer getUpdateInfo getAppUpdateUrl apiResult>>" + apiResult.getOk());
						// Success follows the API flag alone, even when no entry in the reply
						// matches a known app.
						result.success = apiResult.getOk();
						if (apiResult.getOk()) {
							ArrayList<AppForCheck> updateAppRes = apiResult.getData();
							LogL.d("DataServer getUpdateInfo getAppUpdateUrl apps>>" + updateAppRes.size());
							AppData parseUpdateData = null;
							for (AppForCheck mem : updateAppRes) {
								// Packages unknown to AppDataManager are skipped.
								parseUpdateData = AppDataManager.getInstance().getAppData(mem.packageName);
								if (parseUpdateData != null) {
									if (parseUpdateData.mUpdateInfo == null) {
										parseUpdateData.mUpdateInfo = new AppUpdateInfo();
									}
									// Update details are replaced only by a higher version code,
									// so an older reply never lowers them.
									if (parseUpdateData.mUpdateInfo.mVersionCode < mem.versionCode) {
										parseUpdateData.mUpdateInfo.mVersionName = mem.versionName;
										parseUpdateData.mUpdateInfo.mChangeLog = mem.changeLog;
										parseUpdateData.mUpdateInfo.mDownloadUrl = mem.validDownloadUrl;
										parseUpdateData.mUpdateInfo.mSize = mem.bytes;
										parseUpdateData.mUpdateInfo.mVersionCode = mem.versionCode;
									}
									// sameListInfo may be null; otherwise each matched app is
									// added once, even across repeated calls.
									if (sameListInfo != null && !sameListInfo.contains(parseUpdateData)) {
										sameListInfo.add(parseUpdateData);
									}
									parseUpdateData.resetAppState();
								}
							}
						}
						result.signal.countDown();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogL.d("DataServer getUpdateInfo VolleyError>>" + volleyError);
						result.error = getErrorMessage(volleyError);
						result.success = false;
						result.signal.countDown();
					}
				}, "getUpdateInfo", 1);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				LogL.d("DataServer getUpdateInfo onPostExecute>>" + result.success);
				if (result.success) {
					mReadyListener.onGetDataSuccess();
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads a page of download award records of one award type into award_data.
	 */
	public static void getDownloadAwardData(final Context context, final ArrayList<AppDownloadAwardRecord2Show> award_data,
			final int award_state, final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getDownloadAwardData doInBackground >>");
				result.signal = new CountDownLatch(1);
				getMyAwardData(context, award_data, award_state, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void getMyAwardData(final Context context, final ArrayList<AppDownloadAwardRecord2Show> award_data,
			final int award_state, final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";
		// start is the number of records already held, so each call fetches the next page.
		int size = award_data.size();

		String getDownloadAwardUrl = UrlApi.getDownloadAwardUrl();
		final Map<String, String> params = new HashMap<>();
		params.put("start", String.valueOf(size));
		params.put("limit", GET_LIMIT_COUNT_STR);
		// award_state is sent as-is as the award type filter.
		params.put("awardType", String.valueOf(award_state));
		LogL.d("DataServer getMyAwardData getDownloadAwardUrl>>" + getDownloadAwardUrl);

		NetworkUtils.postParams(context, getDownloadAwardUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getMyAwardData onResponse>>" + response);
				final ApiResponse<AppDownloadAwardRecord> apiResult = new ApiResponse<>(response,
						new TypeToken<AppDownloadAwardRecord>() {
						});
				if (apiResult.getOk()) {
					AppDownloadAwardRecord awardDataRes = apiResult.getData();
					if (awardDataRes == null || awardDataRes.list == null || awardDataRes.list.size() < 0) {
						// A missing list with a total of 0 is an empty result rather than an
						// error: success with dataOver set.
						if (awardDataRes != null && awardDataRes.total == 0) {
							getResult.dataOver = true;
							getResult.success = true;
						} else {
							getResult.error = context.getString(R.string.GetDataEmpty);
						}
					} else {
						DataServer.convert2DownloadAwardData(awardDataRes, award_data);
						getResult.success = true;
						if (awardDataRes.list.size() < GET_LIMIT_COUNT) {
							getResult.dataOver = true;
						}
					}
				} else {
					getResult.error = apiResult.getMsg();
				}
				getResult.signal.countDown();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getMyAwardData VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getMyAwardData");
	}

	/**
	 * Copies each record's fields into a new object appended to award_data, in server order.
	 */
	private static void convert2DownloadAwardData(AppDownloadAwardRecord awardDataRes,
			ArrayList<AppDownloadAwardRecord2Show> award_data) {
		for (AppDownloadAwardRecord2Show mem : awardDataRes.list) {
			AppDownloadAwardRecord2Show awardDataMem = new AppDownloadAwardRecord2Show();

			awardDataMem.drawStatus = mem.drawStatus;
			awardDataMem.coupon = mem.coupon;
			awardDataMem.couponStatus = mem.couponStatus;
			awardDataMem.deadline = mem.deadline;
			awardDataMem.drawTime = mem.drawTime;
			awardDataMem.startTime = mem.startTime;
			awardDataMem.endTime = mem.endTime;
			awardDataMem.content = mem.content;

			award_data.add(awardDataMem);
		}
	}

	/**
	 * Reports one user action for an app to the behaviour endpoint. There is no listener, and the
	 * outcome is only logged.
	 */
	public static void sendBehaviourData(Context context, String appPackageName, String appId) {
		// send app local state to server
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer sendBehaviourData doInBackground >>");
				result.signal = new CountDownLatch(1);
				String getUserBehaviourUrl = UrlApi.sendUserBehaviourUrl();
				LogL.d("DataServer sendBehaviourData getUserBehaviourUrl>>" + getUserBehaviourUrl);

				// send app action param
				JSONObject jsonObject = new JSONObject();
				try {
					// City and province are URL-encoded as UTF-8, or sent as empty text when
					// missing. An exception while building stops the build, and the partly built
					// object is still posted.
					String mCityStr = LocationManager.getInstance().getInfo().city;
					String mProvinceStr = LocationManager.getInstance().getInfo().province;

					jsonObject.put("device", ApiConfig.defaultHost);
					jsonObject.put("imei", AppGlobals.getDeviceId2());

					JSONArray user_action = new JSONArray();
					JSONObject user_age = new JSONObject();
					JSONObject app_info = new JSONObject();

					// Time is the current epoch time in milliseconds; latitude and longitude are
					// sent as text.
					user_age.put("time", System.currentTimeMillis());
					user_age.put("ip", IpUtils.getIpAddress());
					user_age.put("uid", AppGlobals.getUserId());
					user_age.put("lat", String.valueOf(LocationManager.getInstance().getInfo().latitude));
					user_age.put("lng", String.valueOf(LocationManager.getInstance().getInfo().longitude));
					user_age.put("city",
							StringUtils.isEmpty(mCityStr) ? "" : URLEncoder.encode(mCityStr, "UTF-8"));
					user_age.put("province",
							StringUtils.isEmpty(mProvinceStr) ? "" : URLEncoder.encode(mProvinceStr, "UTF-8"));
					// action
					user_age.put("action", 401);
					// rel
					app_info.put("rel", appPackageName + "@#@" + appId);
					// The rel value is the package name and app id joined by "@#@", e.g.
					// "com.example.app@#@15".
					user_age.put("data", app_info);
					user_action.put(user_age);
					jsonObject.put("records", user_action);
				} catch (Exception e) {
					LogL.e(e);
				}

				LogL.d("DataServer sendBehaviourData jsonObject>>" + jsonObject);
				// network
				NetworkUtils.postRaw(context, getUserBehaviourUrl, jsonObject.toString(),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								LogL.d("DataServer sendBehaviourData onResponse>>" + response);
								// A reply with any content counts as success; only the error
								// callback marks failure.
								result.success = true;
								result.signal.countDown();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								LogL.d("DataServer sendBehaviourData VolleyError>>" + volleyError);
								result.error = getErrorMessage(volleyError);
								result.success = false;
								result.signal.countDown();
							}
						}, "sendBehaviourData", 1);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				LogL.d("DataServer sendBehaviourData onPostExecute>>" + result.success);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	// app total manager
	public static void getAppUseTotal(final Context context, final UseDetailTotal useDetailTotal,
			final DataGetListener mReadyListener) {
		// Loads the user's app usage totals into useDetailTotal.
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getAppUseTotal doInBackground >>");
				result.signal = new CountDownLatch(1);
				getAppUseTotalReal(context, useDetailTotal, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends only the user id. When the API flag is set, the reply is converted into
	 * useDetailTotal.
	 */
	private static void getAppUseTotalReal(final Context context, final UseDetailTotal useDetailTotal,
			final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getAppUseTotalUrl = UrlApi.getAppUseTotalUrl();
		LogL.d("DataServer getAppUseTotalReal getAppUseTotalUrl>>" + getAppUseTotalUrl);
		Map<String, String> params = new HashMap<>();
		String uid = AppGlobals.getUserId();
		params.put("uid", uid);
		LogL.d("DataServer getAppUseTotalReal map>>" + params);

		NetworkUtils.postParams(context, getAppUseTotalUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getAppUseTotalReal onResponse>>" + response);
				final ApiResponse<AppUseOrbitTotal> apiResult = new ApiResponse<>(response,
						new TypeToken<AppUseOrbitTotal>() {
						});
				// success is set before conversion, so a conversion exception would not clear it.
				if (apiResult.getOk()) {
					getResult.success = true;
					DataServer.convertUseTotalInfoData(context, apiResult.getData(), useDetailTotal);
				} else {
					getResult.error = apiResult.getMsg();
				}
				getResult.signal.countDown();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getAppUseTotalReal VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getAppUseTotalReal");

	}

	/**
	 * Fills the total time and, when the reply has category shares, a new type list. The first
	 * five map entries each get an item with colours 0 to 4, the sixth becomes the remainder item
	 * with colour 5, and later entries are not read.
	 */
	private static void convertUseTotalInfoData(Context context, AppUseOrbitTotal useTotalDataRes,
			UseDetailTotal useDetailTotal) {
		useDetailTotal.mTotalUseTime = useTotalDataRes.totalUseTime;
		LogL.d("DataServer getAppUseTotalReal mTotalUseTime>>" + useTotalDataRes.totalUseTime);

		if (useTotalDataRes.appCategoryScale != null) {
			LogL.d("DataServer getAppUseTotalReal appCategoryScale>>" + useTotalDataRes.appCategoryScale);

			UseDetailTotalItem tmpItem;
			int index = 0;
			long total = 0;
			UseDetailTotalItem otherItem = null;
			useDetailTotal.mTypeInfo = new ArrayList<>();
			// Which entries come first follows the map's own iteration order.
			for (Map.Entry<String, String> entry : useTotalDataRes.appCategoryScale.entrySet()) {
				if (index < 5) {
					tmpItem = new UseDetailTotalItem();
					tmpItem.mTypeName = entry.getKey();
					tmpItem.mUseTime = Long.parseLong(entry.getValue());
					// Colours are resolved through the context's resources from the ColorUseTotal
					// ids.
					tmpItem.mTypeColor = context.getResources().getColor(
							ColorUseTotal[index]);
					total += tmpItem.mUseTime;
					useDetailTotal.mTypeInfo.add(tmpItem);
				} else if (index == 5) {
					otherItem = new UseDetailTotalItem();
					otherItem.mTypeName = entry.getKey();
					otherItem.mUseTime = Long.parseLong(entry.getValue());
					otherItem.mTypeColor = context.getResources().getColor(ColorUseTotal[5]);
				} else if (index > 5) {
					break;
				}
				index++;
			}

			// otherItem is set only at index 5, after which index becomes 6, so whenever it exists
			// it is relabelled and its time replaced by what the first five leave of the total.
			// Example: a total of 1000 with the five summing to 700 gives 300; a sum above the
			// total gives 0.
			if (otherItem != null) {
				if (index > 5) {
					// remaining time of all categories not listed individually
					otherItem.mTypeName = "其他";
					otherItem.mUseTime = Math.max(0, useDetailTotal.mTotalUseTime - total);
				}
				useDetailTotal.mTypeInfo.add(otherItem);
			}
		}
	}

	/**
	 * Loads per-app usage for the user and appends the installed apps to appListInfo.
	 */
	public static void getAppUseDetail(final Context context, final ArrayList<AppData> appListInfo,
			final DataGetListener mReadyListener) {
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getAppUseDetail doInBackground >>");
				result.signal = new CountDownLatch(1);
				getAppUseDetailReal(context, appListInfo, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends the user id and hands an OK reply to convertUseDetailData.
	 */
	private static void getAppUseDetailReal(final Context context, final ArrayList<AppData> appListInfo,
			final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getAppUseDetailUrl = UrlApi.getAppUseDetailUrl();
		LogL.d("DataServer getAppUseDetailReal getAppUseDetailUrl>>" + getAppUseDetailUrl);
		Map<String, String> params = new HashMap<>();
		String uid = AppGlobals.getUserId();
		params.put("uid", uid);
		LogL.d("DataServer getAppUseDetailReal map>>" + params);

		NetworkUtils.postParams(context, getAppUseDetailUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getAppUseDetailReal onResponse>>" + response);
				final ApiResponse<AppUseOrbitDetail> apiResult = new ApiResponse<>(response,
						new TypeToken<AppUseOrbitDetail>() {
						});
				if (apiResult.getOk()) {
					getResult.success = true;
					DataServer.convertUseDetailData(context, apiResult.getData(), appListInfo);
				} else {
					getResult.error = apiResult.getMsg();
				}
				getResult.signal.countDown();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getAppUseDetailReal VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getAppUseDetailReal");

	}

	/**
	 * For each reported package, only apps that AppDataManager knows and that have install info
	 * are kept. Each gets a new UseDetailData with its last-use and total time and is appended to
	 * appListInfo, which is not cleared first.
	 */
	private static void convertUseDetailData(Context context, AppUseOrbitDetail useDetailDataRes,
			ArrayList<AppData> appListInfo) {
		LogL.d("DataServer getAppUseTotalReal mTotalUseTime>>");

		if (useDetailDataRes.useOrbitAppList != null && useDetailDataRes.useOrbitAppList.size() > 0) {
			LogL.d("DataServer getAppUseTotalReal SIZE>>" + useDetailDataRes.useOrbitAppList.size());
			for (AppUseOrbitDetailApp mem : useDetailDataRes.useOrbitAppList) {
				LogL.d("DataServer getAppUseTotalReal packageName>>" + mem.packageName);
				AppData tmpData = AppDataManager.getInstance().getAppData(mem.packageName);
				// Packages not installed or not known are skipped silently.
				if (tmpData != null && tmpData.mInstallInfo != null) {
					LogL.d("DataServer getAppUseTotalReal mApkName>>" + tmpData.mApkName);
					tmpData.mUseDetailData = new UseDetailData();
					tmpData.mUseDetailData.mLastUserTime = mem.departureTime;
					tmpData.mUseDetailData.mUserTime = mem.totalUseTime;
					appListInfo.add(tmpData);
				} else {
					continue;
				}
			}
		}
	}

	// get user ranking
	public static void getUserRankingData(final Context context, final ArrayList<MasterRankData> user_raking,
			final int rank_choose, final DataGetListener mReadyListener) {
		// Loads the user ranking for the chosen tab into user_raking.
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getAppUseDetail doInBackground >>");
				result.signal = new CountDownLatch(1);
				getUserRankingReal(context, user_raking, rank_choose, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * type is rank_choose + 1. Only 1 (installs) and 2 (activity) are parsed; other types end
	 * unsuccessful with an empty error. Only the top 50 are loaded, with no paging.
	 */
	private static void getUserRankingReal(final Context context, final ArrayList<MasterRankData> user_raking,
			final int rank_choose, final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getUserRankingUrl = UrlApi.getUserRankingSearchUrl();
		LogL.d("DataServer getUserRankingReal getUserRankingUrl>>" + getUserRankingUrl);
		Map<String, String> params = new HashMap<>();
		final int type = rank_choose + 1;
		params.put("type", String.valueOf(type));
		params.put("start", "0");
		params.put("limit", "50");
		LogL.d("DataServer getUserRankingReal map>>" + params);

		NetworkUtils.postParams(context, getUserRankingUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getUserRankingReal onResponse>>" + response);
				// The reply type depends on the tab: installs for type 1, activity for type 2.
				if (type == 1) {
					final ApiResponse<AppStoreUsrGrowthRank4InstallList> apiResult = new ApiResponse<>(response,
							new TypeToken<AppStoreUsrGrowthRank4InstallList>() {
							});
					if (apiResult.getOk()) {
						getResult.success = true;
						AppStoreUsrGrowthRank4InstallList rankingDataRes = apiResult.getData();
						convertMasterRankData(context, rankingDataRes.list, type, user_raking);
					} else {
						getResult.error = apiResult.getMsg();
					}
					getResult.signal.countDown();
				} else if (type == 2) {
					final ApiResponse<AppStoreUsrGrowthRank4ActivityList> apiResult = new ApiResponse<>(response,
							new TypeToken<AppStoreUsrGrowthRank4ActivityList>() {
							});
					if (apiResult.getOk()) {
						getResult.success = true;
						AppStoreUsrGrowthRank4ActivityList rankingDataRes = apiResult.getData();
						convertMasterRankData(context, rankingDataRes.list, type, user_raking);
					} else {
						getResult.error = apiResult.getMsg();
					}
					getResult.signal.countDown();
				} else {
					// Any other type counts down with success still false and an empty error.
					getResult.signal.countDown();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getUserRankingReal VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getUserRankingReal");
	}

	/**
	 * Maps ranking rows into MasterRankData: type 1 rows give their install count as the number,
	 * type 2 rows their activity. The raw list is cast by type, so the type must match the parser
	 * that produced it.
	 */
	private static void convertMasterRankData(Context context, ArrayList rankingDataList, int type,
			ArrayList<MasterRankData> rankDataList) {
		if (type == 1) {
			for (AppStoreUsrGrowthRank4Install mem : (ArrayList<AppStoreUsrGrowthRank4Install>) rankingDataList) {
				MasterRankData rankDataMem = new MasterRankData();
				rankDataMem.mUserRanking = mem.rankPosition;
				rankDataMem.mUserIconUrl = mem.headImg;
				rankDataMem.mUserNumber = mem.appInstalls;
				rankDataMem.mUserName = mem.nickname;
				rankDataList.add(rankDataMem);
			}
		} else if (type == 2) {
			for (AppStoreUsrGrowthRank4Activity mem : (ArrayList<AppStoreUsrGrowthRank4Activity>) rankingDataList) {
				MasterRankData rankDataMem = new MasterRankData();
				rankDataMem.mUserRanking = mem.rankPosition;
				rankDataMem.mUserIconUrl = mem.headImg;
				rankDataMem.mUserNumber = mem.activity;
				rankDataMem.mUserName = mem.nickname;
				rankDataList.add(rankDataMem);
			}
		}
	}

	// get my ranking
	public static void getMyUserRanking(final Context context, final MasterRankData my_rank, final int rank_choose,
			final DataGetListener mReadyListener) {
		// Loads the current user's own rank for the chosen tab into my_rank in place.
		new AsyncTask<Void, Void, Void>() {
			final GetDataResult result = new GetDataResult();

			@Override
			protected Void doInBackground(Void... params) {
				LogL.d("DataServer getMyUserRanking doInBackground >>");
				result.signal = new CountDownLatch(1);
				getMyUserRankingReal(context, my_rank, rank_choose, result);
				try {
					result.signal.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (result.success) {
					mReadyListener.onGetDataSuccess();
					if (result.dataOver) {
						mReadyListener.onGetDataOver();
					}
				} else {
					mReadyListener.onGetDataError(result.error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Uses the same type mapping as getUserRankingReal: type is rank_choose + 1, and only types 1
	 * and 2 fill my_rank. This request also carries the user id.
	 */
	private static void getMyUserRankingReal(final Context context, final MasterRankData my_rank,
			final int rank_choose, final GetDataResult getResult) {
		getResult.success = false;
		getResult.error = "";

		String getMyUserRankingUrl = UrlApi.getUserRankingMeUrl();
		LogL.d("DataServer getMyUserRankingReal getMyUserRankingUrl>>" + getMyUserRankingUrl);
		Map<String, String> params = new HashMap<>();
		final int type = rank_choose + 1;
		params.put("type", String.valueOf(type));
		String uid = AppGlobals.getUserId();
		params.put("uid", uid);
		LogL.d("DataServer getMyUserRankingReal map>>" + params);

		NetworkUtils.postParams(context, getMyUserRankingUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogL.d("DataServer getMyUserRankingReal onResponse>>" + response);
				if (type == 1) {
					final ApiResponse<AppStoreUsrGrowthRank4Install> apiResult = new ApiResponse<>(response,
							new TypeToken<AppStoreUsrGrowthRank4Install>() {
							});
					if (apiResult.getOk()) {
						getResult.success = true;
						AppStoreUsrGrowthRank4Install myRankDataRes = apiResult.getData();
						convertMyMasterRankData(context, myRankDataRes, type, my_rank);
					} else {
						getResult.error = apiResult.getMsg();
					}
					getResult.signal.countDown();

				} else if (type == 2) {
					final ApiResponse<AppStoreUsrGrowthRank4Activity> apiResult = new ApiResponse<>(response,
							new TypeToken<AppStoreUsrGrowthRank4Activity>() {
							});
					if (apiResult.getOk()) {
						getResult.success = true;
						AppStoreUsrGrowthRank4Activity myRankDataRes = apiResult.getData();
						convertMyMasterRankData(context, myRankDataRes, type, my_rank);
					} else {
						getResult.error = apiResult.getMsg();
					}
					getResult.signal.countDown();
				} else {
					getResult.signal.countDown();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogL.d("DataServer getMyUserRankingReal VolleyError>>" + volleyError);
				getResult.error = getErrorMessage(volleyError);
				getResult.signal.countDown();
			}
		}, "getMyUserRankingReal");
	}

	/**
	 * Rank, avatar and nickname come from the shared base type. The number is read from the
	 * subclass chosen by type, and any other type leaves it unchanged.
	 */
	private static void convertMyMasterRankData(Context context, AppStoreUsrGrowthRank4 myRankingData, int type,
			MasterRankData rankData) {
		rankData.mUserRanking = myRankingData.rankPosition;
		rankData.mUserIconUrl = myRankingData.headImg;

		if (type == 1) {
			rankData.mUserNumber = ((AppStoreUsrGrowthRank4Install) myRankingData).appInstalls;
		} else if (type == 2) {
			rankData.mUserNumber = ((AppStoreUsrGrowthRank4Activity) myRankingData).activity;
		}

		rankData.mUserName = myRankingData.nickname;
	}
}
