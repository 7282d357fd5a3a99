package com.fenbevik.support;

import android.content.Context;

import com.xxlib.utils.AppUtils;
import com.xxtengine.apputils.ShellClientEnv;

import java.io.File;

/**
 * The engine is linked in; starting it only prepares the folder of the shell jar.
 */
public class ScriptEngineUpdater {

    public static void startEngine(Context context) {
        new File(getShellJarPath()).getParentFile().mkdirs();
    }

    public static String getShellJarPath() {
        return AppUtils.getContext().getFilesDir() + "/engine/shell.jar";
    }

    public static String getVersionInfo() {
        return ShellClientEnv.getVersion();
    }
}
