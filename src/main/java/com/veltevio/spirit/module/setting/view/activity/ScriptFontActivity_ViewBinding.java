/*
 * Fills ScriptFontActivity's four @BindView fields from the given view, and keeps the target so
 * unbind can null those fields later.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.list.FMRecyclerView;
import com.veltevio.spirit.widget.list.PullView;

public class ScriptFontActivity_ViewBinding implements Unbinder {
    private ScriptFontActivity target;

    public ScriptFontActivity_ViewBinding(ScriptFontActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is absent or the view is of another class, and
        // puts the quoted field name in that message.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.script_font_title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.script_font_recycler_view, "field 'mRecyclerView'", FMRecyclerView.class);
        target.mPullView = Utils.findRequiredViewAsType(source, R.id.script_font_pull_view, "field 'mPullView'", PullView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.script_font_state_layout, "field 'mStateLayout'", StateLayout.class);
    }

    @Override
    public void unbind() {
        ScriptFontActivity target = this.target;
        // target doubles as the bound marker: after the first unbind it is null, so a repeat call
        // fails at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
        target.mRecyclerView = null;
        target.mPullView = null;
        target.mStateLayout = null;
    }
}
