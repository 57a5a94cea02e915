/*
 * Runs an Android service that takes commands from start intents and drives a DownloadManager2
 * queue: adding, pausing, continuing and deleting tasks, bulk-adding apps by package name, and
 * installing a finished APK. Each intent carries an int "type" and, for per-task commands, either
 * a package name resolved through AppDataManager or a serialized DownloadInfo. onCreate builds and
 * starts the manager and registers a connectivity receiver that resumes tasks paused for lack of
 * network. When the manager reports its queue complete, the service swaps in a fresh manager and
 * stops itself, and it ends the whole process if a close command came first.
 */
package base.common.download.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import base.common.download.d.DownloadConstants;
import base.common.download.d.DownloadInfo;
import base.common.download.e.DownloadUtils;
import base.utils.NetworkUtils;
import base.utils.NotifyUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppDetailData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.models.DownLoadData;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.utils.update.AppUpdater;

import java.io.File;
import java.util.ArrayList;

/**下载服务*/
public class DownloadService extends Service implements DownloadManager2.OnQueueCompleteListener {
	
	/**
	 * Reassigned in onQueueComplete; volatile so later reads from the receiver and command
	 * handlers see the new instance.
	 */
	private volatile DownloadManager2 downloadManager;
	private Context serviceContext;// 上下文
	/**
	 * Set only by the close command (type 7) and read in onQueueComplete to decide whether to call
	 * System.exit.
	 */
	private boolean exitOnComplete = false;// 是否在任务队列完成时退出
	/**
	 * Static so other code can check it through isRunning without binding; true from onCreate
	 * until onDestroy.
	 */
	private static boolean running = false;
	
	/**获取服务是否正在运行*/
	public static boolean isRunning() {
		return running;
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Binding is not supported, so clients talk to this service only through startService
		// intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		LogL.d("DownloadService onCreate>>>>>>");
		
		serviceContext = this;
		// The service acts both as the manager's context and as its queue-complete listener.
		downloadManager = new DownloadManager2(this, this);// 下载管理器
		if(!downloadManager.isManaging()) {
			downloadManager.startManage();
		}
		
		registerNetworkReceiver();
	}

