/*
 * Runs a scrollable card page whose visible state is kept in mWindowShow: a no-network circle
 * view, the card list, or a load-failure view with a search header and pull-to-refresh. dealShow
 * is the main entry for loading; it picks the state, asks CardpoolManager for the page modules,
 * then doGetCard issues recommend, life-app and composite requests. A fromWhere code decides which
 * of those requests run, and their answers refresh headers through the BannerListener adapter.
 * Broadcasts, EventBus events, content observers, manager listeners and a DailyScheduler feed back
 * into dealShow, doGetCard or single header refreshes. A java.util.Timer refreshes stock content
 * every minute while mInPcardPool is set and the stock module is current. Everything hooked up in
 * register during onCreateView is undone in unRegister from onDestroy.
 */
package com.taldalia.avatar.cardpool.fragment;

import de.greenrobot.event.EventBus;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.utils.AppUtils;
import base.utils.NetworkUtils;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.adapter.AlbumAdapter;
import com.taldalia.avatar.cardpool.adapter.BannerListener;
import com.taldalia.avatar.cardpool.activity.SubscribeActivity;
import com.taldalia.avatar.cardpool.holder.BaseCardHolder;
import com.taldalia.avatar.cardpool.holder.BaseViewHolder;
import com.taldalia.avatar.cardpool.holder.QuickSettingHolder;
import com.taldalia.avatar.cardpool.holder.RecentAppHolder;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.cardpool.model.CompositeContent;
import com.taldalia.avatar.cardpool.model.InnerCircleInfo;
import com.taldalia.avatar.cardpool.model.LeftPageModule;
import com.taldalia.avatar.cardpool.model.UserConfig;
import com.taldalia.avatar.cardpool.timer.DailyScheduler;
import com.taldalia.avatar.cardpool.util.CardPoolConstants;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.cardpool.widget.BottomLineLayout;
import com.taldalia.avatar.cardpool.widget.DivisionView;
import com.taldalia.avatar.cardpool.widget.EnhanceRecyclerView;
import com.taldalia.avatar.cardpool.widget.MyCircleView;
import com.taldalia.avatar.cardpool.widget.SearchBarView2;
import com.taldalia.avatar.cardpool.widget.ToTopButton;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.ui.SearchWindowEx;
import com.taldalia.avatar.user.UserActions;
import com.taldalia.avatar.utils.SystemIntents;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order: onCreateView builds the views and registers all listeners, onResume and onPause
 * start and stop the stock timer, and onDestroy unregisters and releases the shared
 * CardpoolManager.
 */
