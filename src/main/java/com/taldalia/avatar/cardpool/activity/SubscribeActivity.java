/*
 * Shows a full-screen list where the user turns left-page modules on or off and toggles two card
 * display settings, then writes any edits back through CardpoolManager on the way out. loadData
 * fetches modules and the user config, drops news-type modules, and hands the rest to
 * ModuleAdapter.setModules, which records each module's open status in openStatuses; config is
 * likewise copied into initialConfig. Checkbox toggles change the module objects and config
 * directly, and saveChanges compares them with those records so only real edits are saved. Back, a
 * left fling on the list, an unconsumed touch-up and the home key each call saveChanges.
 */
package com.taldalia.avatar.cardpool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.utils.image.ImageCacheManager;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.cardpool.model.LeftPageModule;
import com.taldalia.avatar.cardpool.model.UserConfig;
import com.taldalia.avatar.cardpool.util.CardPoolConstants;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.ui.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SubscribeActivity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener{
    

	private ListView listView;
	private ModuleAdapter adapter;

	/**
	 * Non-news modules shown as list rows, in row order; set only through ModuleAdapter.setModules
	 * and null until the first successful load.
	 */
	private ArrayList<LeftPageModule> modules ;
    /**
     * Full module list as loaded, news types included, kept so saveChanges can send news-type
     * modules along with the shown ones.
     */
    private ArrayList<LeftPageModule> allModules ;

	
	/**
	 * config is edited live by the setting rows; initialConfig holds the values as last loaded or
	 * saved, and saveChanges compares the two field by field.
	 */
	private UserConfig config = new UserConfig();
	private UserConfig initialConfig = new UserConfig();

	/**
	 * Open status of each entry of modules at the moment setModules ran, index-aligned with
	 * modules, so hasChanges can tell which toggles moved.
	 */
	private ArrayList<Integer> openStatuses = new ArrayList<Integer>();
	
	private ActionReceiver systemReceiver;
	private CardpoolManager.OnUserConfigListener userConfigListener;

	private GestureDetector gestureDetector;

	private long resumeTime;
	
	@Override
	protected void onCreate(Bundle pstate) {
		super.onCreate(pstate);
        // On API 21 and later the layout extends under transparent status and navigation bars;
        // adjustStubHeight then pads the bottom so rows are not drawn under the navigation bar.
        if (Build.VERSION.SDK_INT>=21){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View view=window.getDecorView();
            int option= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            view.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
             window.setNavigationBarColor(Color.TRANSPARENT);
        }

		setContentView(R.layout.activity_subscription);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
		resumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterListeners();
	}
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// An ACTION_UP that reaches the activity was not consumed by any child view, so a tap
		// outside the handled views saves and closes the screen.
		if(event.getAction() == MotionEvent.ACTION_UP){
			saveChanges();
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		saveChanges();
		finish();
	}
	@Override
	public void finish() {
		// Every exit path ends here, so the slide-out animation always plays;
		// overridePendingTransition has to follow super.finish to apply to this close.
		super.finish();
		overridePendingTransition(0, R.anim.at_menu_left_out);
	}
	
	/**
	 * The adapter must be set before loadData, because the non-forced branch of loadData calls
	 * adapter.notifyDataSetChanged straight away.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.sub_list);
		adapter =  new ModuleAdapter(this);
		listView.setAdapter(adapter);

		gestureDetector = new GestureDetector(this, this);
		listView.setOnTouchListener(this);
		
		loadData(false);

		adjustStubHeight();
		registerListeners();
	}
	
	/**
	 * forceLoad is passed to the module load and also picks the config path: true asks
	 * CardpoolManager to load the config, whose result arrives through userConfigListener; false
	 * copies the manager's current config at once. On success, modules [A(news), B, C] become rows
	 * B, C followed by the two setting rows.
	 */
	private void loadData(boolean forceLoad){
        CardpoolManager.getInstance().loadLeftPageModules( 0, new CardpoolManager.OnLeftPageModulesListener() {

			@Override
			public void onModulesLoaded(boolean succ, ArrayList<LeftPageModule> modules) {
				if(succ){

				    // With no open module at all the screen closes at once, without going through
				    // saveChanges.
				    if(CardpoolManager.getInstance().hasOpenModule(modules)){
                        allModules = modules;
                        ArrayList<LeftPageModule> leftmodules  = new ArrayList<LeftPageModule>();
                        for (int i=0;i<modules.size();i++){
                            if(!CardUtils.isNewsType(modules.get(i).getType())){
                                leftmodules.add(modules.get(i));
                            }
                        }
                        SubscribeActivity.this.adapter.setModules(leftmodules);
                        SubscribeActivity.this.adapter.notifyDataSetChanged();
                    }else{
                        SubscribeActivity.this.finish();
                    }
				}
			}
		},forceLoad);

		if (forceLoad) {
			CardpoolManager.getInstance().loadUserConfig();
		}else{
			config.copy(CardpoolManager.getInstance().getUserConfig());
			initialConfig.copy(config);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 判断是否有变化
     */
	private boolean hasChanges(){
		boolean changed = false;
		for (int i = 0; i < openStatuses.size(); ++i) {
			if (openStatuses.get(i) != modules.get(i).getopenStatus()) {
				changed = true;
				break;
			}
		}
		return changed;
	}

	/**
	 * 是否关闭过综合
     */
	private boolean hasClosedZonghe(){
		boolean closed = false;
		for (int i = 0; i < modules.size(); ++i) {
			if(modules.get(i).getType().equals("zonghe") && modules.get(i).getopenStatus() == 0){
				closed = true;
				break;
			}
		}
		return closed;
	}

	/**
	 * Does nothing while logged out. A card-style change saves config with true; a compress-mode
	 * change alone saves it with false. Since config carries both fields, one save covers both.
	 */
	private void saveChanges() {
		if (AppGlobals.isLoggedIn()) {

			// 存在修改配置
			if(initialConfig.getcardStyle() != config.getcardStyle()){
                CardpoolManager.getInstance().saveUserConfig(config, true);
            } else if(initialConfig.getCompressMode() != config.getCompressMode()){
				CardpoolManager.getInstance().saveUserConfig(config, false);
			}

			// Module changes are sent only when at least one open status differs from the record
			// taken in setModules.
			if(hasChanges()) {

				// 取消关注综合则推综合
				if(CardUtils.isFeatureEnabled()){
					// When "zonghe" was switched off and the feature is enabled, cards are
					// refreshed and the manager's view holder is cleared before the module list is
					// saved.
					if(hasClosedZonghe()){
						CardUtils.refreshCards();
						CardpoolManager.getInstance().setViewHolder((RecyclerView.ViewHolder) null);
					}
				}

				//请求saveleftmodule接口
                ArrayList<LeftPageModule> savemodules = new ArrayList<LeftPageModule>(modules);
                // Each news-type module from allModules is forced open and appended, so the saved
                // list holds the shown modules plus every news module, all news ones with status
                // 1.
                for (int i=0;i<allModules.size();i++){
                    if(CardUtils.isNewsType(allModules.get(i).getType())){
                        allModules.get(i).setopenStatus(1);
                        savemodules.add(allModules.get(i));
                    }
                }

                CardpoolManager.getInstance().saveLeftPageModules(savemodules);

			}

		}
	}
	/**
	 * Reads the full screen height through Display.getRealMetrics, called by reflection, and
	 * subtracts the usable height from getHeight; for example 1920 minus 1794 gives 126 px. If the
	 * reflective call throws, the result is 0.
	 */
	private int getNavigationBarHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		int height1 = 0;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, metrics);

			height1 = metrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return height1;
	}

	/**
	 * Sizes the stub view to the navigation bar height so the last rows stay above the transparent
	 * bar; a height of 0 leaves the stub as laid out.
	 */
	private void adjustStubHeight() {
		final int height = getNavigationBarHeight(this);
		if (height != 0) {
			View stub = findViewById(R.id.stub);
			ViewGroup.LayoutParams lp = stub.getLayoutParams();
			lp.height = height;
			stub.setLayoutParams(lp);
		}
	}

	/**
	 * Pairs with unregisterListeners in onDestroy. The receiver reloads data after login,
	 * registration and logout and catches the home key. The config listener takes in configs
	 * loaded by CardpoolManager.
	 */
	private void registerListeners() {
		systemReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taldalia.avatar.action.login");
		filter.addAction("com.taldalia.avatar.action.reg");
		filter.addAction("com.taldalia.avatar.action.logout");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.registerReceiver(systemReceiver, filter);

		userConfigListener = new CardpoolManager.OnUserConfigListener() {

			@Override
			public void onGetUserConfig(boolean succ, UserConfig c) {
				if (succ && c != null) {
					// config becomes the delivered object itself and initialConfig a copy of it,
					// so later toggles change config while the recorded values stay fixed.
					config = c;
					initialConfig.copy(config);
					adapter.notifyDataSetChanged();
				}
			}
		};

		CardpoolManager.getInstance().addUserConfigListener(userConfigListener);
	}

	private void unregisterListeners() {
		try {
			// Clearing the field after unregistering stops a second call from unregistering the
			// same receiver again; the try block keeps any exception from the unregister call out
			// of onDestroy.
			if (systemReceiver != null) {
				unregisterReceiver(systemReceiver);
				systemReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CardpoolManager.getInstance().removeUserConfigListener(userConfigListener);

	}

	private static final String REASON_EXTRA = "reason";
	private static final String HOME_KEY_VALUE = "homekey";

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context1, Intent intent) {

			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			// Login and registration force a reload with the config arriving through
			// userConfigListener; logout reloads and copies the manager's current config straight
			// away.
			if ("com.taldalia.avatar.action.login".equals(action)
					|| "com.taldalia.avatar.action.reg".equals(action)) {

				loadData(true);

			} else if ("com.taldalia.avatar.action.logout".equals(action)) {
				loadData(false);
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(REASON_EXTRA);
					// The home key saves without closing the screen. Resetting initialConfig and
					// calling setModules on the same list re-records the current state, so the
					// edits just saved are not sent again on a later exit.
					if (HOME_KEY_VALUE.equals(reason)) {
						// 按home键和Recent
						// apps键都会获取到这个intent,value就是具体的值
						saveChanges();
						initialConfig.copy(config);
						if (modules != null) {
							adapter.setModules(modules);
						}
					}
				}
			}
		}
	}

	/**
	 * Rows 0 to n-1 are modules, row n is the white-mode setting and row n+1 the compress-mode
	 * setting. With three modules there are five rows: 0-2 modules, 3 white mode, 4 compress mode.
	 */
	private class ModuleAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		/**
		 * Cached size of the module list from the last setModules call; getView uses it to tell
		 * module rows from setting rows.
		 */
		private int moduleCount;

		public ModuleAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
			
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Points the activity's modules field at the given list and records every module's open
		 * status. The caller must call notifyDataSetChanged to redraw.
		 */
		public void setModules(ArrayList<LeftPageModule> modules) {
			SubscribeActivity.this.modules = modules;
			moduleCount = modules.size();
			
			openStatuses.clear();
			for (int i = 0; i < SubscribeActivity.this.modules.size(); ++i) {
				openStatuses.add(SubscribeActivity.this.modules.get(i).getopenStatus());
			}
		}

		@Override
		public int getCount() {
			return SubscribeActivity.this.modules != null ?  SubscribeActivity.this.modules.size() + 2 : 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.subscribe_item, parent, false);
				vh = new ViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.sub_title);
				vh.icon = (NetworkImageView) convertView.findViewById(R.id.sub_icon);
				vh.checkBox = (CheckBox) convertView.findViewById(R.id.sub_sel);
				vh.subtitle = (TextView) convertView.findViewById(R.id.sub_title_sub);
				vh.topLine = convertView.findViewById(R.id.top_line);
				vh.bottomLine = convertView.findViewById(R.id.bottom_line);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			LeftPageModule tmpModule = null;
			if (position < moduleCount) {
				tmpModule = modules.get(position);
				vh.icon.setVisibility(View.VISIBLE);
			} else {
				vh.icon.setVisibility(View.GONE);
				tmpModule = null;
			}
			
			// Hiding the bottom divider on the last module row and showing the top divider on the
			// first setting row draws the break between the two groups.
			if (position == moduleCount - 1) {
				vh.bottomLine.setVisibility(View.GONE);
			} else {
				vh.bottomLine.setVisibility(View.VISIBLE);
			}
			
			if (position == moduleCount) {
				vh.topLine.setVisibility(View.VISIBLE);
			} else {
				vh.topLine.setVisibility(View.GONE);
			}

			// Only the last row, compress mode, shows the subtitle text.
			if (position == getCount() - 1) {
				vh.subtitle.setVisibility(View.VISIBLE);
				vh.subtitle.setText(getString(R.string.cardpool_no_wifi_poster));
			} else {
				vh.subtitle.setVisibility(View.GONE);
			}

			final LeftPageModule module = tmpModule;

			// Recycled views still carry the previous row's listener; clearing it first stops the
			// setChecked calls below from writing this row's state into another module or setting.
			vh.checkBox.setOnCheckedChangeListener(null);

			if (position < moduleCount) {
				vh.title.setText(module.getTitle());
				vh.title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				
				if (!TextUtils.isEmpty(module.getIconUrl())) {
					vh.icon.setImageUrl(module.getIconUrl(), ImageCacheManager.getInstance().getImageLoader(true));
				}
				
				// When the module's type has a local icon, that icon replaces the network image.
				Integer localImagId = CardPoolConstants.ICON_BY_TYPE.get(module.getType());
				if (localImagId != null) {
					vh.icon.setImageResource(localImagId.intValue());
				}

				vh.icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				vh.checkBox.setChecked(module.isOpen());
			} else if (position == moduleCount) {
				vh.title.setText(getString(R.string.cardpool_white_mode));
				// White mode shows as checked when config is not in semi-transparent mode;
				// checking it sets cardStyle to 0 and unchecking sets 1.
				vh.checkBox.setChecked(!config.isSemiTransparentMode());
			} else {
				vh.title.setText(getString(R.string.cardpool_compress_mode));

				vh.checkBox.setChecked(config.isCompressMode());
			}

			// Returning true on ACTION_DOWN consumes the touch so the box does not toggle. This
			// happens while logged out, when turning off the only open module (a toast explains),
			// and when turning off an open "zonghe" module while the feature is enabled, where a
			// dialog asks first. With two modules open, unchecking one goes ahead; with one left,
			// it is blocked.
			vh.checkBox.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!AppGlobals.isLoggedIn()) {
                            return true;
                        }
                        if (position < moduleCount && module.isOpen()) {
                            if (countOpenModules() == 1) {
                                Toast.makeText(SubscribeActivity.this, R.string.least_select_one, Toast.LENGTH_SHORT).show();
                                return true;
                            }

                            if(module.getType().equals("zonghe") && CardUtils.isFeatureEnabled()) {
                                showConfirmDialog(SubscribeActivity.this, module);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

			// Toggles go straight into the module or config objects; nothing is sent until
			// saveChanges runs.
			vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (position < moduleCount) {
						module.setopenStatus(isChecked ? 1 : 0);
					} else if (position == moduleCount) {
						config.setcardStyle(isChecked ? 0 : 1);
					} else {
						config.setCompressMode(isChecked ? 1 : 0);
					}
				}
			});

			return convertView;
		}


		/**
		 * Counts open modules among the shown rows only; news-type modules are not in modules and
		 * are not counted.
		 */
		private int countOpenModules() {
			int count = 0;
			for (int i = 0; i < modules.size(); ++i) {
				if (modules.get(i).isOpen()) {
					count++;
				}
			}

			return count;
		}
		
		private class ViewHolder {
			TextView title;
			TextView subtitle;
			NetworkImageView icon;
			CheckBox checkBox;
			View topLine;
			View bottomLine;
		}
		/**
		 * Confirming sets the module's open status to 0 and redraws the list; cancelling or
		 * dismissing the dialog leaves the module open.
		 */
		private void showConfirmDialog(Context mContext, final LeftPageModule module) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 3);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.cardpool_music_confirm));
            builder.setNegativeButton(mContext.getString(R.string.at_cancel), null);
            builder.setPositiveButton(mContext.getString(R.string.at_sure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    module.setopenStatus(0);
                    notifyDataSetChanged();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
		
	}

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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A leftward swipe of more than 200 px, with under 200 px of vertical drift and faster
        // than 500 px/s, saves pending changes and closes the screen.
        if(e1 != null && e2 != null) {
            if(e1.getRawX() - e2.getRawX() > 200.0F
                    && Math.abs(e2.getRawY() - e1.getRawY()) < 200.0F
                    && velocityX < -500.0F) {
                saveChanges();
                finish();
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes each list touch to gestureDetector so onFling can detect the closing swipe, and
        // returns the detector's result as whether the touch was consumed.
        return gestureDetector.onTouchEvent(event);
    }
}
