/*
 * Binds the four text views of FloatPermissionHintDialog by id and clears them on unbind;
 * ButterKnife.bind finds this binder by its class name. Each lookup is required, so a layout
 * missing one of the ids fails at bind time. unbind nulls the fields and its own target, and a
 * second unbind throws IllegalStateException.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;

public class FloatPermissionHintDialog_ViewBinding implements Unbinder {

    private FloatPermissionHintDialog target;

    public FloatPermissionHintDialog_ViewBinding(FloatPermissionHintDialog target, View source) {
        this.target = target;

        target.mCommonDialogTitle = Utils.findRequiredViewAsType(source, R.id.common_dialog_title, "field 'mCommonDialogTitle'", TextView.class);
        target.mContentBottom = Utils.findRequiredViewAsType(source, R.id.common_dialog_content, "field 'mContentBottom'", TextView.class);
        target.mButtonCancel = Utils.findRequiredViewAsType(source, R.id.common_dialog_btn_neg, "field 'mButtonCancel'", TextView.class);
        target.mButtonGo = Utils.findRequiredViewAsType(source, R.id.common_dialog_btn_pos, "field 'mButtonGo'", TextView.class);
    }

    @Override
    public void unbind() {
        FloatPermissionHintDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCommonDialogTitle = null;
        target.mContentBottom = null;
        target.mButtonCancel = null;
        target.mButtonGo = null;
    }
}
