// Stand-in for the host script engine SDK's environment: it keeps the delegates the app sets.
package com.xxtengine.apputils;

import android.app.Activity;
import android.os.Bundle;

import com.xxtengine.apputils.delegate.AppInfoDelegate;
import com.xxtengine.apputils.delegate.ScreenDelegate;
import com.xxtengine.apputils.delegate.WebViewDelegate;
import com.xxtengine.virtual.ingame.GameDataProvider;

public class ScriptEnvironment {

    private static final ScriptEnvironment sInstance = new ScriptEnvironment();

    private ScreenDelegate screenDelegate;
    private AppInfoDelegate appInfoDelegate;
    private GameDataProvider inGameDataProvider;
    private WebViewDelegate webViewDelegate;

    public static ScriptEnvironment get() {
        return sInstance;
    }

    public void setScreenDelegate(ScreenDelegate delegate) {
        screenDelegate = delegate;
    }

    public void setAppInfoDelegate(AppInfoDelegate delegate) {
        appInfoDelegate = delegate;
    }

    public void setInGameDataProvider(GameDataProvider provider) {
        inGameDataProvider = provider;
    }

    public void setWebViewDelegate(WebViewDelegate delegate) {
        webViewDelegate = delegate;
    }

    public ActivityLifeCycleDelegate getActivityLifeCycleDelegate() {
        return null;
    }

    public interface ActivityLifeCycleDelegate {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityDestroyed(Activity activity);
    }
}
