package com.fenbevik.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.fenbevik.support.EngineBroadcastActions;
import com.fenbevik.support.ScriptEngineCallback;

import java.io.Serializable;

/**
 * Takes engine callbacks by direct dispatch and by ACTION_SCRIPT_PROCESS broadcasts; subclasses
 * implement both onCallback forms.
 */
public abstract class ScriptEngineRunnerListener implements ScriptEngineCallback {

    private static final String TAG = "ScriptEngineRunnerListener<T>";

    protected boolean mRunOnUiThread;
    protected boolean mIsInit;
    protected Handler mHandler;
    private Context mContext;

    public interface OnCallbackListener extends Serializable {
        void onCallbackFinish(Object... params);
    }

    public ScriptEngineRunnerListener(Context context, boolean runOnUiThread) {
        // Registers a broadcast receiver, so every instance needs a matching release().
        init(context, runOnUiThread);
    }

    public void init(Context context, boolean runOnUiThread) {
        mContext = context;
        mRunOnUiThread = runOnUiThread;
        // Bound to the main looper, so posted callbacks run on the UI thread.
        mHandler = new Handler(mContext.getMainLooper());
        IntentFilter filter = new IntentFilter(EngineBroadcastActions.ACTION_SCRIPT_PROCESS);
        mContext.registerReceiver(mScriptProcessReceiver, filter);
        mIsInit = true;
    }

    public void release() {
        // Cleared first, so a broadcast arriving during teardown is ignored.
        mIsInit = false;
        try {
            // Unregistering a receiver that is not registered throws; swallowing it lets release()
            // run twice.
            mContext.unregisterReceiver(mScriptProcessReceiver);
        } catch (Exception e) {
        }
        if (mHandler != null) {
            // A null token drops every pending post, so no queued callback runs after release.
            mHandler.removeCallbacksAndMessages(null);
        }
        mContext = null;
    }

    @Override
    public void dispatchCallback(final int cmd, final Object... params) {
        // Entry point from ScriptEngineCallback; carries no completion listener.
        dispatchCallback(cmd, null, params);
    }

    public void dispatchCallback(final int cmd, final OnCallbackListener listener,
                                 final Object... params) {
        if (mRunOnUiThread) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallback(cmd, listener, params);
                }
            });
        } else {
            // Runs synchronously on the caller's thread.
            onCallback(cmd, listener, params);
        }
    }

    public abstract void onCallback(int cmd, OnCallbackListener callbackListener,
                                    Object... params);

    @Override
    public abstract void onCallback(Intent intent);

    private BroadcastReceiver mScriptProcessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mIsInit) {
                return;
            }
            ScriptEngineRunnerListener.this.onCallback(intent);
        }
    };
}