	/**注册网络监听接收器*/
	private void registerNetworkReceiver() {
		LogL.d("DownloadService registerReceiver>>");
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadUtils.CONNECTIVITY_ACTION);
		// Must stay paired with unregisterNetworkReceiver in onDestroy, or the receiver outlives
		// the service.
		serviceContext.registerReceiver(networkReceiver, filter);
	}

	/**注销网络变化广播接收器*/
	private void unregisterNetworkReceiver() {
		LogL.d("DownloadService unregisterReceiver>>");
		serviceContext.unregisterReceiver(networkReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		LogL.d("DownloadService onDestroy>>>>>>");
		
		unregisterNetworkReceiver();
	}
	
	/**网络广播接收器*/
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogL.d("DownloadService BroadcastReceiver>>" + intent);
			// Only a change to a connected state triggers work; losing the network is left to the
			// manager.
			if (intent.getAction().equals(DownloadUtils.CONNECTIVITY_ACTION)) {
				if (NetworkUtils.isNetworkAvailable(context)) {// 网络已连接
					downloadManager.resumeNetworkTasks();// 恢复因网络问题暂停的任务
				}
			}
		}
	};
	
	/**添加下载任务*/
	private void addTask(DownloadInfo info) {
		// Tasks are keyed by URL: a second request for the same URL adds nothing and only shows a
		// toast unless the task is silent.
		if(!downloadManager.hasUrl(info.url)) {
			try {
				if(info.model != null && (info.model instanceof DownLoadData)) {
					// When the download finishes, this intent comes back to the service as type
					// 15, the onStartCommand branch that installs the APK named by its "download"
					// extra.
					Intent intent = new Intent(this, DownloadService.class);// 下载完成后的安装意图
					intent.putExtra("type", 15);
					((DownLoadData)info.model).setCompleteIntent(intent);
				}
				downloadManager.addTask(info);
			} catch (Exception e) {
				LogL.d("DownloadService 添加下载任务失败 Exception>>" + e);
				if(!info.silent) {
					ToastUtils.show(serviceContext, e.getMessage());
				}
			}
		}else{
			LogL.d("DownloadService ADD TASK 已在下载列表>>" + info.silent);
			if(!info.silent) {
				ToastUtils.show(serviceContext,
						serviceContext.getString(R.string.download_task_added_before));
			}
		}
	}

	/**处理动作命令*/
	private void dealCommand(int type, DownloadInfo info) {
		if (info == null) {
			LogL.d("DownloadService dealCommand (info == null)");
			return;
		}
		LogL.d("DownloadService dealCommand DownloadInfo type>>" + type);
		LogL.d("DownloadService dealCommand DownloadInfo mDownloadUrl>>" + info.url);
		// Codes: 2 starts managing, 3 pauses, 5 continues, 4 deletes, 6 adds, 7 closes; any other
		// value is ignored.
		switch (type) {
			case 2:
				downloadManager.startManage();
				break;
			case 3:
				downloadManager.pauseTask(info);
				break;
			case 5:// 继续下载
				downloadManager.continueTask(info);
				break;
			case 4:// 取消下载
				downloadManager.deleteTask(info);
				break;
			case 6:
				addTask(info);
				break;
			case 7:
				exitOnComplete = true;
				downloadManager.closeManage();
				break;
			default:
				break;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogL.d("DownloadService onStartCommand startId>>" + startId);
		// Notifications are initialised on every command, before any task work that may post one.
		NotifyUtils.init(this);
		int type = -1;
		if (intent != null) {
			type = intent.getIntExtra("type", -1);
			LogL.d("DownloadService onStartCommand type>>" + type);

			// Types 12, 13, 7 and 15 need no DownloadInfo, so they are handled here and return
			// before the lookup below.
			if (type == 12) {// 下载一键安装应用
				ArrayList<String> apps = intent.getStringArrayListExtra("install_apps");
				addAppsFromList(apps);
				return super.onStartCommand(intent, flags, startId);
			} else if (type == 13) {// 取消全部下载
				downloadManager.deleteAllTasks();// 删除所有任务
				return super.onStartCommand(intent, flags, startId);
			} else if (type == 7) {// 关闭下载
				exitOnComplete = true;
				downloadManager.closeManage();
				return super.onStartCommand(intent, flags, startId);
			} else if (type == 15) {// 安装应用
				String apkPath = intent.getStringExtra("download");
				LogL.d("DownloadService LEE_UP dealCommand apkPath>>" + apkPath);
				File apkFile = new File(apkPath);
				LogL.d("DownloadService LEE_UP dealCommand exists>>" + apkFile.exists());
				// The package is installed only if its signature matches this app's; otherwise the
				// command does nothing.
				if (AppUpdater.isSignedAsThisApp(this, apkFile)) {// 只安装本应用同签名的包
					AppUpdater.installApk(this, apkFile);
				}
				return super.onStartCommand(intent, flags, startId);
			}

			// A package name takes precedence over a "downloadInfo" extra; if the name is not
			// known to AppDataManager, info stays null and the command is dropped.
			DownloadInfo info = null;
			String pkgName = intent.getStringExtra("appPkgName");
			LogL.d("DownloadService onStartCommand pkgName>>" + pkgName);
			if(pkgName != null) {
				AppData mAppData = AppDataManager.getInstance().getAppData(pkgName);
				LogL.d("DownloadService onStartCommand AppData>>" + mAppData);
				if (mAppData != null) {
					info = mAppData.mDownloadInfo;
					LogL.d("DownloadService onStartCommand info>>" + info);
				}
			}else{
				info = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
			}

			if (info != null) {
				dealCommand(type, info);
			}
		}
		// Commands that reach here, including those with a null intent or no resolvable info,
		// return the default result of Service.onStartCommand.
		return super.onStartCommand(intent, flags, startId);
	}

	/**添加从列表中一键安装的应用*/
	private void addAppsFromList(ArrayList<String> apps) {

		// 获取一键安装的集合
		AppDetailData details = new AppDetailData();
		// Each package's details are fetched asynchronously, and a download is added only on
		// success; errors are ignored. One AppDetailData object is shared by every request in the
		// loop.
		for (String pkgName : apps) {
			final AppData app = AppDataManager.getInstance().obtainAppData(pkgName);
			DataServer.getAppDetailData(this, pkgName, app, details, new DataGetListener() {

				@Override
				public void onGetDataError(String reason) {

				}

				@Override
				public void onGetDataSuccess() {
					addDownloadFromApp(app);
				}

				@Override
				public void onGetDataOver() {
				}
			});
		}
	}

	/**添加下载任务*/
	private void addDownloadFromApp(AppData appData) {
		// An app with an existing DownloadInfo reuses it with autoStart forced on; otherwise a new
		// silent, auto-starting task is built from the app data.
		if(appData.mDownloadInfo != null) {
			appData.mDownloadInfo.autoStart = true;
			DownloadInfo info = appData.mDownloadInfo;
			if(!downloadManager.hasUrl(info.url)) {
				try {
					downloadManager.addTask(info);
				} catch (Exception e) {
					LogL.d("DownloadService 添加下载任务失败 Exception>>" + e);
					if(!info.silent) {
						ToastUtils.show(serviceContext, e.getMessage());
					}
				}
			}
		}else {
			DownloadInfo info = new DownloadInfo();
			info.model = appData;
			info.autoStart = true;
			info.type = appData.getType();

			LogL.d("DownloadUtils addDownload info.mType>>>" + info.type);

			// 保存路径
			info.savePath = getFilePath(info.type);
			info.fileName = appData.getFileName();

			info.url = appData.getDownLoadUrl();

			// Bulk-added tasks are silent, so neither failures nor duplicate URLs raise toasts.
			info.silent = true;
			info.createTime = System.currentTimeMillis();// 下载创建时间
			appData.setDownloadInfo(info);

			LogL.d("DownloadUtils addDownload >>>" + appData.mPackageName);

			// The version from the network info wins; the update info is used only when no network
			// info exists.
			if (appData.mNetInfo != null) {
				info.version = appData.mNetInfo.mVersion;
			} else if (appData.mUpdateInfo != null) {
				info.version = appData.mUpdateInfo.mVersionCode;
			}

			// Goes through addTask so the duplicate-URL check and the install-on-complete intent
			// apply.
			addTask(info);
		}
	}

	/**获取文件保存路径*/
	private static String getFilePath(int resType) {
		// mkdir makes only one directory level, and a failure here or below is only logged; the
		// path is returned anyway.
		File saveDir = new File(DownloadConstants.DOWNLOAD_ROOT);
		if (!saveDir.exists()) {
			if(!saveDir.mkdir()) {
				LogL.d("getFilePath>>>" + saveDir + "Create ERROR!");
			}
		}

		String saveDirPath;

		// Type 0 maps to APP_DIR, 1 to IMG_DIR, 2 to THEME_DIR, 3 to WALLPAPER_DIR, and any other
		// value to OTHER_DIR; for example, type 3 returns WALLPAPER_DIR after creating it if it is
		// missing.
		if (resType == 1) {
			saveDirPath = DownloadConstants.IMG_DIR;
			saveDir = new File(saveDirPath);
			if (!saveDir.exists()) {
				if (!saveDir.mkdir()) {
					LogL.d("getFilePath>>>" + saveDir + "Create ERROR!");
				}
			}

		} else if (resType == 0) {
			saveDirPath = DownloadConstants.APP_DIR;
			saveDir = new File(saveDirPath);
			if (!saveDir.exists()) {
				if (!saveDir.mkdir()) {
					LogL.d("getFilePath>>>" + saveDir + "Create ERROR!");
				}
			}
		} else if(resType == 2) {
			saveDirPath = DownloadConstants.THEME_DIR;
			saveDir = new File(saveDirPath);
			if (!saveDir.exists()) {
				if (!saveDir.mkdir()) {
					LogL.d("getFilePath>>>" + saveDir + "Create ERROR!");
				}
			}
		}else if(resType == 3) {
			saveDirPath = DownloadConstants.WALLPAPER_DIR;
			saveDir = new File(saveDirPath);
			if (!saveDir.exists()) {
				if (!saveDir.mkdir()) {
					LogL.d("getFilePath>>>" + saveDir + "Create ERROR!");
				}
			}
		}else{
			saveDirPath = DownloadConstants.OTHER_DIR;
			saveDir = new File(saveDirPath);
			if (!saveDir.exists()) {
				if (!saveDir.mkdir()) {
					LogL.d("getFilePath>>>" + saveDir + "Create ERROR!");
				}
			}
		}

		return saveDirPath;
	}

	@Override
	public void onQueueComplete() {
		LogL.d("DownloadService GET reportAllTaskComplete>>>>>>");
		downloadManager = new DownloadManager2(this, this);// an ended thread can't start again: a new manager, which the next added task starts
		// stopSelf leads to onDestroy, which clears the running flag and unregisters the network
		// receiver.
		stopSelf();
		if(exitOnComplete) {
			// Reached only after a close command (type 7) set exitOnComplete; the process ends
			// right after the service is asked to stop.
			System.exit(0);
		}
	}
	
}
