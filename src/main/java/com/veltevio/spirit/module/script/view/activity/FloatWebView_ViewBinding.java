/*
 * Binds FloatWebView's title bar and web view by id, both required, and clears them on unbind;
 * ButterKnife.bind finds this binder by its class name. unbind also drops its target, so calling
 * it twice throws IllegalStateException.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.statusview.CommonWebView;

public class FloatWebView_ViewBinding implements Unbinder {

    private FloatWebView target;

    public FloatWebView_ViewBinding(FloatWebView target, View source) {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mCommonWebView = Utils.findRequiredViewAsType(source, R.id.view_web, "field 'mCommonWebView'", CommonWebView.class);
    }

    @Override
    public void unbind() {
        FloatWebView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
        target.mCommonWebView = null;
    }
}
