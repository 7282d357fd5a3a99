/*
 * Declares the callbacks through which PasswordChangePresenter reports a password change result
 * and toggles its loading dialog.
 */
package com.veltevio.spirit.module.account;

import com.proto.message.ProtocolMessage;

public interface AccountView {

    interface Callback {
        void onPasswordChanged(boolean sign);

        void onPasswordChangeError(ProtocolMessage.LoginResult result);

        void dismissLoadingDialog();
        void showLoadingDialog();
    }
}
