/*
 * Lets a signed-in user change their password by entering the old one and the new one twice.
 * onCreate binds the views before initViews configures them, then creates the presenter. The done
 * button passes the three texts to PasswordChangePresenter, which reports back through
 * AccountView.Callback. On failure the screen shows the shared error mapping from
 * AccountBaseActivity.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.proto.message.ProtocolMessage;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.AccountView;
import com.veltevio.spirit.module.account.register.PasswordChangePresenter;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.user.model.LoginManager;
import com.xxlib.utils.keyboard.KeyboardUtils;

public class ModifyPasswordActivity extends AccountBaseActivity implements AccountView.Callback {

    @BindView(R.id.activity_modify_password_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.activity_modify_password_old_password)
    GameInputView mOldPassword;

    @BindView(R.id.activity_modify_password_new_password)
    GameInputView mNewPassword;

    @BindView(R.id.activity_modify_password_new_password_again)
    GameInputView mNewPasswordAgain;

    /**
     * Created at the end of onCreate, which is why onClickDone checks it for null.
     */
    private PasswordChangePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_password);
        // Must run before initViews, because the GameInputView fields stay null until the binding
        // fills them.
        ButterKnife.bind(this);

        initViews();

        mPresenter = new PasswordChangePresenter(this);
    }

    private void initViews() {
        mTitleBar.setTitle(R.string.modify_password_title);
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard opened by the inputs before going back.
                KeyboardUtils.hideSoftInput(ModifyPasswordActivity.this);
                ModifyPasswordActivity.this.onBackPressed();
            }
        });

        // All three fields hide their characters as password text.
        mOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Each field accepts at most 16 characters.
        mOldPassword.setInputMaxLength(16);
        mNewPassword.setInputMaxLength(16);
        mNewPasswordAgain.setInputMaxLength(16);
    }

    @OnClick(R.id.activity_modify_password_btn_done)
    public void onClickDone() {
        if (mPresenter != null) {
            // The old password goes in the fourth slot and the last two slots stay empty;
            // SetPasswordActivity fills the same call the other way round, with an empty fourth
            // slot and the phone number and SMS code at the end.
            mPresenter.changePassword(false, mNewPassword.getText(), mNewPasswordAgain.getText(), mOldPassword.getText(), "", "");
        }
    }

    @Override
    public void onPasswordChanged(boolean fromSign) {
        // Logs in again with no callback, whatever fromSign says, then closes this screen.
        LoginManager.getInstance().loginWithCallback(this, null);
        finish();
    }

    @Override
    public void onPasswordChangeError(ProtocolMessage.LoginResult result) {
        // Shows the same code-to-message mapping used by every account screen.
        showResponseError(result);
    }
}
