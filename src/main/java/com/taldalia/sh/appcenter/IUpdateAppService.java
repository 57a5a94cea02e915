package com.taldalia.sh.appcenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The app center's update service interface (appcenter.service.UpdateService): asks it to fetch
 * the update information of the installed apps and report to the listener. Its one client binds
 * in the same process and casts the binder to this interface.
 */
public interface IUpdateAppService extends IInterface {

    void updateAppInfo(IUpdateListener listener) throws RemoteException;

    /** The service's side: the binder that the service returns from onBind. */
    abstract class Stub extends Binder implements IUpdateAppService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
