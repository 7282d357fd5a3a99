/*
 * Connects GPRegisterActivity to its layout. The constructor finds each required view in the
 * source view and assigns it to the matching activity field, then wires the register and
 * phone-register buttons to their click methods. unbind() reverses all of this and may run only
 * once.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.widget.TitleBar;

public class GPRegisterActivity_ViewBinding implements Unbinder {
  private GPRegisterActivity target;

  /**
   * Button references are kept only so that unbind can detach their listeners.
   */
  private View registerButton;
  private View phoneRegisterButton;

  public GPRegisterActivity_ViewBinding(GPRegisterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the ID is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.activity_gp_register_title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mUserId = Utils.findRequiredViewAsType(source, R.id.activity_gp_register_user_id, "field 'mUserId'", GameInputView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.activity_gp_register_password, "field 'mPassword'", GameInputView.class);
    target.mPasswordAgain = Utils.findRequiredViewAsType(source, R.id.activity_gp_register_password_again, "field 'mPasswordAgain'", GameInputView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.activity_gp_register_tips, "field 'mTips'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.activity_gp_register_btn_register, "method 'onClickRegister'");
    registerButton = view;
    // DebouncingOnClickListener ignores a click that comes before the main thread has moved on
    // from the previous one, so a fast double tap calls onClickRegister once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_gp_register_use_phone_register, "method 'onClickUserPhoneRegister'");
    phoneRegisterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserPhoneRegister();
      }
    });
  }

  @Override
  public void unbind() {
    GPRegisterActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mTitleBar = null;
    target.mUserId = null;
    target.mPassword = null;
    target.mPasswordAgain = null;
    target.mTips = null;

    // Clearing the listeners stops the buttons from referencing the activity, which the anonymous
    // listeners capture.
    registerButton.setOnClickListener(null);
    registerButton = null;
    phoneRegisterButton.setOnClickListener(null);
    phoneRegisterButton = null;
  }
}
