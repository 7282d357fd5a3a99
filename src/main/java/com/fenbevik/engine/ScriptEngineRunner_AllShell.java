package com.fenbevik.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.veltevio.base.webview.BaseWebViewJSManager;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.core.app.AppContext;
import com.protocol.base.Common.PlatformId;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.root.RootManager;
import com.fenbevik.support.EngineBroadcastActions;
import com.fenbevik.support.ScriptEngineCallback;
import com.fenbevik.support.ScriptEngineUpdater;
import com.xxtengine.apputils.ContextFinder;
import com.xxtengine.apputils.ScriptEnvironment;
import com.xxtengine.apputils.ShellClient;
import com.xxtengine.apputils.ShellClientEnv;
import com.xxtengine.apputils.delegate.AppInfoDelegate;
import com.xxtengine.apputils.delegate.ScreenDelegate;
import com.xxtengine.apputils.delegate.WebViewDelegate;
import com.xxtengine.core.ITEngineAdapter;
import com.xxtengine.core.ITEngineCallback;
import com.xxtengine.core.TEngineAdapter;
import com.xxtengine.core.TEngineEnv;
import com.xxtengine.core.TEngineHost;
import com.xxtengine.core.TEngineHostConfig;
import com.xxtengine.virtual.bootstrap.VirtualBootstrap;
import com.xxtengine.virtual.ingame.GameDataProvider;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 全部使用shell方案的解析器
 */
public class ScriptEngineRunner_AllShell implements IScriptEngineRunner{

    private static final String TAG = "ScriptEngineRunner_AllShell";

    private ITEngineAdapter mShellClient = null;
    private ScriptEngineRunnerParam mScriptParam;
    private ScriptEngineCallback mListener;
    private boolean mIsLocalScript;

    /**
     * Mutable on purpose: ShellEnvInit(Class, int, String) overwrites it with the given main class
     * name, and every later ShellClientEnv.init call from any runner reads the new value.
     */
    public static String SERVER_CLASS = "com.AScriptShellServerMain";

    private static IScriptEngineRunner mInstance = null;

    /**
     * Lazily creates one shared runner. getNewInstance skips it and builds a separate runner with
     * its own host map and callbacks, but both write the same process-wide ScriptEnvironment
     * delegates.
     */
    public static IScriptEngineRunner getInstance(Context context){
        if (mInstance == null) {
            mInstance = new ScriptEngineRunner_AllShell(context);
        }
        return mInstance;
    }

    public static IScriptEngineRunner getNewInstance(Context context){
        return new ScriptEngineRunner_AllShell(context);
    }

