package com.fenbevik.support;

import android.content.Intent;

/**
 * Receives the runner's codes and the ACTION_SCRIPT_PROCESS broadcast.
 */
public interface ScriptEngineCallback {

    void dispatchCallback(int cmd, Object... params);

    void onCallback(Intent intent);
}
