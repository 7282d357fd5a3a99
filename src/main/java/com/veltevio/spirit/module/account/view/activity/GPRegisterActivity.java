/*
 * Screen for creating an account from a user ID and a password typed twice. onCreate inflates the
 * layout, binds the views, sets input limits and the agreement link in setupViews, and then
 * creates the RegisterPresenter with this activity as its callback. The register button passes the
 * three field texts to the presenter, which answers through onRegisterSuccess or onRegisterError.
 * A second button leaves for the phone registration screen and closes this one.
 */
package com.veltevio.spirit.module.account.view.activity;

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

import com.veltevio.spirit.R;
import com.veltevio.config.ServerUrls;
import com.veltevio.spirit.module.account.RegisterView;
import com.veltevio.spirit.module.account.register.RegisterPresenter;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.user.model.LoginManager;
import com.proto.message.ProtocolMessage;

public class GPRegisterActivity extends AccountBaseActivity implements RegisterView.Callback {

    @BindView(R.id.activity_gp_register_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.activity_gp_register_user_id)
    GameInputView mUserId;

    @BindView(R.id.activity_gp_register_password)
    GameInputView mPassword;

    @BindView(R.id.activity_gp_register_password_again)
    GameInputView mPasswordAgain;

    @BindView(R.id.activity_gp_register_tips)
    TextView mTips;

    private RegisterPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gp_register);
        // Binding must follow setContentView, because the bound fields are looked up in the
        // inflated layout and setupViews uses them right after.
        ButterKnife.bind(this);

        setupViews();

        // The activity itself is handed over as the callback that receives the register outcome.
        mPresenter = new RegisterPresenter(this);
    }

    private void setupViews() {
        mTitleBar.setTitle(R.string.register_gp_register);
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().report(1704);
                GPRegisterActivity.this.onBackPressed();
            }
        });

        mUserId.setInputType(InputType.TYPE_CLASS_TEXT);
        // IDs are capped at 20 characters and passwords at 16, the same caps the login screen puts
        // on its fields.
        mUserId.setInputMaxLength(20);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.setInputMaxLength(16);
        mPasswordAgain.setInputMaxLength(16);

        String prefix = getString(R.string.register_agreement_prefix);
        String suffix = getString(R.string.register_agreement_suffix);

        // The tip is the prefix followed by the suffix, and only the range from prefix.length() to
        // the end becomes the clickable agreement link; a 10-character prefix and a 6-character
        // suffix give a span over characters 10 to 16.
        SpannableString spannableString = new SpannableString(prefix + suffix);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ViewJumpManager.startSimpleWebView(GPRegisterActivity.this,
                        getString(R.string.register_agreement_title),
                        ServerUrls.argumentUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(GPRegisterActivity.this,
                        R.color.common_blue));
                // The link is drawn in the common blue, with the default underline turned off.
                ds.setUnderlineText(false);
            }
        }, prefix.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mTips.setMovementMethod(LinkMovementMethod.getInstance());
        mTips.setText(spannableString);
    }

    @OnClick(R.id.activity_gp_register_btn_register)
    public void onClickRegister() {
        StatsReporter.getInstance().report(1706);
        if (mPresenter != null) {
            // No checks happen here: the raw field texts go to the presenter, with true as the
            // first argument and empty strings as the last two.
            mPresenter.register(true, mUserId.getText(), mPassword.getText(), mPasswordAgain.getText(), "", "");
        }
    }

    @OnClick(R.id.activity_gp_register_use_phone_register)
    public void onClickUserPhoneRegister() {
        StatsReporter.getInstance().report(1705);
        ViewJumpManager.startPhoneRegisterForgetPassword(this, 1);
        // finish() takes this screen off the back stack, so going back from phone registration
        // does not return here.
        finish();
    }

    @Override
    public void onRegisterSuccess() {
        // On success the login result and login state are sent through LoginManager before the
        // main screen opens.
        LoginManager.getInstance().dispatchLoginResult(0);
        LoginManager.getInstance().notifyLoginState(1);
        ViewJumpManager.startMainActivity(this);
    }

    @Override
    public void onRegisterError(ProtocolMessage.LoginResult response) {
        // Showing the error is left to the base class, which receives the server's LoginResult.
        showResponseError(response);
    }
}
