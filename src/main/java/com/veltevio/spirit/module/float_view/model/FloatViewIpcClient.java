/*
 * Provides a process-wide subclass of FloatClientImpl whose script, toast and volume callbacks all
 * delegate unchanged to the superclass. getInstance keeps the object in the inherited sInstance
 * field and returns it typed as FloatClientImpl.
 */
package com.veltevio.spirit.module.float_view.model;

import com.veltevio.ipc.FloatClientImpl;

public class FloatViewIpcClient extends FloatClientImpl {

    private FloatViewIpcClient() {

    }

    /**
     * Uses double-checked locking on the class object. The unlocked test avoids locking once the
     * field is set, and the locked test stops two threads from both constructing. If sInstance was
     * already assigned elsewhere, that object is returned instead.
     */
    public static FloatClientImpl getInstance() {
        if (sInstance == null) {
            synchronized (FloatViewIpcClient.class) {
                if (sInstance == null) {
                    sInstance = new FloatViewIpcClient();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onScriptRunSuccess(int error) {
        super.onScriptRunSuccess(error);
    }

    @Override
    public void onScriptStop(int reason) {
        super.onScriptStop(reason);
    }

    @Override
    public void showToast(String toast) {
        super.showToast(toast);
    }

    @Override
    public void onVolumeChange(boolean volumeUp) {
        super.onVolumeChange(volumeUp);
    }

    @Override
    public void onScriptForbidden(int err) {
        super.onScriptForbidden(err);
    }

    @Override
    public void onScriptError(String error) {
        super.onScriptError(error);
    }

}
