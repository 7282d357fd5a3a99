/*
 * Attaches LoginBaseActivity to its layout. The constructor finds each required view in the source
 * and stores it in the activity's fields, then routes the login, forgot-password and register
 * views to their click methods through debouncing listeners. unbind() clears all of it and throws
 * if it is called a second time.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.account.view.widget.ResizeLayout;
import com.veltevio.spirit.widget.TitleBar;

public class LoginBaseActivity_ViewBinding implements Unbinder {
  private LoginBaseActivity target;

  /**
   * Kept only so that unbind can remove their listeners.
   */
  private View loginButton;
  private View forgetPasswordButton;
  private View registerButton;

  public LoginBaseActivity_ViewBinding(LoginBaseActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the ID is missing or the view has another
    // type; the activity's onCreate reads these fields right after binding.
    target.mInputUserId = Utils.findRequiredViewAsType(source, R.id.activity_login_input_user_id, "field 'mInputUserId'", GameInputView.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.activity_login_input_password, "field 'mInputPassword'", GameInputView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.activity_login_scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.activity_login_root, "field 'mRoot'", ResizeLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.activity_login_title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mBottomTextView = Utils.findRequiredViewAsType(source, R.id.login_tips_belows_textview, "field 'mBottomTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.activity_login_btn_login, "method 'onClickLoginBtn'");
    loginButton = view;
    // DebouncingOnClickListener ignores a repeat tap that comes before the main thread moves on,
    // so a quick double tap starts one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoginBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_forget_password, "method 'onClickForgetPassword'");
    forgetPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_register, "method 'onClickRegister'");
    registerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegister();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is set to null; a null target
    // means unbind already ran.
    LoginBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mInputUserId = null;
    target.mInputPassword = null;
    target.mScrollView = null;
    target.mRoot = null;
    target.mTitleBar = null;
    target.mBottomTextView = null;

    // Removing the listeners drops the buttons' references to the activity captured by the
    // anonymous listeners.
    loginButton.setOnClickListener(null);
    loginButton = null;
    forgetPasswordButton.setOnClickListener(null);
    forgetPasswordButton = null;
    registerButton.setOnClickListener(null);
    registerButton = null;
  }
}
