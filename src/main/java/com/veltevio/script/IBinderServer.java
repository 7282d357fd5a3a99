package com.veltevio.script;

import android.os.RemoteException;

/**
 * The app's one binder server: login notices and the script run.
 */
public interface IBinderServer {
    void notifyLogin() throws RemoteException;

    void notifyLogout() throws RemoteException;

    void notifyUserInfoChange() throws RemoteException;

    void refreshCoolplayUserInfo() throws RemoteException;

    void startScript(int scriptId) throws RemoteException;

    void stopScript() throws RemoteException;

    boolean isScriptRunning() throws RemoteException;
}
