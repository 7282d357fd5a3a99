/*
 * Turns a failed LoginResult into feedback for the user, shared by every account screen that
 * extends this class. showResponseError switches on the result code. Some codes get a fixed toast,
 * 1003 and 1028 get a one-button tip dialog, and 1004 and 1032 open the login-expired dialog. Any
 * other code shows the server message, or a generic text carrying the code when that message is
 * empty. It needs a live activity because it calls getString and uses this as the dialog owner.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.proto.message.ProtocolMessage;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.ToastUtil;

/**
 * Has no abstract methods; its only addition to BaseLoadingActivity is showResponseError, which
 * its subclasses call from their presenter error callbacks.
 */
public abstract class AccountBaseActivity extends BaseLoadingActivity {

    /**
     * 显示错误信息.
     */
    protected void showResponseError(ProtocolMessage.LoginResult result) {
        // A null result is dropped silently, so callers can pass on whatever the presenter gives
        // them without checking it first.
        if (result == null) return;
        switch (result.getResultCode()) {
            case 1001:
                ToastUtil.show("星河号已存在");
                break;

            case 1002:
                ToastUtil.show("验证码错误");
                break;

            case 1003:
                // Tip dialog with a title and a single OK button; both callbacks only dismiss, so
                // every button path closes it with no other effect.
                DialogBuilder registerBuilder = new DialogBuilder();
                registerBuilder.cancelable = true;
                registerBuilder.title = getString(R.string.common_tips);
                registerBuilder.showTitle = true;
                registerBuilder.content = "该手机号已被绑定";
                registerBuilder.positiveText = getString(R.string.common_ok);
                registerBuilder.hideNegative = true;
                registerBuilder.callback = new DialogBuilder.ButtonCallback() {
                    @Override
                    public void onPositive(Dialog dialog, Context context) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(Dialog dialog, Context context) {
                        dialog.dismiss();
                    }
                };
                // The dialog is owned by this activity.
                DialogUtils.showDialog(this, registerBuilder);
                break;

            // Codes 1004 and 1032 share the login-expired dialog.
            case 1004:
                DialogUtils.showLoginExpired(this);
                break;

            case 1028:
                // Same dialog shape as the 1003 case with different content; a style change has to
                // be made in both blocks.
                DialogBuilder forgetBuilder = new DialogBuilder();
                forgetBuilder.cancelable = true;
                forgetBuilder.title = getString(R.string.common_tips);
                forgetBuilder.showTitle = true;
                forgetBuilder.content = "该手机号码尚未注册";
                forgetBuilder.positiveText = getString(R.string.common_ok);
                forgetBuilder.hideNegative = true;
                forgetBuilder.callback = new DialogBuilder.ButtonCallback() {
                    @Override
                    public void onPositive(Dialog dialog, Context context) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(Dialog dialog, Context context) {
                        dialog.dismiss();
                    }
                };
                DialogUtils.showDialog(this, forgetBuilder);
                break;

            case 1029:
                ToastUtil.show("注册失败，账号被冻结");
                break;
            case 1030:
                ToastUtil.show("注册失败，IP被限制");
                break;
            case 1031:
                ToastUtil.show("注册失败，此号已被封");
                break;

            case 1032:
                DialogUtils.showLoginExpired(this);
                break;
            case 1033:
                ToastUtil.show("注册失败，设备被限制");
                break;
            default:
                // Fallback for unlisted codes: a non-empty server message is shown as it is.
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.show(result.getMessage());
                } else {
                    // With an empty message, a code such as 2001 is formatted through %d into the
                    // text, giving "(2001)" at its end.
                    ToastUtil.show(StringUtils.format("请求失败，请联系客服(%d)", result.getResultCode()));
                }
                break;
        }
    }
}
