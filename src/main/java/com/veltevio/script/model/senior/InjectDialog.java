package com.veltevio.script.model.senior;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.script.R;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxlib.utils.root.RootManager;

/**
 * Asks the user to authorize root, then requests it to deploy the senior script environment.
 * A granted request (code 1005) counts as deployed for this process.
 */
public class InjectDialog {
    private static boolean injected;

    private InjectHelper.InjectCallback callback;

    public void setCallback(InjectHelper.InjectCallback callback) {
        this.callback = callback;
    }

    public static boolean checkInjected() {
        return injected;
    }

    public void showAuthorizeDialog() {
        Context context = AppUtils.getContext();
        FloatViewConfig.DialogConfig dialogConfig = new FloatViewConfig.DialogConfig();
        dialogConfig.title = context.getString(R.string.script_tips);
        dialogConfig.content = "高级脚本需要获取Root权限来部署运行环境，是否立即授权？";
        dialogConfig.positiveText = context.getString(R.string.script_ok);
        dialogConfig.negativeText = context.getString(R.string.script_cancel);
        dialogConfig.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHelper.putBoolean("SPKEY_HAS_USER_AUTHORIZE_INJECT", true);
                if (callback != null) callback.onStart();
                RootManager.getInstance().requestRoot(new RootManager.RootCommandCallback() {
                    @Override
                    public void onResult(final RootManager.RootCommandCallback.RootCommandResult result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                injected = result.getCode() == 1005;
                                if (callback == null) return;
                                if (injected) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                });
            }
        };
        ActionReporter.getInstance().show(100001, dialogConfig);
    }
}
