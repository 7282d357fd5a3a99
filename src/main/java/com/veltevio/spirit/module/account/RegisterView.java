/*
 * Callbacks RegisterPresenter uses to report registration success or a server refusal and to
 * toggle loading.
 */
package com.veltevio.spirit.module.account;

import com.proto.message.ProtocolMessage;

public interface RegisterView {

    interface Callback {
        void onRegisterSuccess();
        void onRegisterError(ProtocolMessage.LoginResult result);

        void dismissLoadingDialog();
        void showLoadingDialog();
    }
}
