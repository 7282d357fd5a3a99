/*
 * Broadcast receiver for the package-specific shell-start broadcast. It returns early when
 * isRooted is true and getRootMode returns 2. Otherwise it clears the rooted flag, requests root
 * again and reports the outcome to NorootActiveStateCenter on the main thread, together with
 * whether the broadcast named root mode.
 */
package com.veltevio.script.noroot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.root.RootManager;

public class NorootActiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean rooted = RootManager.getInstance().isRooted();
        int rootState = RootManager.getInstance().getRootMode();
        if (rooted && rootState == 2) {
            return;
        }

        String modeName = "shell";

        if (intent.hasExtra("MODE_NAME")) {
            modeName = intent.getStringExtra("MODE_NAME");
        }

        Logger.log("NorootActiveReceiver", "modeName " + modeName);

        // Mode defaults to shell. Only the exact string root counts as root mode; an extra that is
        // present but null also counts as shell.
        final boolean isRoot = "root".equals(modeName);

        RootManager.getInstance().setRooted(false);

        RootManager.getInstance().requestRoot(new RootManager.RootCommandCallback() {
            @Override
            public void onResult(final RootManager.RootCommandCallback.RootCommandResult result) {
                // Posting to the main looper makes every listener run on the main thread,
                // whichever thread delivers the result.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only result code 1005 counts as success; every other code is reported as
                        // failure.
                        boolean success = result.getCode() == 1005;
                        NorootActiveStateCenter.getInstance().notifyStateChanged(success, isRoot);
                    }
                });
            }
        });
    }

    public void register(Context context) {
        // The action is suffixed with this app's package name, so only broadcasts carrying that
        // exact action are received.
        context.registerReceiver(this, new IntentFilter("ACTION_START_SHELL_SHELL_SUCC_" + context.getPackageName()));
    }
}
