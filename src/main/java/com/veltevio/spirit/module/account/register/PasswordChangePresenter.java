/*
 * Validates a password change on the client, sends it to the account API, and on acceptance logs
 * the user out locally. Input checks run in a fixed order and stop at the first failure with a
 * toast; only a fully valid form shows the loading dialog, which every later path dismisses. A
 * successful change clears the saved signature of the matching stored account, clears the login
 * state, stops script processes and then tells the view.
 */
package com.veltevio.spirit.module.account.register;

import android.text.TextUtils;

import com.proto.message.ProtocolMessage;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.AccountView;
import com.veltevio.user.model.AccountApi;
import com.veltevio.user.model.UserManager;
import com.veltevio.user.model.UserRankEntry;
import com.xxlib.utils.AccountValidator;
import com.xxlib.utils.ToastUtil;

public class PasswordChangePresenter {

    private AccountView.Callback view;

    public PasswordChangePresenter(AccountView.Callback view) {
        this.view = view;
    }

    /**
     * fromSign drops the old-password requirement; phoneNumber and smsCode are passed to the API
     * without any check here.
     */
    public void changePassword(final boolean fromSign, final String password, final String rePassword,
                               String oldPassword, String phoneNumber, String smsCode) {
        if (!fromSign && TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show(R.string.password_error_for_old_password_empty);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(R.string.password_error_for_password_empty);
        } else if (!AccountValidator.isValidPassword(password)) {
            ToastUtil.show(R.string.password_error_for_password_error);
        } else if (!TextUtils.equals(password, rePassword)) {
            ToastUtil.show(R.string.password_error_for_password_again_error);
        } else {
            view.showLoadingDialog();

            boolean result = AccountApi.changePassword(password, oldPassword, phoneNumber, smsCode,
                    fromSign, new ReportCallback() {
                        @Override
                        public void onProgress(int now, int total) {
                        }

                        @Override
                        public void onSuccess(NetworkResponse result) {
                            view.dismissLoadingDialog();

                            ProtocolMessage.LoginResult loginResult =
                                    (ProtocolMessage.LoginResult) result.data;
                            if (loginResult.getResultCode() == 0) {

                                ToastUtil.show(R.string.password_success);

                                /** delete the changed account's signature */
                                String name = fromSign ? phoneNumber : UserManager.getUserInfo().getUserName();
                                // The match ignores case and stops at the first hit, so at most
                                // one entry changes and the list is saved only when one does; the
                                // name is read before clearLoginState runs below.
                                for (UserRankEntry entry : UserManager.getUserList()) {
                                    if (name.toLowerCase().equals(entry.name.toLowerCase())) {
                                        entry.signature = "";
                                        UserManager.saveUserList(UserManager.getUserList());
                                        break;
                                    }
                                }

                                // The view is told of the change only after the signature cleanup,
                                // the cleared login state and the stopped script processes.
                                UserManager.clearLoginState();
                                ScriptRuntimeManager.killScriptProcesses();
                                view.onPasswordChanged(fromSign);
                            } else {
                                view.onPasswordChangeError(loginResult);
                            }
                        }

                        @Override
                        public void onFailure(NetworkResponse result) {
                            view.dismissLoadingDialog();
                            ToastUtil.show(R.string.common_no_net);
                        }
                    });

            // A false return is treated like a transport failure: the dialog shown above is closed
            // and the no-network toast appears.
            if (!result) {
                view.dismissLoadingDialog();
                ToastUtil.show(R.string.common_no_net);
            }
        }
    }
}
