/*
 * Guides the user through granting the floating-window (overlay) permission with floating dialogs
 * and vendor-specific settings pages. The setup dialog from showFloatPermissionDialog runs the
 * caller's action, then on the shared main-thread Handler sends the user to the home screen and
 * later shows a follow-up tip. Confirming that tip sets the static floatPermissionGranted flag and
 * opens this app's settings page. openFloatPermission tries the generic provider first, and only
 * if it throws does it fall back to per-ROM pages, guide dialogs or a web tutorial.
 */
package com.veltevio.script.setting.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.FloatViewManager;
import com.veltevio.config.ServerUrls;
import com.veltevio.router.Router;
import com.veltevio.runtime.permission.provider.FloatPermissionProvider;
import com.veltevio.script.R;
import com.xxlib.utils.AppSettingsUtils;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.rom.HuaweiUtils;
import com.xxlib.utils.rom.MeizuUtils;
import com.xxlib.utils.rom.OppoUtils;
import com.xxlib.utils.rom.VivoUtils;
import com.xxlib.utils.rom.XiaomiUtils;

public class FloatPermissionHelper {
    /**
     * Created on first use by getMainHandler; every delayed step in this class is posted through
     * it, so all of them run on the main thread.
     */
    private static Handler mainHandler;
    /**
     * Within this class it is only set, to true, when the user confirms the follow-up tip; nothing
     * here clears it or checks the real system permission.
     */
    public static boolean floatPermissionGranted;

