package com.veltevio.spirit.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenbevik.noroot.NoRootActivator;
import com.veltevio.basic_lib.floatview.core.FloatViewManager;
import com.veltevio.core.app.AppContext;
import com.veltevio.network.core.ReportManager;
import com.veltevio.script.model.ScriptService;
import com.veltevio.spirit.module.common.CheckUpdateManager;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.float_view.model.FloatViewFactory;
import com.veltevio.spirit.module.task.honey.HoneyManager;
import com.veltevio.spirit.splash.SplashAdManager;
import com.veltevio.spirit.util.ReplyDecoder;
import com.veltevio.user.model.CoolPlayerUserManager;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the app's parts: at app start, on the splash screen and on the home screen.
 */
public class AppInitializer {

    /**
     * True once the script engine has been started.
     */
    public static volatile boolean ready;

    public static void init(Application app) {
        AppUtils.init(app);
        AppContext.init(app);
        ReportManager.getInstance().addReplyHandler(new ReplyDecoder());
        FloatViewManager.getInstance().setProvider(new FloatViewFactory());
        CoolPlayerUserManager.getInstance().loadCache();
        CoolPlayerUserManager.getInstance().registerLoginListener();
        HoneyManager.getInstance();
        SplashAdManager.requestSplash();
    }

    public static void startScriptEngine() {
        Context context = AppUtils.getContext();
        context.startService(new Intent(context, ScriptService.class));
        NoRootActivator.writeActivateFile();
        ready = true;
    }

    public static void initActivity(Activity activity) {
        CheckUpdateManager.checkUpdateOnStart(activity);
    }

    /**
     * Asks for the user's info again: 102 when logged out, 103 without a network.
     */
    public static void notifyLoginRequired() {
        if (!UserManager.isLoggedIn()) {
            post(102);
        } else if (!NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
            post(103);
        } else {
            LoginManager.getInstance().notifyLoginState(3);
        }
    }

    private static void post(int value) {
        UpdateHolder.IntHolder holder = new UpdateHolder.IntHolder();
        holder.value = value;
        EventBus.getDefault().post(holder);
    }
}
