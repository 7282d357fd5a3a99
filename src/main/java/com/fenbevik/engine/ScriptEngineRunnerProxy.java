package com.fenbevik.engine;

import android.content.Context;

import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.fenbevik.support.ScriptEngineUpdater;
import com.xxtengine.shellserver.utils.LogTool;

/**
 * Static factory only; the private constructor blocks instances.
 */
public class ScriptEngineRunnerProxy {

    public static final String CLASS_NAME_TENGINE = "com.xxtengine.core.TEngine";
    private static final String TAG = "ScriptEngineRunnerProxy";

    private static boolean sInitedInject;

    private ScriptEngineRunnerProxy() {

    }

    /**
     * sInitedInject turns true only on the path that starts the engine; if TEngine already loads,
     * it stays false and this lookup repeats on each call.
     */
    public static void checkInject() {
        if (!sInitedInject) {
            boolean classExist = false;
            try {
                Class.forName(CLASS_NAME_TENGINE);
                classExist = true;
                Logger.log(TAG, "checkInject已存在TEngine类");
            } catch (ClassNotFoundException e) {
                Logger.log(TAG, "checkInject ex:" + e.toString());
            }
            Logger.log(TAG, "checkInject classExist" + classExist);
            if (!classExist) {
                ScriptEngineUpdater.startEngine(AppUtils.getContext());
                sInitedInject = true;
            }
        }
    }

    public static IScriptEngineRunner newInstance(Context context) {
        // Must come first: setScriptEngineLogTool acts only after checkInject sets the flag.
        checkInject();
        setScriptEngineLogTool();
        return ScriptEngineRunner_AllShell.getInstance(context);
    }

    public static void setScriptEngineLogTool() {
        if (sInitedInject) {
            try {
                // Throwable is caught so log setup, including linkage errors, never stops runner
                // creation.
                LogTool.setLogOpen(Logger.sLogOpen, Logger.getLogOption());
            } catch (Throwable t) {
            }
        }
    }
}