    /**
     * Shows the setup dialog under id 100001 through ActionReporter. Its single positive button
     * starts a timed sequence, and onConfirm must not be null because the click runs it.
     */
    public static void showFloatPermissionDialog(Context context, final Runnable onConfirm) {
        FloatViewConfig.DialogConfig dialogConfig = new FloatViewConfig.DialogConfig();
        dialogConfig.title = context.getString(R.string.script_tips);
        dialogConfig.showTitle = true;
        dialogConfig.content = context.getString(R.string.script_check_float_permission_content);
        dialogConfig.hideNegative = true;
        dialogConfig.positiveText = context.getString(R.string.script_check_float_permission_begin_check);
        dialogConfig.negativeListener = null;
        // The dialog is not closed automatically on click; the listener closes it with goBack
        // instead.
        dialogConfig.autoDismiss = false;
        dialogConfig.cancelable = true;
        dialogConfig.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm.run();
                // Runs onConfirm first, then leaves the app for the launcher after 200 ms, so the
                // caller's action has already been started.
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHome(context);
                    }
                }, 200);
                // The tip is queued 600 ms after the click, but showPermissionOpenedTip adds
                // another 400 ms of its own, so the dialog appears about 1000 ms after the tap.
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionOpenedTip();
                    }
                }, 600);
                ActionReporter.getInstance().goBack();
            }
        };

        ActionReporter.getInstance().show(100001, dialogConfig);
    }

    /**
     * Builds the Handler lazily from the application context's main looper and returns the same
     * instance on every later call.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(AppUtils.getContext().getMainLooper());
        }
        return mainHandler;
    }

    public static void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private static void showPermissionOpenedTip() {
        // The application context is used because this code runs after the user has left for the
        // home screen, when no activity context is held.
        final Context appContext = AppUtils.getContext();
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatViewConfig.DialogConfig dialogConfig = new FloatViewConfig.DialogConfig();
                dialogConfig.title = appContext.getString(R.string.script_tips);
                dialogConfig.showTitle = true;
                dialogConfig.content = appContext.getString(R.string.script_check_float_permission_open);
                dialogConfig.hideNegative = true;
                dialogConfig.positiveText = appContext.getString(R.string.script_ok);
                dialogConfig.negativeListener = null;
                // Unlike the setup dialog, this one closes on its own when clicked. It is shown
                // through FloatViewManager, not ActionReporter.
                dialogConfig.autoDismiss = true;
                dialogConfig.cancelable = true;
                dialogConfig.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.log("CheckFloatPermission", "悬浮窗已经开启");
                        floatPermissionGranted = true;
                        // After the flag is set, the user is taken to the system settings page for
                        // this app's own package.
                        AppSettingsUtils.openAppSettings(appContext.getPackageName(), appContext);
                    }
                };
                dialogConfig.cancelable = true;
                FloatViewManager.getInstance().show(100001, dialogConfig);
            }
        }, 400);
    }

    /**
     * Fallbacks run only when the provider's open throws. If it returns normally, nothing else
     * happens here.
     */
    public static void openFloatPermission(final Activity activity) {
        Logger.log("CheckFloatPermission", "openFloatPermission");
        try {
            FloatPermissionProvider.getInstance().open(activity);
        } catch (Exception e) {
            e.printStackTrace();

            // On Android 7.0 (N) and later, a Huawei attempt comes before the vendor chain, and a
            // true result ends the method. On older versions, or when it returns false, the chain
            // below runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boolean succ70 = HuaweiUtils.tryOpen(activity);
                Logger.log("CheckFloatPermission", "succ70 = " + succ70);
                if (succ70) {
                    return;
                }
            }

            // Fall back to the vendor-specific permission page, or to the web tutorial
            if (XiaomiUtils.isSupported()) {
                XiaomiUtils.open(activity);
            } else if (HuaweiUtils.isSupported()) {
                HuaweiUtils.open(activity);
                HuaweiUtils.guide(activity);
            } else if (MeizuUtils.isSupported()) {
                MeizuUtils.open(activity);
                MeizuUtils.guide(activity);
            } else if (VivoUtils.isSupported()) {
                showGuideDialog(activity, R.string.xx_vivo_guide_content_str, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VivoUtils.open(activity);
                    }
                });
            } else if (OppoUtils.isSupported()) {
                // On Oppo the guide is skipped entirely when hasPermission already reports true,
                // and the method then does nothing more.
                if (!OppoUtils.hasPermission(activity)) {
                    showGuideDialog(activity, R.string.xx_oppo_guide_content_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OppoUtils.open(activity);
                        }
                    });
                }
            } else {
                Logger.log("CheckFloatPermission", "jumpToWebView");
                // Used when no vendor helper reports support, and opens the tutorial URL in the
                // web route with an empty title.
                Router.build("web").withString("webview_title", "")
                        .withString("webview_url", ServerUrls.tutorialDocUrl).navigate(activity);
            }
        }
    }

    /**
     * The dialog's content is the string resource with its tail coloured. The positive button
     * forwards to listener, and the negative button has only its text set.
     */
    private static void showGuideDialog(final Activity activity, int content, final View.OnClickListener listener) {
        String contentStr = activity.getString(content);
        // The span starts at the "\n\n" itself, so the two line breaks are included. For example,
        // "ab\n\ncd" gives start 2 and colours indices 2 to 6.
        int start = contentStr.indexOf("\n\n");
        // Highlight everything from the first blank line to the end
        SpannableString spannableContentStr = new SpannableString(contentStr);
        spannableContentStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.script_runtime_setting_highlight_text_color)), start, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        FloatViewConfig.DialogConfig dialogConfig = new FloatViewConfig.DialogConfig();
        dialogConfig.showTitle = true;
        dialogConfig.title = activity.getString(R.string.script_tips);
        dialogConfig.positiveText = activity.getString(R.string.xx_vivo_guide_ok_str);
        dialogConfig.negativeText = activity.getString(R.string.script_cancel);
        dialogConfig.content = spannableContentStr;
        dialogConfig.autoDismiss = true;
        // Back presses and outside touches cannot close this guide; only its buttons can.
        // autoDismiss closes it after a click.
        dialogConfig.cancelable = false;
        dialogConfig.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wrapped listener gets a null View, so the vendor callbacks must not use
                // their argument.
                listener.onClick(null);
            }
        };
        ActionReporter.getInstance().show(100001, dialogConfig);
    }
}
