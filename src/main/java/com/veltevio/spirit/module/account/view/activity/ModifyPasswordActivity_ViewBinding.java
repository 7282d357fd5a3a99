/*
 * Fills ModifyPasswordActivity's bound view fields and routes clicks on the done button to
 * onClickDone; unbind undoes both. Every lookup is required, so a layout without one of these ids,
 * or with the wrong view type, makes the constructor throw. The click goes through
 * DebouncingOnClickListener, which ignores rapid repeat clicks, so a double tap does not submit
 * twice.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.widget.TitleBar;

public class ModifyPasswordActivity_ViewBinding implements Unbinder {

    private ModifyPasswordActivity target;

    /**
     * The activity has no field for this button; it is kept only so unbind can remove its
     * listener.
     */
    private View doneButton;

    public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.activity_modify_password_title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mOldPassword = Utils.findRequiredViewAsType(source, R.id.activity_modify_password_old_password, "field 'mOldPassword'", GameInputView.class);
        target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.activity_modify_password_new_password, "field 'mNewPassword'", GameInputView.class);
        target.mNewPasswordAgain = Utils.findRequiredViewAsType(source, R.id.activity_modify_password_new_password_again, "field 'mNewPasswordAgain'", GameInputView.class);
        // The description string appears in the exception message if the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.activity_modify_password_btn_done, "method 'onClickDone'");
        doneButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDone();
            }
        });
    }

    @Override
    public void unbind() {
        ModifyPasswordActivity target = this.target;
        // unbind can succeed only once; a second call throws because target was cleared the first
        // time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
        target.mOldPassword = null;
        target.mNewPassword = null;
        target.mNewPasswordAgain = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        doneButton.setOnClickListener(null);
        doneButton = null;
    }
}
