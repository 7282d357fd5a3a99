/*
 * Builds the app's common confirm dialog from a DialogBuilder. It shows the dialog either on the
 * given context's main looper or inside a small activity started from the application context. It
 * also creates a loading dialog and prepares the login-expired, login-required and update prompts.
 * showGpDialog stores the builder as GPDialogActivity's pending dialog before starting it, and
 * each button click in buildDialog clears that value. The login prompts reuse the same builder
 * path. The script-login variant instead returns a DialogConfig, and the update prompt passes its
 * data through a static field on UpdateDialogActivity.
 */
package com.veltevio.spirit.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.proto.model.UpdateProto;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig.DialogConfig;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.view.activity.UpdateDialogActivity;
import com.veltevio.user.model.LoginCallback;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;

public class DialogUtils
{
    /**
     * Posts the build to the context's main looper, so it may be called from any thread. The
     * dialog appears on a later loop turn, not before this method returns.
     */
    public static void showDialog(final Context context, final DialogBuilder builder)
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                buildDialog(context, builder);
            }
        });
    }

    /**
     * The pending builder must be set before the start, because GPDialogActivity reads it in
     * onCreate and finishes at once if it is null. FLAG_ACTIVITY_NEW_TASK is needed because the
     * application context is not an activity.
     */
    public static void showGpDialog(DialogBuilder dialogBuilder)
    {
        GPDialogActivity.setPendingDialog(dialogBuilder);

        Intent intent = new Intent(AppUtils.getContext(), GPDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);
    }

    /**
     * Must run on a looper thread. show() runs first and setContentView after it, and a failed
     * show is only printed while the rest of the setup still runs. Views are then looked up in the
     * common_dialog layout.
     */
    public static void buildDialog(final Context context, final DialogBuilder builder)
    {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // cancelable controls the back key; an outside touch also needs touchOutsideCancelable.
        dialog.setCancelable(builder.cancelable);

        dialog.setCanceledOnTouchOutside(builder.cancelable && builder.touchOutsideCancelable);

        dialog.setContentView(R.layout.common_dialog);

        if (null != builder.dismissListener)
        {
            dialog.setOnDismissListener(builder.dismissListener);
        }

        TextView title = (TextView)dialog.findViewById(R.id.common_dialog_title);

        TextView content = (TextView)dialog.findViewById(R.id.common_dialog_content);

        TextView positive = (TextView)dialog.findViewById(R.id.common_dialog_btn_pos);

        TextView negative = (TextView)dialog.findViewById(R.id.common_dialog_btn_neg);

        // Both conditions are needed. For example, showTitle true with title "" still shows
        // common_tips.
        if (builder.showTitle && (!TextUtils.isEmpty(builder.title)))
        {
            title.setText(builder.title);
        }
        else
        {
            title.setText(R.string.common_tips);
        }

        // Null or empty content removes the body view rather than leaving a blank area.
        if (TextUtils.isEmpty(builder.content))
        {
            content.setVisibility(View.GONE);
        }
        else
        {
            content.setText(builder.content);
        }

        // An empty text keeps whatever label the layout defines, for both buttons.
        if (!TextUtils.isEmpty(builder.positiveText))
        {
            positive.setText(builder.positiveText);
        }

        if (!TextUtils.isEmpty(builder.negativeText))
        {
            negative.setText(builder.negativeText);
        }

        if (builder.hideNegative)
        {
            negative.setVisibility(View.GONE);
        }

        // Neither listener dismisses the dialog; the callback must do it. The pending GP builder
        // is cleared even when the callback is null, whichever way the dialog was shown.
        negative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (builder.callback != null)
                {
                    builder.callback.onNegative(dialog, context);
                }

                GPDialogActivity.setPendingDialog(null);
            }
        });

        positive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (builder.callback != null)
                {
                    builder.callback.onPositive(dialog, context);
                }

                GPDialogActivity.setPendingDialog(null);
            }
        });
    }

    /**
     * Like buildDialog, it shows the dialog before filling it and returns it already shown; the
     * caller dismisses it. Outside touches never cancel it. The back key cancels only when
     * cancelable is true, firing onCancelListener if one was given. A null or empty text keeps the
     * layout's default message.
     */
    public static Dialog createLoadingDialog(Activity activity, boolean cancelable, String text, DialogInterface.OnCancelListener onCancelListener)
    {
        final Dialog dlg = new Dialog(activity,  R.style.LoadingDialogTheme);

        try
        {
            dlg.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        dlg.setCancelable(cancelable);

        dlg.setCanceledOnTouchOutside(false);

        dlg.setContentView(R.layout.common_dialog_loading);

        TextView txt = (TextView)dlg.findViewById(R.id.common_dialog_loading_msg);

        if (!TextUtils.isEmpty(text))
        {
            txt.setText(text);
        }

        if (onCancelListener != null)
        {
            dlg.setOnCancelListener(onCancelListener);
        }

        // The window is centred and sized to its content.
        dlg.getWindow().setGravity(Gravity.CENTER);

        dlg.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dlg;
    }

    /**
     * Not cancelable, default message, no cancel listener.
     */
    public static Dialog createLoadingDialog(Activity activity)
    {
        return createLoadingDialog(activity, false, null, null);
    }

    /* 登录过期处理 */
    public static void showLoginExpired(Activity activity)
    {
        // Passes the activity's launch extras so the same screen can be reopened with them after a
        // re-login.
        showLoginExpired(activity, activity.getIntent().getExtras());
    }

    /**
     * The old user name is saved and the login state cleared before the null check, so the logout
     * happens even when there is no activity to show the prompt.
     */
    public static void showLoginExpired(final Activity activity, final Bundle extras)
    {
        //保留现场 用于重登后进行操作
        final String savedUserName = UserManager.getUserInfo().getUserName();

        //清空用户信息
        UserManager.clearLoginState();

        if (null == activity)
        {
            return;
        }

        final DialogBuilder builder = new DialogBuilder();
        builder.setShowTitle(true)
                .setTitle(activity.getString(R.string.common_tips))
                .setHideNegative(false)
                .setNegativeText(activity.getString(R.string.common_cancel))
                .setPositiveText(activity.getString(R.string.common_ok))
                .setContent(activity.getString(R.string.common_expire_msg))
                .setCallback(new DialogBuilder.ButtonCallback()
                {
                    @Override
                    public void onPositive(Dialog dialog, final Context context)
                    {
                        // Dismisses first, because button clicks do not close the dialog on their
                        // own.
                        dialog.dismiss();

                        LoginManager.getInstance().loginWithCallback(context, new LoginCallback()
                        {
                            @Override
                            public void onLoginResult(int result)
                            {
                                // Result 0 takes the restore-or-main path and 2 goes straight to
                                // the main activity. Any other value starts nothing.
                                if (0 == result)
                                {
                                    final String newUserName = UserManager.getUserInfo().getUserName();
                                    final String newPhone = UserManager.getUserInfo().getPhoneNum();

                                    // Matching the saved name against either the new user name or
                                    // the new phone counts as the same account. Example: saved
                                    // "u1", new name "u2", new phone "u1" gives a match, so the
                                    // original screen is reopened. An empty saved name never
                                    // matches.
                                    if ((!TextUtils.isEmpty(savedUserName)) &&
                                        ((TextUtils.equals(savedUserName, newUserName)) || TextUtils.equals(savedUserName, newPhone)))
                                    {
                                        // Reopens the same activity class with the saved extras,
                                        // then finishes the old instance.
                                        Intent intent = new Intent(context, activity.getClass());

                                        if (null != extras) {
                                            intent.putExtras(extras);
                                        }

                                        context.startActivity(intent);

                                        activity.finish();
                                    }
                                    else
                                    {
                                        ViewJumpManager.startMainActivity(context);
                                    }
                                }
                                else if (2 == result)
                                {
                                    ViewJumpManager.startMainActivity(context);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative(Dialog dialog, Context context)
                    {
                        // Cancelling leaves the user logged out and goes to the main activity.
                        dialog.dismiss();

                        ViewJumpManager.startMainActivity(context);
                    }
                });

        DialogUtils.showDialog(activity, builder);
    }

    /* 提示用户登录 */
    public static void showLoginRequired(final Context context)
    {
        // No negative text is set, so the layout's label shows. Cancelling only dismisses, and
        // after any login result the main activity starts.
        final DialogBuilder builder = new DialogBuilder();
        builder.setShowTitle(true)
                .setTitle(context.getString(R.string.common_tips))
                .setHideNegative(false)
                .setPositiveText(context.getString(R.string.script_login_right_now))
                .setContent("需要登录")
                .setCallback(new DialogBuilder.ButtonCallback()
                {
                    @Override
                    public void onPositive(Dialog dialog, final Context context)
                    {
                        dialog.dismiss();

                        LoginManager.getInstance().loginWithCallback(context, new LoginCallback()
                        {
                            @Override
                            public void onLoginResult(int result)
                            {
                                ViewJumpManager.startMainActivity(context);
                            }
                        });
                    }

                    @Override
                    public void onNegative(Dialog dialog, Context context)
                    {
                        dialog.dismiss();
                    }
                });

        DialogUtils.showDialog(context, builder);
    }

    public static DialogConfig createScriptLoginDialog(final Context context)
    {
        return createDialogConfig(context, "需要登录后才能运行脚本");
    }

    /**
     * Returns a non-cancelable, single-button config without showing anything; the caller shows
     * it. The positive button opens the "login_single_instance" route with the captured context.
     */
    public static DialogConfig createDialogConfig(final Context context, String content)
    {
        DialogConfig config = new DialogConfig();
        config.showTitle = true;
        config.title = context.getString(R.string.common_tips);
        config.showContent = true;
        config.content = content;
        config.cancelable = false;
        config.hideNegative = true;
        config.positiveText = context.getString(R.string.script_login_right_now);
        config.positiveListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Router.build("login_single_instance").navigate(context);
            }
        };
        return config;
    }

    /**
     * 把更新信息交给UpdateDialogActivity，并启动它显示更新Dialog
     * @param message 更新信息
     */
    public static void showUpdateDialog(UpdateProto.UpdateResponse message)
    {
        // The response travels through a static field rather than the intent and must be set
        // before the start. A second call before it is read replaces it.
        UpdateDialogActivity.updateInfo = message;

        Intent intent = new Intent(AppUtils.getContext(), UpdateDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);
    }
}
