/*
 * Static entry points for choosing how scripts run, launching a game and shutting down the script
 * services. The runtime mode is a stored preference with a device-based default. launchScript
 * reads it to choose between installing and launching inside VirtualBootstrap and starting the
 * installed app by its launch intent. A launch may first pass through a hint dialog; it then shows
 * a float view while the work runs on a background thread, and back on the main thread it replaces
 * that view with the float window service.
 */
package com.veltevio.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;

import com.veltevio.base.app.AppInfo;
import com.veltevio.base.app.AppRepository;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.FloatViewManager;
import com.veltevio.script.IBinderServer;
import com.veltevio.script.model.ScriptService;
import com.veltevio.script.model.event.ScriptModeChangeEvent;
import com.veltevio.spirit.module.float_view.model.SpiritFloatViewService;
import com.veltevio.spirit.module.game2.GameInstallModule;
import com.veltevio.spirit.util.BackgroundExecutor;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxtengine.virtual.bootstrap.VirtualBootstrap;

import org.greenrobot.eventbus.EventBus;

/**
 * 脚本运行模式、游戏启动与脚本进程的入口
 */
public final class ScriptRuntimeManager {

    private static final String TAG = "ScriptRuntimeManager";
    /**
     * Preference key that holds the enum constant's name.
     */
    private static final String KEY_RUNTIME_MODE = "SCRIPT_RUNTIME_MODE";

    public enum RuntimeMode {
        IN_GAME, SHELL_SERVER, HYBRID
    }

    public enum DeviceType {
        MOBILE_PHONE, EMULATOR
    }

    private ScriptRuntimeManager() {
    }

    /**
     * The stored mode, else the one the mode list tags as recommended.
     */
    public static RuntimeMode getRuntimeMode() {
        String mode = PreferenceHelper.getString(KEY_RUNTIME_MODE, null);
        if (mode != null) {
            // valueOf throws IllegalArgumentException if the stored text is not an exact
            // RuntimeMode name.
            return RuntimeMode.valueOf(mode);
        }
        // With no stored choice, an emulator gets SHELL_SERVER; a phone on API 21 or later gets
        // IN_GAME, and an older one gets HYBRID.
        if (getDeviceType() == DeviceType.EMULATOR) {
            return RuntimeMode.SHELL_SERVER;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? RuntimeMode.IN_GAME : RuntimeMode.HYBRID;
    }

    public static void setRuntimeMode(RuntimeMode mode) {
        // Stores the name, which getRuntimeMode reads back through valueOf.
        PreferenceHelper.putString(KEY_RUNTIME_MODE, mode.name());
    }

    public static DeviceType getDeviceType() {
        // A fingerprint starting with "generic", or hardware named goldfish or ranchu, counts as
        // an emulator; anything else counts as a phone.
        if (Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            return DeviceType.EMULATOR;
        }
        return DeviceType.MOBILE_PHONE;
    }

    public static void notifyModeChanged() {
        EventBus.getDefault().post(new ScriptModeChangeEvent());
    }

    public static IBinderServer getScriptClient() {
        return BinderContentProvider.getBinderClient();
    }

    public static FloatClientImpl getFloatClient() {
        // Returns the static field as it stands, which is null if nothing has set it.
        return FloatClientImpl.sInstance;
    }

    /**
     * 启动游戏（游戏内模式在沙盒中安装并启动），随后显示悬浮球
     */
    public static void launchScript(final AppInfo app) {
        final Runnable go = new Runnable() {
            @Override
            public void run() {
                final Context context = AppUtils.getContext();
                // Shown before the background work starts, and removed by id when that work ends,
                // whether or not the launch worked.
                FloatViewManager.getInstance().show(10005, null);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean started;
                        if (getRuntimeMode() == RuntimeMode.IN_GAME) {
                            // Installs only apps not yet enabled; on success the app is marked
                            // enabled, stored and reported as installed. A failed install leaves
                            // it disabled, and the launch is still tried.
                            if (!app.enabled && VirtualBootstrap.installApp(app.apkPath)) {
                                app.enabled = true;
                                AppRepository.getInstance().addApp(app);
                                GameInstallModule.getInstance().onGameInstalled(app.packageName);
                            }
                            started = VirtualBootstrap.launchApp(app.packageName);
                        } else {
                            // Outside IN_GAME the app must already be installed on the device;
                            // with no launch intent, started is false.
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
                            started = intent != null;
                            if (started) {
                                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                        // The result goes back to the main thread through the manager's handler,
                        // so the float view is removed and the service started there.
                        FloatViewManager.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                FloatViewManager.getInstance().removeFloatView(10005);
                                if (started) {
                                    AppRepository.getInstance().recordLaunch(app.packageName);
                                    context.startService(new Intent(context, SpiritFloatViewService.class));
                                }
                            }
                        });
                    }
                });
            }
        };
        // The hint dialog appears only when an IN_GAME launch needs an install and the preference,
        // true by default, is still set. go then runs when the dialog is dismissed, so the launch
        // waits on it.
        if (getRuntimeMode() == RuntimeMode.IN_GAME && !app.enabled
                && PreferenceHelper.getBoolean("SPKEY_NEED_SHOW_VIRTUAL_ENVIRONMENT_HINT_DIALOG", true)) {
            FloatViewConfig.DialogConfig config = new FloatViewConfig.DialogConfig();
            config.dismissListener = new FloatViewConfig.DialogConfig.DismissCallback() {
                @Override
                public void onDismiss() {
                    go.run();
                }
            };
            FloatViewManager.getInstance().show(10006, config);
        } else {
            go.run();
        }
    }

    /**
     * 停止脚本并结束脚本服务与悬浮窗服务
     */
    public static void killScriptProcesses() {
        try {
            // The catch of the checked RemoteException means stopScript declares it; a failure is
            // logged, and the services are stopped anyway.
            getScriptClient().stopScript();
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
        }
        Context context = AppUtils.getContext();
        // Both services are stopped after the stop request, ScriptService first.
        context.stopService(new Intent(context, ScriptService.class));
        context.stopService(new Intent(context, SpiritFloatViewService.class));
    }
}
