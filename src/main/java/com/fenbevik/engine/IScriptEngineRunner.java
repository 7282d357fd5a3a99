package com.fenbevik.engine;

import android.content.Context;

import com.fenbevik.support.ScriptEngineCallback;

/**
 * Engine runner contract; ScriptEngineRunnerProxy.newInstance returns the implementation used
 * here.
 */
public interface IScriptEngineRunner {

    boolean isRunning();

    boolean ShellEnvInit(Class cls, int serviceForegroundNotifyIconID);

    /**
     * Same as the two-argument form plus a title for the foreground-service notification.
     */
    boolean ShellEnvInit(Class cls, int serviceForegroundNotifyIconID, String serviceForegroundNotificationTitle);

    void setService(Context context);

    void setFeedbackUrl(String url);

    void setHeartBreakUrl(String url);

    void setVerifyUrl(String verifyUrl);

    void doFeedback(int platformType, int retcode, String retmsg, byte[] result, long testing, String packageName, int netFailCount);

    void doPause();

    void doRun();

    void doStop();

    void doContinue();

    void doGentRoot(ScriptEngineCallback listener, ScriptEngineRunnerParam param, int mode, Class servcie);

    void doGentRoot_2Mode(ScriptEngineCallback listener, ScriptEngineRunnerParam param, int mode, Class servcie);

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