    /**
     * Installs delegates on the shared ScriptEnvironment, so each new runner replaces the
     * delegates set by the previous one. mHosts must exist before any setXxxUrl call, because
     * those calls put into it directly.
     */
    private ScriptEngineRunner_AllShell(Context context){
        Logger.debug(TAG, "ScriptEngineRunner_AllShell");
        mHosts = new HashMap();
        ContextFinder.setTokenContext(AppUtils.getContext());
        // Only an Application is registered. Any other context leaves the earlier virtual-app
        // application in place.
        if (context instanceof Application) {
            ContextFinder.setVirtualAppApplication((Application) context);
        }

        ScriptEnvironment.get().setScreenDelegate(new ScreenDelegate() {
            @Override
            public Point getScreenSize() {
                // Read on every engine call rather than cached.
                Point screenSize = new Point();
                screenSize.x = ScreenUtils.getScreenWidth();
                screenSize.y = ScreenUtils.getScreenHeight();
                Logger.debug(TAG, "getScreenSize invoke from engine " + screenSize);
                return screenSize;
            }
        });

        ScriptEnvironment.get().setAppInfoDelegate(new AppInfoDelegate() {
            @Override
            public int getPidForSeniorPlugin() {
                // Returns 0 when the float client call throws, so callers must treat 0 as no
                // target pid.
                try {
                    return ScriptRuntimeManager.getFloatClient().getSeniorPluginTargetPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        ScriptEnvironment.get().setInGameDataProvider(GameDataProvider.getInstance());
        ScriptEnvironment.get().setWebViewDelegate(new WebViewDelegate() {
            @Override
            public void onWebViewCreate(final WebView webView) {
                // Stays empty for any other product id, and the user agent then ends in a bare
                // trailing space.
                String userAgentTag = "";
                if (AppContext.getInstance().getPlatform() == PlatformId.PI_Coolplay) {
                    userAgentTag = "coolplay";
                } else if (AppContext.getInstance().getPlatform() == PlatformId.PI_XXGameAssistant) {
                    userAgentTag = "xxAssistant";
                } else if (AppContext.getInstance().getPlatform() == PlatformId.PI_XX_SPIRIT) {
                    userAgentTag = "spirit";
                }
                // Appends to the existing user agent so the WebView default string is kept.
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + userAgentTag);
                new BaseWebViewJSManager() {
                    @Override
                    protected void jsCallback_closeWebView() {
                        try {
                            // getDeclaredMethod only finds onClose when it is declared on the
                            // WebView's own runtime class, not an inherited one. A missing method
                            // is only logged, and the page stays open.
                            webView.getClass().getDeclaredMethod("onClose").invoke(webView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.forJsCallback(webView);
            }
        });
        // Must run before any adapter is built, because both callbacks are passed into the
        // ShellClient and TEngineAdapter constructors.
        initTEngineCallback();
    }

    private ITEngineCallback mInitCallback;
    private ITEngineCallback mPlayCallback;

    /**
     * Only stops the engine. mListener and mScriptParam are kept, so later engine callbacks still
     * reach the same listener.
     */
    private void reset() {
        Logger.debug(TAG, "reset");
        doStop();
    }

    /**
     * Only network scripts (id > 0) have cached files. Local scripts (id <= 0) and a missing param
     * delete nothing.
     */
    private void deleteScriptFile() {
        Logger.debug(TAG, "deleteScriptFile");
        int scriptid = 0;
        if (mScriptParam != null) {
            scriptid = mScriptParam.getId();
        }
        if (scriptid > 0) {
            FileUtils.deleteFile(EngineBroadcastActions.getScriptFilePath(scriptid));
            FileUtils.deleteFile(EngineBroadcastActions.getScriptExtraFilePath(scriptid));
        }
    }

    private void initTEngineCallback() {
        // Maps init-stage engine types to listener codes. Every type except 4 and 11 ends the
        // session with reset(). mListener must be set before the engine reports.
        mInitCallback = new ITEngineCallback() {

            @Override
            public int OnCallback(int type, int code, String msg) {
                LogEngineCallbackUtil.logInitCallback(type, code, msg);
                // 观察脚本初始化阶段的回调
                EventBus.getDefault().post(new IDECallBack(type, code, msg));
                // 把引擎回调类型转换为监听器回调码
                switch (type) {
                    case 0:
                        mListener.dispatchCallback(14);
                        reset();
                        break;
                    case 2:
                        // 1001 and 1002 share code 13. Any other code is forwarded with 207.
                        if (code == 1001 || code == 1002) {
                            mListener.dispatchCallback(13);
                        } else {
                            mListener.dispatchCallback(207, code);
                        }
                        reset();
                        break;
                    case 3:
                        mListener.dispatchCallback(203);
                        reset();
                        break;
                    case 4:
                        // Order matters here: 214 carries the code, then 210 follows. There is no
                        // reset, so the session continues.
                        mListener.dispatchCallback(214, code);
                        mListener.dispatchCallback(210);
                        break;
                    case 5:
                        // The cached file is deleted before the listener is told, so the listener
                        // never sees it. Types 7 and 12 do the same.
                        deleteScriptFile();
                        mListener.dispatchCallback(202, type, code, msg);
                        reset();
                        break;
                    case 7:
                        deleteScriptFile();
                        mListener.dispatchCallback(205, type, code, msg);
                        reset();
                        break;
                    case 8:
                        // Sends 210 before 206, then resets.
                        mListener.dispatchCallback(210);
                        mListener.dispatchCallback(206);
                        reset();
                        break;
                    case 9:
                        mListener.dispatchCallback(213);
                        reset();
                        break;
                    case 10:
                        mListener.dispatchCallback(207);
                        reset();
                        break;
                    case 11:
                        // Type 11 never resets, whatever the code.
                        if (code == 2) {
                            mListener.dispatchCallback(212);
                        } else if (code == 3) {
                            mListener.dispatchCallback(211);
                        } else {
                            mListener.dispatchCallback(207, code);
                        }
                        break;

                    case 12:
                        deleteScriptFile();
                        mListener.dispatchCallback(215);
                        reset();
                        break;
                    default:
                        // Unknown types pass msg through with 208 and end the session.
                        mListener.dispatchCallback(208, msg);
                        reset();
                        break;
                }
                return 0;
            }
        };

        // Maps run-stage engine types to listener codes. Types 1, 2, 3, 6 and 9 keep running.
        // Types 1, 2 and unknown types delete the cached script file.
        mPlayCallback = new ITEngineCallback() {

            @Override
            public int OnCallback(int type, int code, String data) {
                LogEngineCallbackUtil.logPlayCallback(type, code, data);
                switch (type) {
                    case 1:
                    case 2: {
                        deleteScriptFile();
                        mListener.dispatchCallback(305, data);
                        break;
                    }
                    case 3: {
                        // mScriptParam is set only by doGentRoot_2Mode; a runner restarted by
                        // restartServiceContinueRunScript has none and reports id 0.
                        mListener.dispatchCallback(307, mScriptParam != null ? mScriptParam.getId() : 0);
                        break;
                    }
                    case 4:
                    case 8: {
                        mListener.dispatchCallback(309);
                        reset();
                        break;
                    }
                    case 5: {
                        mListener.dispatchCallback(308);
                        reset();
                        break;
                    }
                    case 6: {
                        mListener.dispatchCallback(310);
                        break;
                    }
                    case 9: {
                        mListener.dispatchCallback(311, data);
                        break;
                    }
                    case 50: {
                        mListener.dispatchCallback(312, code);
                        reset();
                        break;
                    }
                    default:
                        deleteScriptFile();
                        mListener.dispatchCallback(306);
                        reset();
                        break;
                }
                return 0;
            }
        };
    }

    @Override
    public void restartServiceContinueRunScript(ScriptEngineRunnerListener newListener, Class scriptServiceClass, int runningMode) {
        Logger.debug(TAG, "restartServiceContinueRunScript");
        if (null == newListener) {
            return;
        }
        mListener = newListener;
        boolean sRoot = false; // default is false
        if (runningMode == 1001 || runningMode == 1002) {
            if (runningMode == 1002) {
                sRoot = true;
            } else {
                sRoot = false;
            }
        } else {
            sRoot = PreferenceHelper.getBoolean(
                    "all_shell_both_is_root", true); // defalult is true
        }
        Logger.debug(TAG, "restartServiceContinueRunScript sRoot = " + sRoot);
        ShellClientEnv.init(SERVER_CLASS, ScriptEngineUpdater.getShellJarPath(), sRoot);
        mShellClient = new ShellClient(scriptServiceClass.getCanonicalName(), mHosts, getTEngineProductId(), sRoot, mInitCallback, mPlayCallback);
        Logger.debug(TAG, "restartServiceContinueRunScript， ShellClient init()");
        mShellClient.init(false);
    }

    /**
     * Set only after init(true) in doPlayScript, and cleared by doStop. takeScreenShot does
     * nothing while it is false.
     */
    private boolean isInit = false;

    @Override
    public void takeScreenShot(String path, int compress) {
        if (isInit) {
            ((ShellClient) mShellClient).takeScreenShot(path, compress);
        } else {
            Logger.debug(TAG, "shell client not init");
        }

    }

    /**
     * @param scriptServiceClass 作为VA模式时，无用。
     */
    @Override
    public void doGentRoot_2Mode(final ScriptEngineCallback listener, final ScriptEngineRunnerParam scriptParam, final int runningMode, final Class scriptServiceClass) {
        // Returns without any callback when a script is already running, or when the listener or
        // param is null. An id <= 0 marks a local file script. The setup runs on a new thread, so
        // listener callbacks come from that thread.
        Logger.debug(TAG, "doGentRoot_2Mode, mode = " + runningMode);
        if (isRunning()) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (null == scriptParam) {
            return;
        }
        Logger.debug(TAG, "doGentRoot_2Mode：" + scriptParam.getFilePath() + " id:" + scriptParam.getId());
        mListener = listener;
        mScriptParam = scriptParam;
        mIsLocalScript = (mScriptParam.getId() <= 0);
        ShellClient.setScriptEnvironmentMode(runningMode);
        Logger.debug(TAG, "mIsLocalScript = " + mIsLocalScript);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // In-game mode only prepares the in-process environment. On failure it sends 117
                // and nothing is played.
                if (runningMode == 4) { // 游戏内脚本
                    boolean envInit = initTengineEnv(runningMode, false);
                    if (!envInit) { // 初始化失败
                        if (EngineBroadcastActions.debugEnabled) {
                            Logger.debug(TAG, "initTengineEnv fail, test handshake");
                            RootManager.getInstance().handshake();
                            Logger.debug(TAG, "ShellConnectCenter is connect = " + RootManager.getInstance().isRooted());
                        }
                        mListener.dispatchCallback(117);
                    } else {
                        doPlayScript(false, scriptServiceClass, runningMode);
                    }
                } else {
                    // The other modes try a shell connection first. Connect mode 2 means root, and
                    // that result is stored for restartServiceContinueRunScript.
                    RootManager.getInstance().setEnable(true);
                    RootManager.getInstance().setConnectOptions(true, true);
                    RootManager.getInstance().handshake();
                    boolean isConnect = RootManager.getInstance().isRooted();
                    if (isConnect) {
                        boolean sRoot = false;
                        if (RootManager.getInstance().getRootMode() == 2) { // root模式
                            sRoot = true;
                        }
                        PreferenceHelper.putBoolean("all_shell_both_is_root", sRoot);
                        Logger.debug(TAG, "ShellConnectCenter has connect, isRoot=" + sRoot);
                        boolean envInit = initTengineEnv(runningMode, sRoot);
                        Logger.debug(TAG, "envInit = " + envInit);
                        if (!envInit) { // 初始化失败
                            mListener.dispatchCallback(117);
                        } else {
                            doPlayScript(sRoot, scriptServiceClass, runningMode);
                        }
                    } else {
                        Logger.debug(TAG, "ShellConnectCenter not connect");
                        // With no connection it falls back to root-mode init and reports 117 if
                        // that fails.
                        boolean envInit = initTengineEnv(runningMode, true);
                        if (!envInit) { // 初始化失败
                            mListener.dispatchCallback(117);
                        } else {
                            doPlayScript(true, scriptServiceClass, runningMode);
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Sends 116 with the id before building the adapter. Mode 4 uses the in-process
     * TEngineAdapter, and modes 5 and 6 use ShellClient. Any other mode keeps whatever
     * mShellClient already holds.
     */
    private void doPlayScript(boolean sRoot, Class scriptServiceClass, int mode) {
        Logger.debug(TAG, "doPlayScript isAllShellRoot = " + sRoot);
        mListener.dispatchCallback(116, mScriptParam.getId());
        if (mode == 4) { // 游戏内模式
            mShellClient = new TEngineAdapter(mHosts, mInitCallback, mPlayCallback);
            TEngineHostConfig.setProduct(getTEngineProductId());
        } else if (mode == 6) {
            mShellClient = new ShellClient(scriptServiceClass.getCanonicalName(), mHosts, getTEngineProductId(), sRoot, mInitCallback, mPlayCallback);

        } else if (mode == 5) {
            mShellClient = new ShellClient(scriptServiceClass.getCanonicalName(), mHosts, getTEngineProductId(), sRoot, mInitCallback, mPlayCallback);
        }
        mShellClient.init(true);
        isInit = true;
        Logger.debug(TAG, "doPlayScript ShellClient.init finish");
        // Local scripts start at once. Network scripts send 1, and the caller is expected to call
        // doRun.
        if (mIsLocalScript) {
            doRun();
        } else {
            mListener.dispatchCallback(1);
        }
    }

    @Override
    public void doGentRoot(ScriptEngineCallback listener, ScriptEngineRunnerParam scriptParam, int runningMode, Class scriptServiceClass) {
        Logger.debug(TAG, "doGentRoot");
        doGentRoot_2Mode(listener, scriptParam, runningMode, scriptServiceClass);
    }

    @Override
    public void doPause() {
        Logger.debug(TAG, "doPause");
    }

    @Override
    public void doContinue() {
        Logger.debug(TAG, "doContinue");
    }

    @Override
    public void doRun() {
        Logger.debug(TAG, "doRun");
        mListener.dispatchCallback(7);
        if (mIsLocalScript) {
            mShellClient.runLocal(mScriptParam.getFilePath());
        } else {
            Logger.debug(TAG, "script id " + mScriptParam.getId());
            Logger.debug(TAG, "file path " + mScriptParam.getFilePath());
            Logger.debug(TAG, "small file path " + mScriptParam.getSmallFilePath());
            // 服务器返回非xsp3
            if (TextUtils.isEmpty(mScriptParam.getSmallFilePath())) {
                mShellClient.runNetwork(mScriptParam.getUserInfoBytes(), mScriptParam.getUin(), mScriptParam.getLoginKey(),
                        mScriptParam.getFilePath(), mScriptParam.getId(), mScriptParam.getPcid());
            } else { // 服务器返回xsp3
                mShellClient.runNetworkXsp3(mScriptParam.getUserInfoBytes(), mScriptParam.getUin(), mScriptParam.getLoginKey(),
                        mScriptParam.getFilePath(), mScriptParam.getSmallFilePath(), mScriptParam.getId());
            }
        }
    }

    @Override
    public void doStop() {
        Logger.debug(TAG, "doStop, isRunning="+isRunning());
        // Cleared synchronously so screenshots stop at once. stop() runs on a background thread,
        // so isRunning may still be true right after this returns. mShellClient is read when that
        // thread runs.
        isInit = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mShellClient != null) {
                    mShellClient.stop();
                }
            }
        }).start();
    }

    @Override
    public void releaseScript() {
        Logger.debug(TAG, "releaseScript");
    }

    @Override
    public boolean isRunning() {
        // False when no adapter has been built yet.
        boolean run = (mShellClient != null && mShellClient.isRunning());
        Logger.debug(TAG, "isRunning = " + run);
        return run;
    }

    @Override
    public String getEngineVersion() {
        Logger.debug(TAG, "getEngineVersion");
        return ShellClientEnv.getVersion();
    }

    @Override
    public void hideAllView() {
        Logger.debug(TAG, "hideAllView");
    }

    @Override
    public void showAllView() {
        Logger.debug(TAG, "showAllView");
    }

    @Override
    public void setService(Context context) {
        Logger.debug(TAG, "setService");
        ContextFinder.setTokenContext(context);
    }

    @Override
    public void engineEnvInit(int runningMode) {
        Logger.debug(TAG, "engineEnvInit");
    }

    private boolean initTengineEnv(int runningMode, boolean sRoot) {
        boolean envInit = false;
        if (runningMode == 4) {
            envInit = ShellEnvInit_inGame();
        } else {
            envInit = ShellEnvInit_shellServer(sRoot, ScriptEngineUpdater.getShellJarPath());
        }
        return envInit;
    }

    /**
     * The app context that the lifecycle callbacks below were registered with.
     */
    private static Context sLifecycleContext;

    /**
     * Lifecycle callbacks are registered after TEngineEnv.init even if it returned false, and only
     * when VirtualBootstrap has an app context, once for that context. Any exception is logged and
     * the current ret is returned.
     */
    private boolean ShellEnvInit_inGame() {
        HashMap<String, String> env = new HashMap<String, String>();
        env.put("pkgName", AppUtils.getPackageName());
        env.put("mode", String.valueOf(4));
        env.put("isGlobalUI", "0");
        boolean ret = false;
        try {
            ret = TEngineEnv.init(env);
            Logger.debug(TAG, "ret = " + ret);
            if (VirtualBootstrap.getAppContext() != null && VirtualBootstrap.getAppContext() != sLifecycleContext) {
                sLifecycleContext = VirtualBootstrap.getAppContext();
                ((Application)VirtualBootstrap.getAppContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // The delegate is looked up on each event, so one set later still gets
                        // events. savedInstanceState is always passed on as null.
                        if (ScriptEnvironment.get().getActivityLifeCycleDelegate() != null) {
                            ScriptEnvironment.get().getActivityLifeCycleDelegate().onActivityCreated(activity, null);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (ScriptEnvironment.get().getActivityLifeCycleDelegate() != null) {
                            ScriptEnvironment.get().getActivityLifeCycleDelegate().onActivityResumed(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (ScriptEnvironment.get().getActivityLifeCycleDelegate() != null) {
                            ScriptEnvironment.get().getActivityLifeCycleDelegate().onActivityPaused(activity);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (ScriptEnvironment.get().getActivityLifeCycleDelegate() != null) {
                            ScriptEnvironment.get().getActivityLifeCycleDelegate().onActivityDestroyed(activity);
                        }
                    }
                });
            }
            return ret;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }

    private boolean ShellEnvInit_shellServer(boolean sRoot, String shellJarPath) {
        boolean ret = false;
        try {
            // The last argument is true unless the runtime mode is HYBRID. Exceptions are logged
            // and give false.
            ret = ShellClientEnv.init(SERVER_CLASS, shellJarPath, sRoot, ScriptRuntimeManager.getRuntimeMode() != ScriptRuntimeManager.RuntimeMode.HYBRID);
            return ret;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }



    @Override
    public boolean ShellEnvInit(Class mainclass, int mode, String shellJarPath) {
        Logger.debug(TAG, "ShellEnvInit, mode = "+mode);
        if (mode == 4) {
            return ShellEnvInit_inGame();
        }

        if (mainclass == null) {
            Logger.error(TAG, "ShellEnvInit, null == mainclass");
            return false;
        }

        Logger.debug(TAG, "ShellEnvInit, mainclass = "+mainclass.getCanonicalName());
        SERVER_CLASS = mainclass.getCanonicalName();

        boolean sRoot = false;
        if (mode == 5 || mode == 1002) {
            sRoot = true;
        }
        return ShellEnvInit_shellServer(sRoot, shellJarPath);
    }

    /**
     * Only 1, 6 and 7 pass through. Every other product type maps to 0.
     */
    private int getTEngineProductId() {
        int productId = 0;
        if (EngineBroadcastActions.productType == 1) {
            productId = 1;
        } else if (EngineBroadcastActions.productType == 6) {
            productId = 6;
        } else if (EngineBroadcastActions.productType == 7) {
            productId = 7;
        } else {
            productId = 0;
        }
        return productId;
    }

    @Override
    @Deprecated
    public boolean ShellEnvInit(Class mainclass, int mode) {
        // Same as the three-argument form, using the updater's shell jar path.
        String shellJarPath = ScriptEngineUpdater.getShellJarPath();
        return ShellEnvInit(mainclass, mode, shellJarPath);
    }

    @Override
    public void doFeedback(int program, int subPro, String account, byte[] screenData, long len, String content, int type) {
        Logger.debug(TAG, "doFeedback");
    }

    @Override
    public void setCopyResultText(String strCopyResult, String szTitle) {
        Logger.debug(TAG, "setCopyResultText");
    }

    /**
     * Keyed by TEngineHost constants and handed to each adapter when it is built. Set hosts before
     * doGentRoot or restartServiceContinueRunScript.
     */
    private HashMap mHosts;

    @Override
    public void setVerifyUrl(String host) {
        Logger.debug(TAG, "setVerifyUrl:" + host);
        mHosts.put(TEngineHost.HOST_VERIFY, host);
    }

    @Override
    public void setHeartBreakUrl(String host) {
        Logger.debug(TAG, "setHeartBreakUrl:" + host);
        mHosts.put(TEngineHost.HOST_HEARTBREAK, host);
    }

    @Override
    public String getHeatBreakUrl() {
        Logger.debug(TAG, "getHeatBreakUrl");
        // A host explicitly set to null returns null rather than the built-in default, because
        // containsKey is still true.
        if (mHosts.containsKey(TEngineHost.HOST_HEARTBREAK)) {
            return (String) mHosts.get(TEngineHost.HOST_HEARTBREAK);
        }
        return "http://api.script-host.example/heartbreak";

    }

    @Override
    public void setFeedbackUrl(String host) {
        Logger.debug(TAG, "setFeedbackUrl:" + host);
        mHosts.put(TEngineHost.HOST_FEEDBACK, host);
    }

}
