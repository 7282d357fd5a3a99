/*
 * Validates a registration form, submits it through the account API and, on acceptance, stores the
 * new account locally as the current user. The user-ID checks apply only when shouldCheckUserId is
 * set; the password checks always run. Success saves the salted password encoding and the user
 * profile under either the user ID or the phone number, remembers that key as the last user, then
 * notifies the view.
 */
package com.veltevio.spirit.module.account.register;

import android.text.TextUtils;

import com.proto.message.ProtocolMessage;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.RegisterView;
import com.veltevio.user.model.AccountApi;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AccountValidator;
import com.xxlib.utils.PasswordEncoder;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.prefs.PreferenceHelper;

public class RegisterPresenter {

    private RegisterView.Callback view;

    public RegisterPresenter(RegisterView.Callback view) {
        this.view = view;
    }

    /**
     * Checks stop at the first failure with a toast and send no request; phoneNumber and smsCode
     * are not checked here.
     */
    public void register(boolean shouldCheckUserId, final String userId, final String password,
                         final String rePassword, final String phoneNumber, String smsCode) {
        if (shouldCheckUserId && TextUtils.isEmpty(userId)) {
            ToastUtil.show(R.string.register_error_for_user_id_empty);
        } else if (shouldCheckUserId && !AccountValidator.isUserName(userId)) {
            ToastUtil.show(R.string.register_error_for_user_id_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(R.string.password_error_for_password_empty);
        } else if (!AccountValidator.isValidPassword(password)) {
            ToastUtil.show(R.string.password_error_for_password_error);
        } else if (!TextUtils.equals(password, rePassword)) {
            ToastUtil.show(R.string.password_error_for_password_again_error);
        } else {
            view.showLoadingDialog();

            boolean result = AccountApi.register(userId, password, phoneNumber, smsCode, new ReportCallback() {
                @Override
                public void onProgress(int now, int total) {
                }

                @Override
                public void onSuccess(NetworkResponse result) {
                    view.dismissLoadingDialog();

                    ProtocolMessage.LoginResult loginResult = (ProtocolMessage.LoginResult) result.data;
                    if (loginResult.getResultCode() == 0) {

                        ProtocolMessage.UserProfile userProfile = loginResult.getRegisterInfo().getUserProfile();
                        // The stored password is the encoding of the server salt followed by the
                        // plain password, so salt "s1" and password "pw" encode "s1pw".
                        UserManager.getUserInfo().setEncodePwd(PasswordEncoder.encode(userProfile.getSalt() + password));

                        // The account key follows phoneNumber: with an empty number the user ID is
                        // used for saveUser and LAST_USER_ID; otherwise the phone number is used
                        // for both and also stored on the user info, even if a user ID was given.
                        if (TextUtils.isEmpty(phoneNumber)) {
                            UserManager.saveUser(userProfile, userId);
                            PreferenceHelper.putString("LAST_USER_ID", userId);
                        } else {
                            UserManager.getUserInfo().setPhoneNum(phoneNumber);
                            UserManager.saveUser(userProfile, phoneNumber);
                            PreferenceHelper.putString("LAST_USER_ID", phoneNumber);
                        }
                        ToastUtil.show(R.string.register_success);
                        view.onRegisterSuccess();
                    } else {
                        view.onRegisterError(loginResult);
                    }
                }

                @Override
                public void onFailure(NetworkResponse result) {
                    view.dismissLoadingDialog();
                    ToastUtil.show(R.string.common_no_net);
                }
            });

            // A false return is handled like a transport failure: the dialog is closed and the
            // no-network toast shown.
            if (!result) {
                view.dismissLoadingDialog();
                ToastUtil.show(R.string.common_no_net);
            }
        }
    }
}
