package com.veltevio.runtime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.veltevio.basic_lib.floatview.core.FloatViewManager;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.xxlib.utils.LogUtils.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the floating ball (120001) over the game and tells it whether a script runs.
 */
public class ScriptService2 extends Service {

    private static final String TAG = "ScriptService2";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean running = false;
        try {
            running = ScriptRuntimeManager.getScriptClient().isScriptRunning();
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
        }
        // A running script keeps its ball; otherwise one idle ball is shown at its saved place.
        if (!running) {
            FloatViewManager.getInstance().removeFloatView(120001);
            FloatViewManager.getInstance().show(120001, null);
            EventBus.getDefault().post(ServiceMessage.SCRIPT_STATUS_QUERY_RESULT_NOT_RUNNING);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FloatViewManager.getInstance().hideFloatViews();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
