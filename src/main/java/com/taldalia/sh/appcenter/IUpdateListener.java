package com.taldalia.sh.appcenter;

import android.os.IInterface;
import android.os.RemoteException;

/** Told by IUpdateAppService whether fetching the update information succeeded. */
public interface IUpdateListener extends IInterface {

    void updateSuccess() throws RemoteException;

    void updateError() throws RemoteException;
}
