/*
 * Callbacks through which VerificationCodePresenter reports verification results, countdown ticks
 * and finish, codes read from incoming SMS, and loading-dialog changes.
 */
package com.veltevio.spirit.module.account;

import com.proto.message.ProtocolMessage;

public interface PhoneVerificationView {

    interface Callback {
        void onVerifySuccess(String phoneNumber, String verificationCode, int reason);
        void onRequestError(ProtocolMessage.LoginResult result);

        void onCountdownFinished();
        void onCountdownTick(int seconds);
        void onSmsCodeReceived(String smsCode);

        void dismissLoadingDialog();
        void showLoadingDialog();
    }
}
