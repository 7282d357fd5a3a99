/*
 * Connects ScriptLogActivity's three view fields to the inflated layout. The constructor looks
 * each id up in source, casts it to the field's type and assigns it to the activity. unbind nulls
 * those fields and its own reference.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;

public class ScriptLogActivity_ViewBinding implements Unbinder {
    private ScriptLogActivity target;

    public ScriptLogActivity_ViewBinding(ScriptLogActivity target, View source) {
        this.target = target;
        // If the id is missing or of another type, ButterKnife throws and names the field in the
        // message.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.script_log_title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.script_log_content, "field 'mContent'", TextView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.script_log_state_layout, "field 'mStateLayout'", StateLayout.class);
    }

    @Override
    public void unbind() {
        ScriptLogActivity target = this.target;
        // A second unbind call fails here, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTitleBar = null;
        target.mContent = null;
        target.mStateLayout = null;
    }
}
