package com.fenbevik.engine;

import android.content.Context;

import com.fenbevik.support.ScriptEngineCallback;

/**
 * Engine runner contract; ScriptEngineRunnerProxy.newInstance returns the implementation used
 * here.
 */
public interface IScriptEngineRunner {

    boolean isRunning();

    boolean ShellEnvInit(Class mainclass, int mode);

    /**
     * Same as the two-argument form with the shell jar path given.
     */
    boolean ShellEnvInit(Class mainclass, int mode, String shellJarPath);

    void setService(Context context);

    void setFeedbackUrl(String url);

    void setHeartBreakUrl(String url);

    void setVerifyUrl(String verifyUrl);

    void doFeedback(int program, int subPro, String account, byte[] screenData, long len, String content, int type);

    void doPause();

    void doRun();

    void doStop();

    void doContinue();

    void doGentRoot(ScriptEngineCallback listener, ScriptEngineRunnerParam param, int mode, Class service);

    void doGentRoot_2Mode(ScriptEngineCallback listener, ScriptEngineRunnerParam param, int mode, Class service);

    /**
     * Takes the listener type, not ScriptEngineCallback like the two methods above.
     */
    void restartServiceContinueRunScript(ScriptEngineRunnerListener listener, Class service, int mode);

    void engineEnvInit(int startMode);

    void releaseScript();

    void takeScreenShot(String filePath, int quality);

    void showAllView();

    void hideAllView();

    String getEngineVersion();

    void setCopyResultText(String strKey, String strResult);

    String getHeatBreakUrl();
}
