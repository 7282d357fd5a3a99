/*
 * start calls init and then startWorker, in that order. init has an empty body. startWorker starts
 * a new background Thread whose run method is empty.
 */
package com.veltevio.spirit.module.script.manager;

import android.content.Context;

public class ScriptLauncher {

    public static void start(Context context) {
        init(context);
        startWorker(context);
    }

    private static void init(Context context) {

    }

    private static void startWorker(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

}
