/*
 * Fills the six bound view fields of PhoneRegister_ForgetPassword_Activity and attaches debounced
 * click handlers for the next button and the GP register text. Those two views serve as both a
 * field and a click target. Each is looked up once, cast to TextView, and kept so unbind can
 * detach its listener. Every lookup is required, so a missing id or a wrong view type throws
 * during binding. unbind clears all fields and listeners and may run only once.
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

public class PhoneRegister_ForgetPassword_Activity_ViewBinding implements Unbinder {

    private PhoneRegister_ForgetPassword_Activity target;

    private View nextButton;
    private View useGpRegisterButton;

    public PhoneRegister_ForgetPassword_Activity_ViewBinding(final PhoneRegister_ForgetPassword_Activity target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.activity_phone_register_title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mPhoneNum = Utils.findRequiredViewAsType(source, R.id.activity_phone_register_phone_num, "field 'mPhoneNum'", GameInputView.class);
        target.mVerifiedCode = Utils.findRequiredViewAsType(source, R.id.activity_phone_register_verified_code, "field 'mVerifiedCode'", GameInputView.class);
        // The description names both the field and the method, so the error for a missing view
        // identifies both uses.
        view = Utils.findRequiredView(source, R.id.activity_phone_register_btn_next, "field 'mBtnNext' and method 'onClickBtnNext'");
        // castView checks that the view is a TextView and throws if it is not.
        target.mBtnNext = Utils.castView(view, R.id.activity_phone_register_btn_next, "field 'mBtnNext'", TextView.class);
        nextButton = view;
        // Debounced, so a double tap does not send two verify requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBtnNext();
            }
        });
        target.mTips = Utils.findRequiredViewAsType(source, R.id.activity_phone_register_tips, "field 'mTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.activity_use_gp_register, "field 'mUseGPRegister' and method 'onClickUserGPRegister'");
        target.mUseGPRegister = Utils.castView(view, R.id.activity_use_gp_register, "field 'mUseGPRegister'", TextView.class);
        useGpRegisterButton = view;
        // Debounced the same way, so the GP register screen is not started twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUserGPRegister();
            }
        });
    }

    @Override
    public void unbind() {
        PhoneRegister_ForgetPassword_Activity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
        target.mPhoneNum = null;
        target.mVerifiedCode = null;
        target.mBtnNext = null;
        target.mTips = null;
        target.mUseGPRegister = null;

        // Detaching the listeners drops their references to the activity.
        nextButton.setOnClickListener(null);
        nextButton = null;
        useGpRegisterButton.setOnClickListener(null);
        useGpRegisterButton = null;
    }
}
