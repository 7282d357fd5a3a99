/*
 * Static helpers that open screens or show UI, mostly through explicit intents to account,
 * settings, web and task activities, plus router navigation for buying. Helpers that take an
 * Activity or Context start from that caller. The argument-free helpers start from the application
 * context and add FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context needs.
 * buyScript defers its purchase logic until the user is logged in and the script info has been
 * re-requested.
 */
package com.veltevio.spirit.module.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.StateListener;
import com.veltevio.spirit.module.account.view.activity.GPRegisterActivity;
import com.veltevio.spirit.module.account.view.activity.ModifyPasswordActivity;
import com.veltevio.spirit.module.account.view.activity.PhoneRegister_ForgetPassword_Activity;
import com.veltevio.spirit.module.account.view.activity.SetPasswordActivity;
import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.module.setting.view.activity.FeedbackActivity;
import com.veltevio.spirit.module.setting.view.activity.ScriptFontActivity;
import com.veltevio.spirit.module.setting.view.activity.ScriptLogActivity;
import com.veltevio.spirit.module.task.view.activity.TaskGameTrialActivity;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.LoginCallback;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.veltevio.user.model.UserStateListener;
import com.proto.model.ScriptProto;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.StringUtils;

public class ViewJumpManager {
    public static void startPhoneRegisterForgetPassword(Activity activity, int type) {
        Intent intent = new Intent(activity, PhoneRegister_ForgetPassword_Activity.class);
        // Extra keys here and below are plain strings, so a key renamed on only one side makes the
        // target read its default value.
        intent.putExtra("PHONE_REGISTER_FORGET_PASSWORD_TYPE", type);
        activity.startActivity(intent);
    }

    public static void startGpRegister(Activity activity) {
        Intent intent = new Intent(activity, GPRegisterActivity.class);
        activity.startActivity(intent);
    }

    public static void startModifyPassword(Activity activity) {
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The mobile number, SMS code and modify type all travel as extras to the password screen.
     */
    public static void startSetPassword(Activity activity, String mobileNum, String smsCode, int modifyType) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("MOBILE_NUM", mobileNum);
        intent.putExtra("SMS_CODE", smsCode);
        intent.putExtra("SET_PASSWORD_TYPE", modifyType);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so it
        // comes back to the top instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startSimpleWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("webview_url", url);
        context.startActivity(intent);
    }

    /**
     * Uses the application context because no caller context is given; NEW_TASK is required to
     * start an activity from it.
     */
    public static void startFeedback() {
        Intent intent = new Intent(AppUtils.getContext(), FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);
    }

    public static void startScriptLog() {
        Intent intent = new Intent(AppUtils.getContext(), ScriptLogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);
    }

    public static void startScriptFont() {
        Intent intent = new Intent(AppUtils.getContext(), ScriptFontActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);
    }

