package com.veltevio.script;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Told how the login screen ended.
 */
public interface LoginObserver {
    void onLoginSuccess() throws RemoteException;

    void onLoginFail() throws RemoteException;

    void onLoginCancel() throws RemoteException;

    abstract class Stub extends Binder implements LoginObserver {
    }
}
