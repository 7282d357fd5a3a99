/*
 * Builds the paths of a script's two files under the app's files folder and sends the
 * ACTION_SCRIPT_PROCESS broadcast. getInstance keeps one shared object holding the application
 * context that restartEngine sends with.
 */
package com.fenbevik.support;

import android.content.Context;
import android.content.Intent;

import com.veltevio.config.AppConstants;
import com.xxlib.utils.AppUtils;

/**
 * Script file paths and the broadcast that makes the engine host stop its run.
 */
public class EngineBroadcastActions {

    public static final String ACTION_SCRIPT_PROCESS = "com.fenbevik.engine.ACTION_SCRIPT_PROCESS";

    public static int productType = AppConstants.productType;

    public static boolean debugEnabled;

    private static EngineBroadcastActions sInstance;

    private Context mContext;

    /**
     * Each call stores the application context of the given one, so the shared instance never
     * keeps an Activity alive.
     */
    public static EngineBroadcastActions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EngineBroadcastActions();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * For id 7 this gives <filesDir>/script/7.xsp, and getScriptExtraFilePath gives 7_small.xsp in
     * the same folder.
     */
    public static String getScriptFilePath(int id) {
        return getScriptDir() + id + ".xsp";
    }

    public static String getScriptExtraFilePath(int id) {
        return getScriptDir() + id + "_small.xsp";
    }

    /**
     * Reads the files folder through AppUtils, not mContext, so the static path helpers do not
     * need getInstance to have run.
     */
    private static String getScriptDir() {
        return AppUtils.getContext().getFilesDir() + "/script/";
    }

    /**
     * 用户变化时通知引擎停止当前脚本
     */
    public void restartEngine() {
        // setPackage limits delivery to receivers inside this app's own package.
        mContext.sendBroadcast(new Intent(ACTION_SCRIPT_PROCESS).setPackage(mContext.getPackageName()));
    }
}