public class CardPoolFragment extends Fragment {
	//0:无网络 2:正常显示页面 3:加载失败
	private int mWindowShow = 0;
	private View mTryTip, mLoadingLayout;
	private TextView mTryTipText, mTryTipSubTxt;
	private EnhanceRecyclerView mCardLv;
	private AlbumAdapter mCardAdpter;
	private ToTopButton mToTopButton;
	/**
	 * mSucTimes and mCallTimes count the requests issued by one doGetCard. Each answer lowers
	 * mCallTimes, and each failure lowers mSucTimes, so mSucTimes reaches zero only when every
	 * issued request has failed.
	 */
	private int mSucTimes, mCallTimes;
	/**
	 * Receivers, scheduler listeners and the stock timer post work through this handler so it runs
	 * on the handler's looper thread rather than the caller's.
	 */
	private Handler mHandler = new Handler();
	private ViewStub mFavoriteStub, mNoNetWorkStub;
	private BannerListener.OnCustomBindViewHolderListener mCustomBindViewHolderListener;
	private CardpoolManager.OnUserConfigListener mGerUserConfigListener;
	private BannerListener mWrapperAdapter;
	private DealReceiver mReceiver;
	private ImageView mHeadImg;
	private View mVipImg;
	private View mRootView;
	private View mTitleLayout;
	private BannerListener.OnGetCustomViewHolderListener mGetCustomViewHolderListener;
	private CardpoolManager.OnLeftPageModuleChangeListener mLeftPageModuleChangeListener;
	private CardpoolManager.OnStockRefreshListener mRefreshStockListener;
	private AtController.PromptPrefChangedListener mPromptPrefChangedListener;
	/**
	 * Per-fragment scheduler whose composite and life-app callbacks end up in doGetCard with
	 * fromWhere 4 and 5.
	 */
	private DailyScheduler mUpdatePolicy;
	private Timer mStockRefreshTimer = null;
	private MyTimerTask mStockRefreshTimerTask = null;
	/**
	 * Set by EventBus request 70 and cleared by request 71; the stock timer only runs while this
	 * is true.
	 */
	private boolean mInPcardPool;
	/**
	 * Stock timer arguments for Timer.schedule: the first run comes 1000 ms after start, then one
	 * every 60000 ms.
	 */
	private int mStockRefreshDelay = 1000;
	private int mStockRefresPeriod = 60000;
	/**
	 * Set by request 70 when a composite refresh was due but its header was off screen; read from
	 * outside through isDelayGetComposite.
	 */
	private boolean mDelayGetComposite;
	//记录上一次窝窝推荐刷新时间
	private long mlastCompositeUpdateTime;
	//记录来到窝窝推荐时间
	private long mReqComeToCardPoolTime;

	
	/**
	 * Three instances of the same observer class are registered for rotation, brightness mode and
	 * mobile data; any change refreshes header type 5.
	 */
	private final ContentObserver mScreenObserver = new SettingSystemObserver();
	private final ContentObserver mBrightnessObserver = new SettingSystemObserver();
	private final ContentObserver mDataObserver = new SettingSystemObserver();
	private final ContentObserver mRecentAppObserver = new RecentAppObserver();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_card_pool, container,
				false);

		init(root);

		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserActions.sendRefreshBroadcast(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A java.util.Timer cannot schedule a task that is already scheduled, so the timer is
		// stopped and rebuilt before being started again.
		if(mInPcardPool&&CardpoolManager.getInstance().isStockModule()){
			stopStockRefreshTimer();
			startStockRefreshTimer();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The stock timer never runs while the fragment is paused; onResume restarts it only under
		// the same conditions as the composite answer.
		stopStockRefreshTimer();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listeners are removed before the manager is told to save and release, so no callback
		// reaches this page during teardown.
		unRegister();
		mCardLv.clearHeaderViewInfos();
		CardUtils.refreshCards();
		CardpoolManager.getInstance().setViewHolder(null);
		CardpoolManager.getInstance().saveReadNews();
		CardpoolManager.release();
		stopStockRefreshTimer();
	}

	/**
	 * True only after showLoadFail has set state 3 and until another show method replaces it.
	 */
	public boolean isShowLoadFail() {
		return mWindowShow == 3;
	}

	/**
	 * Lets outside code reset the time used by the 30-minute check in onEventMainThread.
	 */
	public void setLastCompositeUpdateTime(long time){
		mlastCompositeUpdateTime = time;
	}
	
	public boolean isDelayGetComposite() {
		return mDelayGetComposite;
	}

	public void setDelayGetComposite(boolean delayGetComposite) {
		this.mDelayGetComposite = delayGetComposite;
	}

	private void init(View root) {
		// The manager must be set up here before any CardpoolManager.getInstance call below or in
		// register.
		CardpoolManager.setup(getActivity());
		// Each instance keeps its own scheduler.
		mUpdatePolicy = new DailyScheduler(getActivity());
		mUpdatePolicy.schedule(60, 60);
		mRootView = root;
		mTryTip = root.findViewById(R.id.tryTip);
		mTryTipText = (TextView) root.findViewById(R.id.tryTipTxt);
		mTryTipSubTxt = (TextView) root.findViewById(R.id.tryTipSubTxt);
		mLoadingLayout = root.findViewById(R.id.loadingLayout);
		// The loading layout starts hidden; CloseLoadingDialog hides it again once mCallTimes
		// drops to zero.
		mLoadingLayout.setVisibility(View.GONE);
		
		mHeadImg = (ImageView) root.findViewById(R.id.head_photo);
		mHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppGlobals.getCachedUser() != null) {
					AtActivityManager.userCenter(getActivity());

				} else {
					AtActivityManager.userLogin(getActivity());
				}
			}
		});
			mVipImg = root.findViewById(R.id.head_vip);	
			// The badge and photo follow the cached user; with no user, both fall back to the
			// default photo and a hidden badge.
			User user = AppGlobals.getCachedUser();
			if (user != null) {
				if (user.isVip()) {
					mVipImg.setVisibility(View.VISIBLE);
				} else {
					mVipImg.setVisibility(View.GONE);
				}
				Bitmap photo = AppUtils.getUserPhoto(user);
				// A recycled Bitmap cannot be drawn, so it gets the same default image as a
				// missing one.
				if (photo != null && !photo.isRecycled()) {
					mHeadImg.setImageBitmap(photo);
				} else {
					mHeadImg.setImageResource(R.drawable.acui_default_photo);
				}
			} else {
				mHeadImg.setImageResource(R.drawable.acui_default_photo);
				mVipImg.setVisibility(View.GONE);
			}
		mCardLv = (EnhanceRecyclerView) root.findViewById(R.id.cardLv);
		mCardLv.setLayoutManager(new LinearLayoutManager(getActivity()));
		((SimpleItemAnimator) mCardLv.getItemAnimator()).setSupportsChangeAnimations(false);
		mCardLv.setCardPoolFragment(this);
		
		mFavoriteStub = (ViewStub) root.findViewById(R.id.viewstub_favorite);
		mNoNetWorkStub = (ViewStub) root.findViewById(R.id.viewstub_nonetwork);
		
		
		mCardAdpter = new AlbumAdapter();
		mCardLv.setAdapter(mCardAdpter);
		mToTopButton = (ToTopButton) root.findViewById(R.id.toTopButton);
		mCardLv.setToTopButton(mToTopButton);
		mToTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a long jump, the list first snaps to position 4 and then smooth-scrolls, so
				// the animation covers at most four items. Example: with first visible item 20, it
				// jumps to 4, then scrolls to 0.
				int firstVisibleItem = ((LinearLayoutManager) mCardLv.getLayoutManager())
						.findFirstVisibleItemPosition();
				if (firstVisibleItem > 4) {
					((LinearLayoutManager) mCardLv.getLayoutManager())
							.scrollToPositionWithOffset(4, 0);
				}
				
				mCardLv.smoothScrollToPosition(0);
				
			}

		});
		// The list reports a wrapping adapter, cast to BannerListener; header and data
		// notifications go through it rather than through mCardAdpter.
		mWrapperAdapter = (BannerListener) mCardLv.getAdapter();	

		mTitleLayout = root
				.findViewById(R.id.cardPoolTitle);
		root.findViewById(R.id.SubBtn).setOnClickListener(subBtnClickListener);
		// Pull-to-refresh from the normal card list uses fromWhere 1, which loads recommendations
		// only; showLoadFail swaps in fromWhere 2.
		mCardLv.setPullToRefreshListener(new EnhanceRecyclerView.PullToRefreshListener() {
			@Override
			public void onRefreshing() {
				dealShow(false, 1);
			}
		});

		// The manager is told whether cards can load from the current network state; the
		// connectivity receiver keeps this flag updated afterwards.
		CardpoolManager.getInstance().setCardLoaded(
				NetworkUtils.isNetworkAvailable(getActivity()));
		// register runs before the first dealShow so that the custom bind and create holder
		// listeners are already on the wrapper adapter when headers are added.
		register();
		
		dealShow();
	}
	
	

	/**
	 * Branches on mWindowShow: 1 and 0 only show a toast, and any other state opens
	 * SubscribeActivity with a slide-in animation.
	 */
	private void dealSubBtnClick() {

		if (mWindowShow == 1) {
			Toast.makeText(getActivity(),
					getString(R.string.cardpool_no_subscribe),
					Toast.LENGTH_SHORT).show();
		} else if (mWindowShow == 0) {
			Toast.makeText(getActivity(),
					getString(R.string.cardpool_no_network),
					Toast.LENGTH_SHORT).show();
		} else {

			Intent intent = new Intent(getActivity(), SubscribeActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.at_menu_left_in,
					R.anim.at_menu_left_out);
		}

	}

	private View.OnClickListener subBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Without prior consent, a prompt is shown and the action runs only on confirm; reject
			// does nothing.
			if (!AtController.isAgreedPrompt()) {
				AtController.showPromptDialog(getActivity(),
						new AtController.PromptDialogClickListener() {

							@Override
							public void onClickConfirm() {
								dealSubBtnClick();
							}

							@Override
							public void onClickReject() {

							}
						});
			} else {
				dealSubBtnClick();
			}

		}

	};
	
	 private View.OnClickListener netSetClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same consent gate as the subscribe button, but confirming opens the system
				// settings screen.
				if (!AtController.isAgreedPrompt()) {
					AtController.showPromptDialog(getActivity(),
							new AtController.PromptDialogClickListener() {

								@Override
								public void onClickConfirm() {
									SystemIntents.openSettings(getActivity());
								}

								@Override
								public void onClickReject() {

								}
							});
				} else {
					SystemIntents.openSettings(getActivity());
				}
				
			}

		};


	
	private View createTitleView() {
		View view = new SearchWindowEx(getActivity(),
				null);
		return view;
	}

	private View createDivisionView() {
		return new DivisionView(this.getActivity());
	}

	/**
	 * Default entry: no forced module reload and fromWhere 0, so all three request kinds may run.
	 */
	private void dealShow() {
		dealShow(false);

	}

	private void dealShow(Boolean forceGetSubscribe) {
		dealShow(forceGetSubscribe, 0);
	}

	/**
	 * Every dealShow overload ends here: with no network or no consent yet the no-network view
	 * shows; else the page is laid out, then the modules are loaded (again from the server when
	 * forced) and their content requested; with no modules and none known, the failure view shows.
	 */
	private void dealShow(Boolean forceGetSubscribe, final int fromWhere) {
		if (!NetworkUtils.isNetworkAvailable(getActivity()) || !AtController.isAgreedPrompt()) {
			ShowNoNetWork();
			return;
		}
		ShowCardPool(fromWhere);
		CardpoolManager.getInstance().loadLeftPageModules(1, new CardpoolManager.OnLeftPageModulesListener() {
			@Override
			public void onModulesLoaded(boolean success, ArrayList<LeftPageModule> modules) {
				if (!isAdded()) {
					return; // an answer for a page that is gone is dropped
				}
				if (success || CardpoolManager.getInstance().hasRecommendTypes()) {
					doGetCard(fromWhere);
				} else {
					showLoadFail();
				}
			}
		}, forceGetSubscribe);
	}

	private void ShowCardPool() {
		ShowCardPool(0);
	}

	private void ShowCardPool(int from) {
		// State 2 shows the title bar and the list, and hides both stub views and the retry tip.
		mWindowShow = 2;
		mTryTip.setVisibility(View.GONE);
		mFavoriteStub.setVisibility(View.GONE);
		mNoNetWorkStub.setVisibility(View.GONE);
		mTitleLayout.setVisibility(View.VISIBLE);
		mCardLv.setVisibility(View.VISIBLE);
		// the title bar is back, so showLoadFail's search header goes
		mCardLv.removeHeaderView(2);
		// Pull header -1 and bottom-line header 5 are added only when missing, so repeated calls
		// do not duplicate them.
		if(!mCardLv.hastHeaderView(-1))
		{
			mCardLv.addPullHeaderView(-1);
		}
		if(!mCardLv.hastHeaderView(5))
		{
			mCardLv.addHeaderView(new BottomLineLayout(getActivity()),5);
		}
		
		// A recent-app header of type 6 is added only when loadRecentTaskInfo reports at least one
		// entry; RecentAppObserver adds or removes it later.
		if(CardpoolManager.getInstance().loadRecentTaskInfo(CardPoolConstants.RECENT_APP_URI)>0){
			if(!mCardLv.hastHeaderView(6))
			{
				mCardLv.addHeaderView(new BottomLineLayout(getActivity()),6);
			}
		}
		
		// The recommendation list is emptied here; doGetCard's recommend answer fills it again on
		// success.
		mCardAdpter.setData(null);
		mWrapperAdapter.notifyDataSetChanged();
	}

	private void ShowNoNetWork() {
		// State 0 hides the list and shows the no-network stub. Its circle view is filled with
		// placeholder modules that carry only a title, one per entry of TITLE_RES_IDS, with clicks
		// turned off.
		mWindowShow = 0;
		mTryTip.setVisibility(View.GONE);
		mFavoriteStub.setVisibility(View.GONE);
		mCardLv.setVisibility(View.GONE);
		mNoNetWorkStub.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);
		MyCircleView g = (MyCircleView) mRootView.findViewById(R.id.noNetCircleView); 
		View netSetView=mRootView.findViewById(R.id.netSet);
		g.setDealClick(false);
		g.setAddStart(false);
        ArrayList<InnerCircleInfo> list=new ArrayList<InnerCircleInfo>();

        for(int i=0;i<CardPoolConstants.TITLE_RES_IDS.length;i++){
	        InnerCircleInfo in=new InnerCircleInfo();
	        LeftPageModule m=new LeftPageModule();
	        m.setTitle(getString(CardPoolConstants.TITLE_RES_IDS[i]));
	        in.pageModule=m;
	        
	        list.add(in);
        }

        	g.setInncerCirInfo(list);
        	g.setInnerCirNum(list.size());
        	netSetView.setOnClickListener(netSetClickListener);
        
		mCardLv.setVisibility(View.GONE);

	}

	private void showLoadFail() {

		// The failure view replaces the page only when nothing else is shown, so a page that
		// already has content keeps it when a later request fails.
		if (hasNoShowView()) {
			mWindowShow = 3;
			mFavoriteStub.setVisibility(View.GONE);
			mNoNetWorkStub.setVisibility(View.GONE);
			mCardLv.setVisibility(View.VISIBLE);
			mTryTip.setVisibility(View.VISIBLE);
			mTitleLayout.setVisibility(View.GONE);
			setTryTipColor();
		
			
			if(!mCardLv.hastHeaderView(2))
			{
				mCardLv.addHeaderView(createTitleView(),2);
			}
			if(!mCardLv.hastHeaderView(-1))
			{
				mCardLv.addPullHeaderView(-1);
			}
			// Pulling down on the failure view retries through dealShow with fromWhere 2, which
			// lets all three request kinds run and always ends the refresh animation.
			mCardLv.setPullToRefreshListener(new EnhanceRecyclerView.PullToRefreshListener() {				
				@Override
				public void onRefreshing() {
					dealShow(false,2);
				}
			});
		}
	}

	private void ShowCircleView(ArrayList<LeftPageModule> modules) {

		// Passes the modules to the manager with open status false and a null third argument.
		CardpoolManager.getInstance().applyOpenStatus(false, modules, null);
	}

	private boolean holdFortuneCard(int fromWhere) {
		return false;
	}

	private void setTryTipColor() {
	}

	private void setDivisionCardMode() {
		// Header type 3, when it is a DivisionView, follows the user config's semi-transparent
		// flag.
		View view = mCardLv.getHeaderViewByType(3);
		if (view instanceof DivisionView) {
			((DivisionView) view).setCardMode(CardpoolManager.getInstance()
					.getUserConfig().isSemiTransparentMode());
		}
	}

	/**
	 * Returns true only when header type 1 is absent or a BottomLineLayout, header type 0 is
	 * absent or a BottomLineLayout, header type 4 is absent, and the recommend adapter is empty.
	 */
	private boolean hasNoShowView() {
		View header = mCardLv.getHeaderViewByType(1);
		boolean noFavorite = header == null || (header instanceof BottomLineLayout);
		header = mCardLv.getHeaderViewByType(0);
		if (header != null && !(header instanceof BottomLineLayout)) {
			noFavorite = false;
		}
		
		 if(mCardLv.hastHeaderView(4)){
			 noFavorite = false;
		 }
		
		if(mCardAdpter.getItemCount() > 0){
			noFavorite = false;
		}
		
		return noFavorite;
	}

	private void doWhenGetFail() {
		// Example: with two requests issued, mSucTimes is 2. The first failure leaves 1; the
		// second brings it to 0 and triggers showLoadFail. One success leaves it at 1 for good.
		mSucTimes--;
		if (mSucTimes == 0) {
			showLoadFail();
		}
	}


	private void CloseLoadingDialog() {
		// Only the last answer of a doGetCard round, failed or not, hides the loading layout.
		mCallTimes--;
		if (mCallTimes == 0) {
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles account, network, Wi-Fi and page-navigation broadcasts; work that reloads the page
	 * is posted to mHandler instead of run inside onReceive.
	 */
	private class DealReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.taldalia.avatar.need_to_refresh_user".equals(action)) {
					UserActions.refreshUser(getActivity());
				} else if ("com.taldalia.avatar.action.login".equals(action)
						|| "com.taldalia.avatar.action.reg".equals(action)) {
					boolean logInfromSelf = false;
					String comeFrom=null;
					if (intent.hasExtra("come_from")) {
						comeFrom = intent.getStringExtra("come_from");
					}
					// A login or registration started from this page reloads with fromWhere 3, and
					// any other source uses 0; both force the modules to be fetched again.
					logInfromSelf = (comeFrom != null&&comeFrom.equals("cardpool"));
					final boolean logInFrom = logInfromSelf;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							CardpoolManager.getInstance().loadUserConfig();
							dealShow(true, logInFrom ? 3 : 0);

						}
					});
				} else if ("com.taldalia.avatar.action.logout".equals(action)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dealShow(true);
						}
					});
					// The header image and badge are reset right away, while the reload runs later
					// from the handler.
					mHeadImg.setImageResource(R.drawable.acui_default_photo);
					mVipImg.setVisibility(View.GONE);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION
						.equals(action)) {

					// On regaining network, the no-network state is rebuilt in full; otherwise
					// only pending life-app content is fetched.
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						if (mWindowShow == 0) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									dealShow();
								}
							});
						} else {
							tryToGetLifeApp();
						}
					}
					// The loaded flag is set to match the network state on every connectivity
					// broadcast, even when offline; any exception here is swallowed.
					try {
						if (NetworkUtils.isNetworkAvailable(getActivity()))
							CardpoolManager.getInstance().setCardLoaded(true);
						else
							CardpoolManager.getInstance().setCardLoaded(false);
					}catch (Exception e){

					}
				} else if ("com.taldalia.avatar.action.launcherScreenToCardPool"
						.equals(action)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dealShow(false, 0);
							UserActions.sendRefreshBroadcast(getActivity());
						}
					});

				}else if("com.taldalia.avatar.action.changeO2oSubscribe".equals(action)){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Life-app content is reloaded only when its module is open, and
							// header 0 is refreshed only on success.
							if(CardpoolManager.getInstance().isLocOpen()){
			 					CardpoolManager.getInstance().loadCardContent(new CardpoolManager.OnCardContentListener() {				
									@Override
									public void onGetCardContent(boolean success) {
										if(success){
											mWrapperAdapter.notifyHeaderItemChange(0);
										}
										
									}
								});
			 					
							}
	
						}
					});
				}else if("com.taldalia.avatar.action.exitCardpoolBrowse".equals(action)){
					// Leaving browse mode fetches stock content once if the stock module is
					// current.
					if(CardpoolManager.getInstance().isStockModule()){
						getStock();
					}

				} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
					//更新sys
					mWrapperAdapter.notifyHeaderItemChange(5);
				}

			}

		}

	}

	/**
	 * Every change on an observed settings URI rebinds header type 5, whatever the URI.
	 */
	private class SettingSystemObserver extends ContentObserver {

		public SettingSystemObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			mWrapperAdapter.notifyHeaderItemChange(5);
		}
	}
	
	private class RecentAppObserver extends  ContentObserver {

		public RecentAppObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// needUpdate marks a structural change (header 6 added or removed), which needs a full
			// refresh. Otherwise only header 6 is rebound.
			boolean needUpdate = false;
			if(CardpoolManager.getInstance().loadRecentTaskInfo(uri)>0){
				if(!mCardLv.hastHeaderView(6))				
				{					
					mCardLv.addHeaderView(new BottomLineLayout(getActivity()),6);
					needUpdate = true;
				}
			}else{
				if(mCardLv.hastHeaderView(6)){
					mCardLv.removeHeaderView(6);
					mWrapperAdapter.notifyDataSetChanged();
					needUpdate = true;
				}
			}
			/**
			 * 添加或删除Item均需刷新整个Item。
			 */
			if(needUpdate){
				mWrapperAdapter.notifyDataSetChanged();
			}else{
				mWrapperAdapter.notifyHeaderItemChange(6);
			}
			
		}
	}

	/**
	 * fromWhere gates: recommend runs for every code except 4 and 5, life apps for every code
	 * except 1 and 4, and composite for every code except 1 and 5. So 1 loads recommend only, 4
	 * composite only, 5 life apps only, and 0, 2 and 3 load all three.
	 */
	private boolean canGetLifeApp(int fromWhere) {
		boolean canit = (fromWhere != 1
				&& fromWhere != 4);
		return canit;
	}

	private boolean canGetComposite(int fromWhere) {
		boolean canit = (fromWhere != 1
				&& fromWhere != 5);
		return canit;
	}

	private boolean canGetCommend(int fromWhere) {
		boolean canit = (fromWhere != 5
				&& fromWhere != 4);
		return canit;
	}

	/**
	 * Codes 1 and 2 come from pull-to-refresh. For other codes, a visible pull view still counts,
	 * so its refresh animation is ended too.
	 */
	private boolean fromPullDown(int fromWhere) {
		boolean canit = fromWhere == 2
				|| fromWhere == 1;

		if (!canit) {
			View pullView = mCardLv.getPullView();
			boolean isHeaderShow = pullView != null
					&& pullView.getVisibility() == View.VISIBLE;
			canit = isHeaderShow;
		}

		return canit;
	}

	/**
	 * Stock content is refreshed with a null listener; the result reaches the page through
	 * mRefreshStockListener, which rebinds header 1.
	 */
	private void getStock(){
		CardpoolManager.getInstance().refreshStockContent(
				null);
	}
	
	private void getCompositeContent(final int fromWhere) {
		// Composite content is fetched and counted only when the feature flag is off; with the
		// flag on, nothing is requested and the counters stay unchanged.
		if (!CardUtils.isFeatureEnabled()) {
			mSucTimes++;
			mCallTimes++;
			// the answer is read from the manager that asked, not one set up since by a newer page
			final CardpoolManager manager = CardpoolManager.getInstance();
			manager.loadCardContent(
					new CardpoolManager.OnCardContentListener() {

						@Override
						public void onGetCardContent(boolean success) {
							if (!isAdded()) {
								return; // an answer for a page that is gone is dropped
							}
							CloseLoadingDialog();
							if (success) {
								CompositeContent zonghe = manager.getContent();
								// Cards are refreshed unless the current module is music. Header 1
								// then takes the layout the content names before the full notify.
								if (!"music"
										.equals(zonghe.getCurModule())) {
									CardUtils.refreshCards();
								}
								mCardLv.setHeaderViewLayout(1, zonghe.getLayout());
								mWrapperAdapter.notifyDataSetChanged();
								// The stock timer is restarted only when the page is showing and
								// the new content is the stock module; any other outcome stops it.
								if(mInPcardPool&&manager.isStockModule()){
									stopStockRefreshTimer();
									startStockRefreshTimer();
								}else{
									stopStockRefreshTimer();
								}
								

							} else {
								doWhenGetFail();
							}
							if (fromPullDown(fromWhere)) {
								mCardLv.setRefreshComplete();
							}
						}
					});
		}
	}

	private void doGetCard(final int fromWhere) {
		// Counters restart at zero each round; each issued request adds one to both before it
		// starts.
		mSucTimes = 0;
		mCallTimes = 0;

		// Recommendations load only when the manager already knows recommend types. On success,
		// the whole album list replaces the adapter data.
		if (canGetCommend(fromWhere)
				&& CardpoolManager.getInstance().hasRecommendTypes()) {
			mSucTimes++;
			mCallTimes++;
			CardpoolManager.getInstance().loadRecommendContent(
					new CardpoolManager.OnCardContentListener() {

						@Override
						public void onGetCardContent(boolean success) {
							if (!isAdded()) {
								return; // an answer for a page that is gone is dropped
							}
							CloseLoadingDialog();
							if (success) {
								mCardAdpter.setData(CardpoolManager
										.getInstance().getAlbums());
								mWrapperAdapter.notifyDataSetChanged();
							} else {
								doWhenGetFail();
							}

							if (fromPullDown(fromWhere)) {
								mCardLv.setRefreshComplete();
							}

						}
					}, fromWhere);
		}

		// Life apps load for every fromWhere except 1 and 4, so the daily composite timer
		// (fromWhere 4) reaches only the composite branch.
		if (canGetLifeApp(fromWhere) && CardpoolManager.getInstance().isLocOpen()) {
			mSucTimes++;
			mCallTimes++;

			CardpoolManager.getInstance().loadCardContent(
					new CardpoolManager.OnCardContentListener() {

						@Override
						public void onGetCardContent(boolean success) {
							if (!isAdded()) {
								return; // an answer for a page that is gone is dropped
							}
							CloseLoadingDialog();
							if (success) {
								mWrapperAdapter.notifyHeaderItemChange(0);

							} else {
								doWhenGetFail();
							}

							if (fromPullDown(fromWhere)) {
								mCardLv.setRefreshComplete();
							}

						}
					});

		}

		// With composite open, it is fetched. With the feature flag on, it is only subscribed, not
		// fetched. Otherwise the cards are refreshed and the manager's view holder is cleared.
		if (canGetComposite(fromWhere)) {

			if (CardpoolManager.getInstance().isZongheOpen()) {
				getCompositeContent(fromWhere);
			} else if (holdFortuneCard(fromWhere)) {
				CardpoolManager.getInstance().subscribeZonghe();
				getCompositeContent(fromWhere);

			} else if(CardUtils.isFeatureEnabled()){
				CardpoolManager.getInstance().subscribeZonghe();
			}else{
				CardUtils.refreshCards();
				CardpoolManager.getInstance().setViewHolder(null);
			}
		}

	}

	/**
	 * Scheduler path for composite: fromWhere 4 skips recommend and life apps.
	 */
	private void updateCompositeContent() {
			doGetCard(4);

	}
	
	/**
	 * Returns true when composite is closed or header 1 is not in the list, and true after
	 * starting a refresh when header 1 is on screen. Returns false only when header 1 exists but
	 * is off screen. Example: visible 3 to 7 with header at 5 refreshes; header at 9 returns
	 * false.
	 */
	public boolean UpdateCompositeContentInShow() {
		if(CardpoolManager.getInstance().isZongheOpen()){
			 int firstVisibleItem=((LinearLayoutManager)mCardLv.getLayoutManager()).findFirstVisibleItemPosition();
			    int lastVisibleItem = ((LinearLayoutManager)mCardLv.getLayoutManager()).findLastVisibleItemPosition();
			    
			   int pos= mCardLv.getHeaderViewPos(1);
			    if(pos !=-1){
			    	if(firstVisibleItem<=pos&&pos<=lastVisibleItem){
						doGetCard(4);
						return true;
			    	}else{
			    		return false;
			    	}
			    }
		}
		
		return true;

	}

	
	/**
	 * Scheduler path for life apps: fromWhere 5 skips recommend and composite.
	 */
	private void updateLifeAppContent() {
			doGetCard(5);
	}

	/**
	 * On success, the adapter takes the manager's full album list again, not only the new page.
	 * setLoadMoreComplete is called only for a pull-up load.
	 */
	private void doLoadMore(final boolean isPullUp) {
		final CardpoolManager manager = CardpoolManager.getInstance();
		manager.loadMoreRecommend(
				new CardpoolManager.OnLoadMoreCardListener() {

					@Override
					public void onLoadMoreCardContent(boolean success,
							int errorCode, int more) {
						if (success) {
							mCardAdpter.setData(manager
									.getAlbums());
							mWrapperAdapter.notifyDataSetChanged();
						}

						if (isPullUp) {
							((EnhanceRecyclerView) mCardLv).setLoadMoreComplete(success);
						}

					}
				});
	}

	private void doForClearAllHolder() {
		// Dropping the view cache size to 0 empties the cache before all holders are cleared, then
		// the size is set back to 4.
		mCardLv.setItemViewCacheSize(0);
		mCardLv.clearAllViewHolder();
		mCardLv.setItemViewCacheSize(4);
		for (int i = 0; i < mCardLv.getChildCount(); i++) {
			View view = mCardLv.getChildAt(i);
			if (view != null) {

				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				if (layoutParams instanceof RecyclerView.LayoutParams) {
					RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) layoutParams;
					try {
						// 用空的ViewHolder替换子View原有的ViewHolder
						Field field = RecyclerView.LayoutParams.class
								.getDeclaredField("mViewHolder");
						// The holder field is private, so it is opened for the write and closed
						// again. Any failure is only logged, and that child keeps its old holder.
						field.setAccessible(true);
						BaseCardHolder viewHolder = new BaseCardHolder(
								new FrameLayout(getActivity()));
						field.set(lp, viewHolder);
						field.setAccessible(false);
					} catch (Exception e) {
						Log.e("cardpooldebug", "error:" + e.toString());
					}
				}

			}
		}
	}
	


	
	/**
	 * Called once from init. Each hookup here has a matching removal in unRegister, and the
	 * manager listeners are kept in fields so the same instances can be removed.
	 */
	private void register() {
		mReceiver = new DealReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taldalia.avatar.action.login");
		filter.addAction("com.taldalia.avatar.action.reg");
		filter.addAction("com.taldalia.avatar.action.logout");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.taldalia.avatar.action.launcherScreenToCardPool");
		filter.addAction("com.taldalia.avatar.action.changeO2oSubscribe");
		filter.addAction("com.taldalia.avatar.action.exitCardpoolBrowse");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("com.taldalia.avatar.need_to_refresh_user");
		getActivity().registerReceiver(mReceiver, filter);
		
		EventBus.getDefault().register(this);
		// A successful config load detaches every card holder and then refreshes the whole list
		// with the new config.
		mGerUserConfigListener = new CardpoolManager.OnUserConfigListener() {

			@Override
			public void onGetUserConfig(boolean success, UserConfig config) {
				if (success) {
					setTryTipColor();
					doForClearAllHolder();
					if (CardUtils.isFeatureEnabled()) {
					}

					mWrapperAdapter.notifyDataSetChanged();
				}
			}
		};
		CardpoolManager.getInstance().addUserConfigListener(
				mGerUserConfigListener);

		// A new module list clears the holders and rebuilds the page without forcing a server
		// reload; a null list is ignored.
		mLeftPageModuleChangeListener = new CardpoolManager.OnLeftPageModuleChangeListener() {
			@Override
			public void onLeftPageModuleChange(
					ArrayList<LeftPageModule> leftPageModules) {
				if (leftPageModules != null) {
					doForClearAllHolder();

					dealShow(false);
				}
			}
		};
		CardpoolManager.getInstance().addModuleChangeListener(
				mLeftPageModuleChangeListener);

		mRefreshStockListener = new CardpoolManager.OnStockRefreshListener() {
			@Override
			public void onRefreshStockListener(boolean result) {
				if (result) {
					mWrapperAdapter.notifyHeaderItemChange(1);

				}
			}
		};
		CardpoolManager.getInstance().addStockRefreshListener(
				mRefreshStockListener);

		// Once consent is given, the page reloads with defaults; a withdrawn consent changes
		// nothing here.
		mPromptPrefChangedListener = new AtController.PromptPrefChangedListener() {

			@Override
			public void onPromptAgreed(boolean isAgreed) {
				if (isAgreed) {
					dealShow();
				}

			}

		};
		AtController.addPromptPrefChangedListener(mPromptPrefChangedListener);

		// Header 1 binds stock data when the current module is stock and album data otherwise,
		// with nothing bound when there is no content. Header 5 binds with no data, and header 6
		// binds the recent apps.
		mCustomBindViewHolderListener = new BannerListener.OnCustomBindViewHolderListener() {
			@Override
			public void onCustomBindViewHolder(BaseCardHolder holder,
					int headerType) {

				if (headerType == 1) {
					CompositeContent content = CardpoolManager.getInstance()
							.getContent();
					if (content != null) {
						if ("stock".equals(content
								.getCurModule())) {
							holder.bindView(content.getStock());
						} else {
							holder.bindView(content.getZlALbum());
						}
					}
				}else if(headerType == 5){					
					holder.bindView();
				} else if (headerType == 6) {
					holder.bindView(CardpoolManager.getInstance().getRecentApps());
				}
			}

		};

		mWrapperAdapter
				.setOnCustomBindViewHolderListener(mCustomBindViewHolderListener);

		// Only view types 5 and 6 get a custom holder; any other type returns null. The holder's
		// root view is also recorded as that header's view in the list.
		mGetCustomViewHolderListener = new BannerListener.OnGetCustomViewHolderListener() {

			@Override
			public BaseCardHolder onGetCustomViewHolder(ViewGroup parent,
					int viewType) {
				BaseCardHolder viewHolder=null;
					if (viewType == 5) {						
						viewHolder = new QuickSettingHolder(parent);
						if (viewHolder != null
								&& viewHolder.getRootView() != null) {
							mCardLv.setHeaderViewByType(viewType,
									viewHolder.getRootView());
							
						}		
					}else if(viewType == 6){
						
						viewHolder = new RecentAppHolder(parent);
						if (viewHolder != null
								&& viewHolder.getRootView() != null) {
							mCardLv.setHeaderViewByType(viewType,
									viewHolder.getRootView());
						}
					}
				return viewHolder;

			}

		};

		mWrapperAdapter
				.setonGetCustomViewHolderListener(mGetCustomViewHolderListener);
		
		
		// Scroll-triggered load more passes false, so the list's load-more footer is not ended
		// through setLoadMoreComplete.
		mWrapperAdapter.addOnStartLoadMoreListener(new BannerListener.OnStartLoadMoreListener() {
			
			@Override
			public void startLoadMore() {
				doLoadMore(false);
				
			}
		});
		

		// A card click rebinds only the clicked item at its current layout position.
		CardpoolManager.getInstance().setCardItemClickListener(
				new CardpoolManager.OnCardItemClickListener() {

					@Override
					public void onCardItemClickListener(
							BaseViewHolder holder) {
						mWrapperAdapter.notifyItemChanged(holder
								.getLayoutPosition());

					}
				});
		
		// Both scheduler callbacks are posted to mHandler, so the reloads run on the handler's
		// thread rather than the scheduler's.
		mUpdatePolicy.registerTimeChangeReceiver();
		mUpdatePolicy.registerTickReceiver();
		mUpdatePolicy.setCompositeEnabled(true);
		mUpdatePolicy.setLifeAppEnabled(true);
		mUpdatePolicy.setCompositeListener(new DailyScheduler.CompositeListener() {			
			@Override
			public void onUpdateComposite() {
				mHandler.post(new Runnable() {
					public void run() {
						updateCompositeContent();
					}});		
			}
		});
		
		mUpdatePolicy.setLifeAppListener(new DailyScheduler.LifeAppListener() {			
			@Override
			public void onUpdateLifeApp() {
				mHandler.post(new Runnable() {
					public void run() {
						updateLifeAppContent();

					}});	
			}
		});
		
		// Observers watch only the exact URIs (notifyForDescendants false); the recent-app URI is
		// the same one ShowCardPool reads.
		getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, mScreenObserver);
		getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, mBrightnessObserver);
		
		getActivity().getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data"), false, mDataObserver);
		
		getActivity().getContentResolver().registerContentObserver(CardPoolConstants.RECENT_APP_URI, false, mRecentAppObserver);

		
	}

	private void unRegister() {
		try {
			// Unregistering a receiver that is not registered throws, so the call is guarded and
			// mReceiver is cleared after the first success.
			if (mReceiver != null) {
				getActivity().unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventBus.getDefault().unregister(this);

		CardpoolManager.getInstance().removeUserConfigListener(
				mGerUserConfigListener);

		CardpoolManager.getInstance().removeModuleChangeListener(
				mLeftPageModuleChangeListener);

		CardpoolManager.getInstance().removeStockRefreshListener(
				mRefreshStockListener);

		AtController.removePromptPrefChangedListener(mPromptPrefChangedListener);

		
		mWrapperAdapter.removeOnCustomBindViewHolderListener();
		mWrapperAdapter.removeonGetCustomViewHolderListener();
		mWrapperAdapter.removeOnStartLoadMoreListener();

		CardpoolManager.getInstance().setCardItemClickListener(null);
		
		mUpdatePolicy.unregisterTimeChangeReceiver();
		mUpdatePolicy.unregisterTickReceiver();
		mUpdatePolicy.clearCompositeListener();
		mUpdatePolicy.clearLifeAppListener();
		
		getActivity().getContentResolver().unregisterContentObserver(mScreenObserver);
		getActivity().getContentResolver().unregisterContentObserver(mBrightnessObserver);
		getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
		getActivity().getContentResolver().unregisterContentObserver(mRecentAppObserver);
		
	}
		/**
		 * EventBus delivers these on the main thread by method name. Request codes: 26 reloads the
		 * page, 70 and 71 mark entering and leaving, 51 rebinds header 5, and 25 and 27 refresh
		 * the user's photo and badge.
		 */
		public void onEventMainThread(Event<Object> event) {
			final int requestCode = event.getRequestCode();
			if(requestCode == 26){
				dealShow(false);
			}else if(requestCode == 70){
				mInPcardPool = true;
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					// Composite is refreshed at most once per 30 minutes (1,800,000 ms). If the
					// header is off screen, the time is not updated, so the next 70 event tries
					// again. Example: last update 31 minutes ago, 1,860,000 > 1,800,000, so a
					// refresh is attempted.
					if(System.currentTimeMillis()-mlastCompositeUpdateTime>30*60*1000){
						if(UpdateCompositeContentInShow()){							
							mDelayGetComposite = false;
							mlastCompositeUpdateTime = System.currentTimeMillis();
						}else{
							mDelayGetComposite = true;
						}

					}
					
					tryToGetLifeApp();
					mWrapperAdapter.notifyHeaderItemChange(5);
				}
				mReqComeToCardPoolTime = System.currentTimeMillis();

			}else if(requestCode== 71){
				mInPcardPool = false;
				stopStockRefreshTimer();
			}else if(requestCode == 51){
				mWrapperAdapter.notifyHeaderItemChange(5);
			}else if(25 == requestCode){
				
				// Unlike request 27, this also reloads the header photo, falling back to the
				// default image when none is available.
				User user = AppGlobals.getCachedUser();
					if (user != null && user.isVip()) {
						mVipImg.setVisibility(View.VISIBLE);
					} else {
						mVipImg.setVisibility(View.GONE);
					}
			
				Bitmap photo = AppUtils.getUserPhoto(user);
				if (photo != null && !photo.isRecycled()) {
					mHeadImg.setImageBitmap(photo);
				} else {
					mHeadImg.setImageResource(R.drawable.acui_default_photo);
				}
			
			}else if(27 == requestCode){				
					User user = AppGlobals.getCachedUser();
					if (user != null && user.isVip()) {
						mVipImg.setVisibility(View.VISIBLE);
					} else {
						mVipImg.setVisibility(View.GONE);
					}
			}

		}

	/**
	 * Public hook to rebind the recent-app header; it does nothing before the wrapper adapter
	 * exists.
	 */
	public void upDateRecentAppHolder(){
		if(mWrapperAdapter!=null){
			mWrapperAdapter.notifyHeaderItemChange(6);
		}
	}
	
	private int mServiceGuidIconVisible = View.GONE;
	
	/**
	 * Returns the guide image of header type 2 only when that header is a SearchBarView2 that has
	 * one; otherwise null.
	 */
	private View getServiceCardGuideView() {
		View view = mCardLv.getHeaderViewByType(2);
		if(view != null)
		{
			if (view instanceof SearchBarView2) {
				ImageView iv = ((SearchBarView2) view).getServiceCardGuideView();
				if (iv != null) {
					return iv;
				}
			}
		}
		
		return null;
	}

	/**
	 * The timer and task are created lazily. Scheduling a task that is already scheduled, or using
	 * a cancelled timer, throws IllegalStateException, which is only printed; callers therefore
	 * stop first.
	 */
	private void startStockRefreshTimer(){
		if (mStockRefreshTimer == null) {
			mStockRefreshTimer  = new Timer();
		}
		if (mStockRefreshTimerTask == null) {
			mStockRefreshTimerTask = new MyTimerTask();
		}
		
		if(mStockRefreshTimer != null &&mStockRefreshTimerTask != null) {
			try{
				mStockRefreshTimer.schedule(mStockRefreshTimerTask, mStockRefreshDelay, mStockRefresPeriod);
			}catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A cancelled Timer or TimerTask cannot be reused, so both are cancelled and cleared for
	 * startStockRefreshTimer to rebuild.
	 */
	private void stopStockRefreshTimer(){
		if (mStockRefreshTimer != null) {
			mStockRefreshTimer.cancel();
			mStockRefreshTimer = null;
		}
		if (mStockRefreshTimerTask != null) {
			mStockRefreshTimerTask.cancel();
			mStockRefreshTimerTask = null;
		}
	}
	
	
	/**
	 * Runs on the Timer's background thread and only posts getStock to mHandler, so the stock
	 * refresh runs on the handler's thread.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			
			mHandler.post(new Runnable() {
				public void run() {
					getStock();

				}
			});
			
		}

	}

	/**
	 * Life-app content is fetched only when header 0 exists and the manager reports something
	 * pending; on success, header 0 is rebound.
	 */
	private void  tryToGetLifeApp(){
		 if(mCardLv.hastHeaderView(0) && CardpoolManager.getInstance().hasPending()){
	        	CardpoolManager.getInstance().loadCardContent(new CardpoolManager.OnCardContentListener() {				
 				@Override
 				public void onGetCardContent(boolean success) {
 					if(success){
 						mWrapperAdapter.notifyHeaderItemChange(0);
 					}
 					
 				}
	        	});
	        }
	}




}
