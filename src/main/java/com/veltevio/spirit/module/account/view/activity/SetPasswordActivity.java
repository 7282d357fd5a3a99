/*
 * Last step of both phone flows: the user types a password twice, and it is submitted with the
 * phone number and SMS code passed in the intent. mType chooses one presenter at creation, and
 * only that presenter is non-null. Registration uses RegisterPresenter and reports through
 * RegisterView.Callback; reset uses PasswordChangePresenter and reports through
 * AccountView.Callback. A successful registration marks the user logged in and opens the main
 * screen; a successful reset logs in again and closes. The system back key is ignored, so the
 * title-bar arrow is the on-screen way out.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.proto.message.ProtocolMessage;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.AccountView;
import com.veltevio.spirit.module.account.RegisterView;
import com.veltevio.spirit.module.account.register.PasswordChangePresenter;
import com.veltevio.spirit.module.account.register.RegisterPresenter;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.user.model.LoginManager;

public class SetPasswordActivity extends AccountBaseActivity implements AccountView.Callback, RegisterView.Callback {

    @BindView(R.id.activity_set_password_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.activity_set_password_password)
    GameInputView mPassword;

    @BindView(R.id.activity_set_password_password_again)
    GameInputView mPasswordAgain;

    /**
     * Exactly one of these two presenters is created, depending on mType; the other stays null.
     */
    private PasswordChangePresenter mResetPresenter;
    private RegisterPresenter mRegisterPresenter;

    // 1 = register, 2 = forget password
    private int mType = 1;

    /**
     * Both are null when the extras are absent and are passed unchanged to the presenter.
     */
    private String mMobileNum;
    private String mSmsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_password);
        ButterKnife.bind(this);

        parseIntent();

        initPresenter();
        initViews();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 1 when the extra is missing.
            mType = intent.getIntExtra("SET_PASSWORD_TYPE", 1);
            mMobileNum = intent.getStringExtra("MOBILE_NUM");
            mSmsCode = intent.getStringExtra("SMS_CODE");
        }
    }

    private void initPresenter() {
        // Any mType other than 1 creates the reset presenter, but onClickSubmit acts only for 1
        // and 2, so a value such as 3 makes submit do nothing.
        if (mType == 1) {
            mRegisterPresenter = new RegisterPresenter(this);
        } else {
            mResetPresenter = new PasswordChangePresenter(this);
        }
    }

    private void initViews() {
        mTitleBar.setTitle(R.string.set_password_title);
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly to get past the empty onBackPressed override;
                // calling onBackPressed() here would do nothing.
                SetPasswordActivity.super.onBackPressed();
            }
        });

        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPassword.setInputMaxLength(16);
        mPasswordAgain.setInputMaxLength(16);
    }

    @OnClick(R.id.activity_set_password_submit)
    public void onClickSubmit() {
        if (mType == 1 && mRegisterPresenter != null) {
            StatsReporter.getInstance().report(1703);
            // The second slot gets an empty string; the two passwords, phone number and SMS code
            // follow.
            mRegisterPresenter.register(false, "", mPassword.getText(), mPasswordAgain.getText(), mMobileNum, mSmsCode);
        } else if (mType == 2 && mResetPresenter != null) {
            StatsReporter.getInstance().report(1707);
            // true in the first slot, an empty old password, and the phone number and SMS code in
            // the last two slots.
            mResetPresenter.changePassword(true, mPassword.getText(), mPasswordAgain.getText(), "", mMobileNum, mSmsCode);
        }
    }

    @Override
    public void onPasswordChanged(boolean fromSign) {
        // Same path as ModifyPasswordActivity: log in again with no callback, then close.
        LoginManager.getInstance().loginWithCallback(this, null);
        finish();
    }

    @Override
    public void onPasswordChangeError(ProtocolMessage.LoginResult result) {
        showResponseError(result);
    }

    @Override
    public void onRegisterSuccess() {
        // LoginManager is updated before the main screen starts; unlike the reset path, this one
        // does not call finish.
        LoginManager.getInstance().dispatchLoginResult(0);
        LoginManager.getInstance().notifyLoginState(1);

        ViewJumpManager.startMainActivity(this);
    }

    @Override
    public void onRegisterError(ProtocolMessage.LoginResult result) {
        showResponseError(result);
    }

    /**
     * Left empty so the system back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }
}
