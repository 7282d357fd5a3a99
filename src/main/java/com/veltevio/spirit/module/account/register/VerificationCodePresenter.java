/*
 * Drives the SMS verification step: requesting a code, running a two-minute resend countdown,
 * reading the incoming code from the inbox, and verifying it with the server. A successful request
 * stamps lastRequestTime and starts the countdown, which blocks further requests until it ends or
 * is stopped; the SMS observer only looks at messages newer than that stamp and clears it after
 * one match. Results go to the view's callbacks, codes found in SMS arrive through the handler,
 * and the observer is active only between registerSmsObserver and unregisterSmsObserver.
 */
package com.veltevio.spirit.module.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.proto.message.ProtocolMessage;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.PhoneVerificationView;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.AccountApi;
import com.xxlib.utils.AccountValidator;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationCodePresenter {

    /**
     * True from startCountDown until the timer finishes or stopCountDown runs; while set,
     * requestCode returns at once without a toast.
     */
    private boolean countingDown;
    /**
     * Set after the first accepted request and never cleared here, so isCodeSent stays true for
     * the presenter's life.
     */
    private boolean codeSent;

    private CountDownTimer countDownTimer;
    private Activity activity;
    private PhoneVerificationView.Callback view;
    /**
     * Time in milliseconds of the last accepted request, or -1 when none is pending; -1 stops the
     * inbox scan before any row is read.
     */
    private long lastRequestTime = -1;

    public VerificationCodePresenter(Activity activity, PhoneVerificationView.Callback view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the presenter; what 0, 1 and 2 select tick, finish and a received code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    view.onCountdownTick(msg.arg1);
                    break;
                case 1:
                    view.onCountdownFinished();
                    break;
                case 2:
                    view.onSmsCodeReceived((String) msg.obj);
                    break;
            }
        }
    };

    private SmsObserver smsObserver = null;

    public void registerSmsObserver() {
        try {
            if (smsObserver == null) {
                smsObserver = new SmsObserver(handler);
            }
            activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The observer instance is kept after unregistering, so a later registerSmsObserver registers
     * the same one again.
     */
    public void unregisterSmsObserver() {
        if (smsObserver != null) {
            try {
                activity.getContentResolver().unregisterContentObserver(smsObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SmsObserver extends ContentObserver {

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            try {
                Cursor cur = activity.getContentResolver().query(
                        Uri.parse("content://sms/inbox"), null, null, null, "date desc");
                if (cur != null) {
                    // only messages newer than the last code request are inspected
                    while (cur.moveToNext() && lastRequestTime != -1
                            && lastRequestTime < Long.parseLong(cur.getString(cur.getColumnIndex("date")))) {
                        String body = cur.getString(cur.getColumnIndex("body"));
                        if (body != null && body.contains("云雀") && body.contains("验证码")) {
                            String smsCode = extractCode(body);
                            Logger.log("VerificationCodePresenter", "SMS_CODE received");
                            // Posting through the handler delivers the code to
                            // view.onSmsCodeReceived on the handler's thread.
                            handler.obtainMessage(2, smsCode).sendToTarget();
                            // after get the sms code, set the latest request times to invalid value
                            lastRequestTime = -1;
                            break;
                        }
                    }
                    cur.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the first run of 4 to 8 digits, so longer runs are cut to their first 8: "code
         * 123456789" gives "12345678", and a body with no such run gives "".
         */
        String extractCode(String msg) {
            Pattern pattern = Pattern.compile("[0-9]{4,8}");
            Matcher matcher = pattern.matcher(msg);
            String smsCode = "";
            if (matcher.find()) {
                smsCode = matcher.group(0);
                Logger.log("VerificationCodePresenter", "SMS_CODE found");
            }
            return smsCode;
        }
    }

    /**
     * verifyUserId only decides whether code 1003 opens the registered-phone dialog; other
     * refusals show the server message, or a formatted fallback with the code when that message is
     * empty.
     */
    public void requestCode(final boolean verifyUserId, final String phoneNumber, final int reason) {
        if (countingDown) {
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(R.string.account_error_for_phone_empty);
        } else if (!AccountValidator.isPhoneNumber(phoneNumber)) {
            ToastUtil.show(R.string.account_error_for_phone_error);
        } else {
            view.showLoadingDialog();

            boolean result = AccountApi.requestSmsCode(phoneNumber, reason, new ReportCallback() {
                @Override
                public void onProgress(int now, int total) {
                }

                @Override
                public void onSuccess(NetworkResponse result) {
                    view.dismissLoadingDialog();

                    ProtocolMessage.LoginResult loginResult = (ProtocolMessage.LoginResult) result.data;
                    if (loginResult.getResultCode() == 0) {
                        // The time is taken when the reply is handled, and the observer compares
                        // inbox dates against it.
                        lastRequestTime = System.currentTimeMillis();
                        ToastUtil.show(R.string.common_request_success);
                        codeSent = true;
                        startCountDown();
                    } else if (loginResult.getResultCode() == 1003 && verifyUserId) {
                        showPhoneRegisteredDialog();
                    } else if (TextUtils.isEmpty(loginResult.getMessage())) {
                        ToastUtil.show(activity.getString(R.string.account_error_for_request_sms_code_other_failed,
                                (loginResult.getResultCode())));
                    } else {
                        ToastUtil.show(loginResult.getMessage());
                    }
                }

                @Override
                public void onFailure(NetworkResponse result) {
                    view.dismissLoadingDialog();
                    ToastUtil.show(R.string.common_no_net);
                }
            });

            if (!result) {
                view.dismissLoadingDialog();
                ToastUtil.show(R.string.common_no_net);
            }
        }
    }

    /**
     * Only the length is capped, at 8, the longest code extractCode can return; a shorter
     * non-numeric code still goes to the server.
     */
    public void verifyCode(final String phoneNumber, final String verificationCode, final int reason) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(R.string.account_error_for_phone_empty);
        } else if (!AccountValidator.isPhoneNumber(phoneNumber)) {
            ToastUtil.show(R.string.account_error_for_phone_error);
        } else if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.show(R.string.account_error_for_verification_empty);
        } else if (verificationCode.length() > 8) {
            ToastUtil.show(R.string.account_error_for_verification_error);
        } else {
            view.showLoadingDialog();

            boolean result = AccountApi.verifySmsCode(phoneNumber, verificationCode, reason, new ReportCallback() {
                @Override
                public void onProgress(int now, int total) {
                }

                @Override
                public void onSuccess(NetworkResponse result) {
                    view.dismissLoadingDialog();

                    ProtocolMessage.LoginResult loginResult = (ProtocolMessage.LoginResult) result.data;
                    if (loginResult.getResultCode() == 0) {
                        // onVerifySuccess runs before stopCountDown, so it precedes the
                        // onCountdownFinished that stopCountDown sends.
                        view.onVerifySuccess(phoneNumber, verificationCode, reason);
                        stopCountDown();
                    } else if (loginResult.getResultCode() == 1003 &&
                            reason == 101) {
                        showPhoneRegisteredDialog();
                    } else {
                        view.onRequestError(loginResult);
                    }
                }

                @Override
                public void onFailure(NetworkResponse result) {
                    view.dismissLoadingDialog();
                    ToastUtil.show(R.string.common_no_net);
                }
            });

            if (!result) {
                view.dismissLoadingDialog();
                ToastUtil.show(R.string.common_no_net);
            }
        }
    }

    public boolean isCodeSent() {
        return codeSent;
    }

    /**
     * Confirming stops the countdown, which also sends onCountdownFinished, then closes the
     * activity; cancelling only closes the dialog.
     */
    public void showExitDialog() {
        DialogBuilder builder = new DialogBuilder();
        builder.cancelable = true;
        builder.title = activity.getString(R.string.common_tips);
        builder.content = activity.getString(R.string.account_dialog_msg_confirm_exit_after_request_verification_code);
        builder.negativeText = activity.getString(R.string.common_cancel);
        builder.positiveText = activity.getString(R.string.common_confirm);

        DialogBuilder.ButtonCallback callback = new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog, Context context) {
                stopCountDown();
                dialog.dismiss();
                activity.finish();
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {
                dialog.dismiss();
            }
        };

        builder.callback = callback;

        DialogUtils.showDialog(activity, builder);
    }

    /**
     * Confirming closes the activity without stopping the countdown; cancelling only closes the
     * dialog.
     */
    private void showPhoneRegisteredDialog() {
        DialogBuilder builder = new DialogBuilder();
        builder.cancelable = true;
        builder.title = activity.getString(R.string.common_tips);
        builder.content = activity.getString(R.string.account_error_for_phone_has_register);
        builder.negativeText = activity.getString(R.string.common_cancel);
        builder.positiveText = activity.getString(R.string.common_confirm);

        DialogBuilder.ButtonCallback callback = new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog, Context context) {
                dialog.dismiss();
                activity.finish();
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {
                dialog.dismiss();
            }
        };

        builder.callback = callback;
        DialogUtils.showDialog(activity, builder);
    }

    /**
     * The timer is built once, 120000 ms long with a tick every 1000 ms, and later calls restart
     * the same instance. Ticks report whole seconds left by integer division, so 119500 ms shows
     * 119.
     */
    private synchronized void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(120000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    view.onCountdownTick((int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // The countingDown guard reports the finish only when stopCountDown has not
                    // already reported it and cleared the flag.
                    if (countingDown) {
                        view.onCountdownFinished();
                        countingDown = false;
                    }
                }
            };
        }

        countingDown = true;
        countDownTimer.start();
    }

    /**
     * Does nothing, and sends no finish callback, if no countdown was ever started; otherwise it
     * cancels, reports the finish and clears the flag, synchronized on the presenter like
     * startCountDown.
     */
    private synchronized void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            view.onCountdownFinished();
            countingDown = false;
        }
    }
}
