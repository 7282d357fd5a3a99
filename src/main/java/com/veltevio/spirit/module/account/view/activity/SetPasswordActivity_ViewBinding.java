/*
 * Binds SetPasswordActivity's title bar and two password inputs, and routes debounced clicks on
 * the submit button to onClickSubmit; unbind reverses this once. The submit button has no field in
 * the activity, so it is looked up with findRequiredView and kept here only so its listener can be
 * removed.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.widget.TitleBar;

public class SetPasswordActivity_ViewBinding implements Unbinder {

    private SetPasswordActivity target;

    private View submitButton;

    public SetPasswordActivity_ViewBinding(final SetPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.activity_set_password_title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.activity_set_password_password, "field 'mPassword'", GameInputView.class);
        target.mPasswordAgain = Utils.findRequiredViewAsType(source, R.id.activity_set_password_password_again, "field 'mPasswordAgain'", GameInputView.class);
        // The description string appears in the exception message if the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.activity_set_password_submit, "method 'onClickSubmit'");
        submitButton = view;
        // Debouncing keeps a double tap from submitting twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSubmit();
            }
        });
    }

    @Override
    public void unbind() {
        SetPasswordActivity target = this.target;
        // A second call throws because target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
        target.mPassword = null;
        target.mPasswordAgain = null;

        // Detaching the listener drops its reference to the activity.
        submitButton.setOnClickListener(null);
        submitButton = null;
    }
}
