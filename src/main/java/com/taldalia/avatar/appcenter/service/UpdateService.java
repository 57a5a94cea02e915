/*
 * A bound service that lets another component request an app update check through the
 * IUpdateAppService AIDL interface. Each updateAppInfo call loads the installed apps if
 * AppDataManager has none, then asks DataServer for update info. It reports back through the
 * caller's IUpdateListener and moves AppDataManager's data state along the way.
 */
package com.taldalia.avatar.appcenter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.untils.AppDataUtils;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.models.LogL;
import com.taldalia.sh.appcenter.IUpdateAppService;
import com.taldalia.sh.appcenter.IUpdateListener;

import java.util.ArrayList;

public class UpdateService extends Service {
    /**
     * One binder per service instance, returned to every client that binds.
     */
    private MyBind binder = new MyBind();
    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return binder;
    }

    private void requestUpdateInfo(final IUpdateListener listener){
        LogL.d("SplashActivity getUpdateAppInfo>>");
        // The data state becomes 1 here, 2 on success and 0 on error, while onGetDataOver leaves
        // it unchanged.
        AppDataManager.getInstance().setDataState(1);
        if (AppDataManager.getInstance().getAppDataList() == null) {
            AppDataUtils.loadInstalledApps(this);
        }
        DataServer.getUpdateInfo(this, AppDataManager.getInstance().getAppDataList(),new ArrayList<>(), new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("SplashActivity " + "getUpdateAppInfo onGetDataSuccess>>");
                AppDataManager.getInstance().setDataState(2);
                // A call to the remote listener can throw if the caller's process has died, and
                // catching it keeps that failure from escaping this callback.
                try{
                    listener.updateSuccess();
                }catch (Exception e){
                    LogL.d("SplashActivity getUpdateAppInfo Exception>>" + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataOver() {
                LogL.d("SplashActivity " + "getUpdateAppInfo onGetDataOver>>");
                try{
                    // Finishing without new data still reports updateSuccess to the caller.
                    listener.updateSuccess();
                }catch (Exception e){
                    LogL.d("SplashActivity getUpdateAppInfo Exception>>" + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataError(String error) {
                LogL.d("SplashActivity " + "getUpdateAppInfo onGetDataError>>" + error);
                AppDataManager.getInstance().setDataState(0);
                try{
                    listener.updateError();
                }catch (Exception e){
                    LogL.d("SplashActivity getUpdateAppInfo Exception>>" + e);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * For calls from another process this runs on a binder thread rather than the main thread, and
     * requestUpdateInfo starts there.
     */
    public class MyBind extends IUpdateAppService.Stub {
        @Override
        public void updateAppInfo(IUpdateListener listener) throws RemoteException {
            requestUpdateInfo(listener);
        }
    }
}
