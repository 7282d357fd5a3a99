/*
 * One screen serves two flows chosen by an intent extra, registration and password recovery. The
 * type sets the title, tips text, button label and the visibility of the GP register link. It also
 * picks a code kind, 101 or 103, sent both when requesting an SMS code and when verifying it.
 * VerificationCodePresenter runs the request, SMS auto-fill, countdown and verification, and
 * answers through PhoneVerificationView.Callback. A successful check opens the set-password screen
 * with the phone number and code. The presenter's SMS observer is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.proto.message.ProtocolMessage;
import com.veltevio.spirit.R;
import com.veltevio.config.ServerUrls;
import com.veltevio.spirit.module.account.PhoneVerificationView;
import com.veltevio.spirit.module.account.register.VerificationCodePresenter;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.TitleBar;
import com.xxlib.utils.ToastUtil;

public class PhoneRegister_ForgetPassword_Activity extends AccountBaseActivity implements PhoneVerificationView.Callback {

    @BindView(R.id.activity_phone_register_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.activity_phone_register_phone_num)
    GameInputView mPhoneNum;

    @BindView(R.id.activity_phone_register_verified_code)
    GameInputView mVerifiedCode;

    @BindView(R.id.activity_phone_register_btn_next)
    TextView mBtnNext;

    @BindView(R.id.activity_phone_register_tips)
    TextView mTips;

    @BindView(R.id.activity_use_gp_register)
    TextView mUseGPRegister;

    /**
     * Created in onCreate before initViews, because the get-code click listener uses it without a
     * null check.
     */
    private VerificationCodePresenter mPresenter;

    // 1 = register, 2 = forget password
    private int mRegisterType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_register);
        ButterKnife.bind(this);

        // Must come before initPresenter and initViews, since both read mRegisterType.
        parseIntent();

        initPresenter();
        initViews();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 1 when the extra is missing. Any other value than 1 counts as 103 when
            // picking the code kind, while updateTipsForType changes the views only for 1 and 2.
            mRegisterType = intent.getIntExtra("PHONE_REGISTER_FORGET_PASSWORD_TYPE", 1);
        }
    }

    private void initPresenter() {
        mPresenter = new VerificationCodePresenter(this, this);
        // Registered here and paired with unregisterSmsObserver in onDestroy.
        mPresenter.registerSmsObserver();
    }

    private void initViews() {
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().report(1700);
                // Goes through the overridden onBackPressed, so the exit-dialog guard also covers
                // the title-bar back arrow.
                PhoneRegister_ForgetPassword_Activity.this.onBackPressed();
            }
        });

        mPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
        // Phone keyboard with input capped at 11 characters.
        mPhoneNum.setInputMaxLength(11);

        mVerifiedCode.setRightText(getString(R.string.account_phone_get_verification_code));
        mVerifiedCode.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 maps to 101 and anything else to 103; onClickBtnNext uses the same
                // mapping, so request and verify agree on the code kind.
                int vcodeFor = (mRegisterType == 1) ? 101 : 103;
                // The first argument is true only in the registration flow.
                mPresenter.requestCode(mRegisterType == 1,
                        mPhoneNum.getText(), vcodeFor);
            }
        });

        updateTipsForType(mRegisterType);
    }

    private void updateTipsForType(int registerType) {
        if (registerType == 1) {
            mTitleBar.setTitle(R.string.register_phone_register);

            String agreement = getString(R.string.register_agreement_prefix);
            String suffix = getString(R.string.register_agreement_suffix);

            SpannableString tips = new SpannableString(agreement + suffix);
            // Only the suffix is clickable: the span runs from the end of the prefix to the end of
            // the text. For example, a 10-character prefix and a 4-character suffix give the range
            // [10, 14).
            tips.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ViewJumpManager.startSimpleWebView(PhoneRegister_ForgetPassword_Activity.this,
                            getString(R.string.register_agreement_title), ServerUrls.argumentUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Link colour from resources, with the underline turned off.
                    ds.setColor(ContextCompat.getColor(PhoneRegister_ForgetPassword_Activity.this, R.color.common_blue));
                    ds.setUnderlineText(false);
                }
            }, agreement.length(), tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            mTips.setMovementMethod(LinkMovementMethod.getInstance());
            mTips.setText(tips);

            mBtnNext.setText(R.string.register_button_register);

            mUseGPRegister.setVisibility(View.VISIBLE);
        } else if (registerType == 2) {
            mTitleBar.setTitle(R.string.forget_password_title);

            String qq = getString(R.string.common_customer_service_qq);
            // The QQ number is formatted into the tips string. The span below starts at
            // tips.length() - qq.length(), which assumes the number ends the formatted text; a
            // 20-character text ending in a 9-character number gives [11, 20).
            SpannableString tips = new SpannableString(getString(R.string.forget_password_tips, qq));
            tips.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reads the same resource as qq above.
                    ViewJumpManager.openQqChat(getString(R.string.common_customer_service_qq));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(PhoneRegister_ForgetPassword_Activity.this, R.color.common_blue));
                    ds.setUnderlineText(false);
                }
            }, tips.length() - qq.length(), tips.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTips.setMovementMethod(LinkMovementMethod.getInstance());
            mTips.setText(tips);

            mBtnNext.setText(R.string.common_next);

            // The GP register link is shown only in the registration flow.
            mUseGPRegister.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSmsCodeReceived(String vcode) {
        // Auto-fills the code field from a received SMS; the user still has to press next.
        mVerifiedCode.setText(vcode);
    }

    @Override
    public void onCountdownTick(int seconds) {
        // The resend text stays disabled during the countdown so no second request can start;
        // onCountdownFinished turns it back on.
        mVerifiedCode.setRightTextEnabled(false);
        mVerifiedCode.setRightText(getString(R.string.account_phone_verification_code_countdown, seconds));
    }

    @Override
    public void onCountdownFinished() {
        mVerifiedCode.setRightTextEnabled(true);
        mVerifiedCode.setRightText(getString(R.string.account_phone_get_verification_code_again));
    }

    @Override
    public void onVerifySuccess(String phoneNum, String verifyCode, int codeType) {
        ToastUtil.show(R.string.account_verify_sms_code_success);

        // For 101 this screen stays open under the set-password screen; for 103 it finishes. Any
        // other code type only shows the toast.
        if (codeType == 101) {
            ViewJumpManager.startSetPassword(this, phoneNum, verifyCode, 1);
        } else if (codeType == 103) {
            ViewJumpManager.startSetPassword(this, phoneNum, verifyCode, 2);
            finish();
        }
    }

    @Override
    public void onRequestError(ProtocolMessage.LoginResult result) {
        showResponseError(result);
    }

    @OnClick(R.id.activity_phone_register_btn_next)
    public void onClickBtnNext() {
        StatsReporter.getInstance().report(1702);

        // Same type-to-code mapping as the get-code listener.
        int codeType = (mRegisterType == 1) ? 101 : 103;
        mPresenter.verifyCode(mPhoneNum.getText(), mVerifiedCode.getText(), codeType);
    }

    @OnClick(R.id.activity_use_gp_register)
    public void onClickUserGPRegister() {
        StatsReporter.getInstance().report(1701);

        ViewJumpManager.startGpRegister(this);
        // Closes this screen after starting the GP register screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Once a code has been sent, back shows the presenter's exit dialog instead of leaving.
        if (mPresenter != null && mPresenter.isCodeSent()) {
            mPresenter.showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The SMS observer is released when the screen is destroyed.
            mPresenter.unregisterSmsObserver();
        }
    }
}