    public static void buyScript(final Context context, final boolean isTab) {
        // The purchase step, run either directly or after login once fresh script info has
        // arrived.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ScriptProto.ScriptInfo scriptInfo = ScriptInfoRepository.getInstance().getScriptInfo();
                // Without cached script info, the no-network page opens instead of the buy page.
                if (scriptInfo == null) {
                    Router.build("special_no_net")
                            .navigate(context);
                } else {
                    String buyUrl = scriptInfo.getBuyUrl();
                    // The tab parameter is appended with "&", so the buy URL must already carry a
                    // query string; for example, ".../buy?id=5" becomes ".../buy?id=5&tab=1". An
                    // empty URL is left unchanged.
                    if (!TextUtils.isEmpty(buyUrl) && isTab) {
                        buyUrl = buyUrl + "&tab=1";
                    }
                    // A forbidden or stopped script shows the invalid-script dialog through the
                    // action reporter instead of opening the buy page.
                    if (ScriptConfig.getInstance().isSpiritForbidden()
                            || ScriptInfoRepository.getInstance().isStopped()) {
                        ActionReporter.getInstance().show(100001,
                                ScriptConfig.getInstance().buildInvalidDialog(context, "非常抱歉，该脚本已停止运营，不支持继续续费，您可以使用完剩余时间后，到叉叉助手寻找相似脚本。", ""));
                    } else {
                        Router.build("web_buy")
                                .withString("webview_title", "")
                                .withString("webview_url", buyUrl)
                                .navigate(context);
                    }
                }
            }
        };

        // When not logged in, a one-shot state listener waits for the login outcome before the
        // purchase can run.
        if (!UserManager.isLoggedIn()) {
            final UserStateListener stateListener = new UserStateListener() {
                @Override
                public void onUserStateChanged(int state) {
                    // Removes itself on the first state change, so later logins do not repeat the
                    // purchase.
                    LoginManager.getInstance().removeListener(this);
                    // Only state 1 continues: script info is requested again and the purchase runs
                    // when its data arrives. The code-only and empty events do nothing.
                    if (state == 1) {
                        ScriptInfoRepository.getInstance().requestScriptInfo(new StateListener<ScriptProto.ScriptInfo>() {
                            @Override
                            public void onEvent() {
                            }

                            @Override
                            public void onEventCode(int code) {
                            }

                            @Override
                            public void onEventData(ScriptProto.ScriptInfo data) {
                                runnable.run();
                            }
                        });
                    }
                }
            };
            LoginManager.getInstance().addListener(stateListener);
            LoginManager.getInstance().loginWithCallback(context, new LoginCallback() {
                @Override
                public void onLoginResult(int loginState) {
                    // Login state 2 removes the listener, so no later state change can trigger the
                    // purchase.
                    if (loginState == 2) {
                        LoginManager.getInstance().removeListener(stateListener);
                    }
                }
            });
        } else {
            runnable.run();
        }
    }

    public static void openQqChat(String qqNum) {
        // Builds a chat URI with the given number inserted unescaped as the uin parameter.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("android.intent.action.VIEW");
        // If no installed app handles the URI, the exception is printed and nothing opens.
        try {
            AppUtils.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showTaskToast(Context context, String taskTitle, int status, Drawable drawable) {
        // 加载toast的视图文件
        View view = LayoutInflater.from(context).inflate(R.layout.gp_game_toast_task_tip, null);
        // 获取视图对象
        TextView tv = (TextView) view.findViewById(R.id.tv_toast_content);
        TextView tv_toast_amount = (TextView) view.findViewById(R.id.tv_toast_amount);
        ImageView iv_toast_icon = (ImageView) view.findViewById(R.id.iv_toast_icon);
        tv.setText(taskTitle);
        // Non-negative values get an explicit plus sign: 5 shows "+5" and 0 shows "+0", while -3
        // shows "-3" through %d alone.
        if (status >= 0) {
            tv_toast_amount.setText(StringUtils.format("+%d", status));
        } else {
            tv_toast_amount.setText(StringUtils.format("%d", status));
        }
        iv_toast_icon.setImageDrawable(drawable);
        // A custom-view toast centered on screen. The view was inflated without a parent, so its
        // root layout params are not applied.
        Toast toast = new Toast(context);

        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Logger.log("ViewJumpManager", "task toast show");
    }

    public static void startTaskGameTrial() {
        if (!UserManager.isLoggedIn()) {
            // Without login, the login-required dialog is shown on the activity held by the action
            // reporter's reference, and the trial screen is not opened.
            DialogUtils.showLoginRequired(ActionReporter.getInstance().getActivityRef().get());
        } else {
            Intent intent = new Intent(AppUtils.getContext(), TaskGameTrialActivity.class);
            // The title extra is resolved from string resources when the screen is launched.
            intent.putExtra("INTENT_KEY_TASK_TITLE", AppUtils.getContext().getResources().getString(R.string.task_title));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.getContext().startActivity(intent);
        }
    }
}
