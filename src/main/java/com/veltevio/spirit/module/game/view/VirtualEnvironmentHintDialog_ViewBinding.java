/*
 * Generated binding that looks up the dialog's four TextViews in the inflated view and nulls them
 * on unbind. A binding serves one bind and one unbind: a second unbind throws.
 */
package com.veltevio.spirit.module.game.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;

public class VirtualEnvironmentHintDialog_ViewBinding implements Unbinder {
  private VirtualEnvironmentHintDialog target;

  public VirtualEnvironmentHintDialog_ViewBinding(VirtualEnvironmentHintDialog target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view is not a
    // TextView, so a layout change that drops one fails at construction.
    target.mContentUpper = Utils.findRequiredViewAsType(source, R.id.common_dialog_content, "field 'mContentUpper'", TextView.class);
    target.mContentBottom = Utils.findRequiredViewAsType(source, R.id.text_hint_bottom, "field 'mContentBottom'", TextView.class);
    target.mButtonDoNotPromptAgain = Utils.findRequiredViewAsType(source, R.id.common_dialog_btn_neg, "field 'mButtonDoNotPromptAgain'", TextView.class);
    target.mButtonIKnow = Utils.findRequiredViewAsType(source, R.id.common_dialog_btn_pos, "field 'mButtonIKnow'", TextView.class);
  }

  @Override
  public void unbind() {
    VirtualEnvironmentHintDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentUpper = null;
    target.mContentBottom = null;
    target.mButtonDoNotPromptAgain = null;
    target.mButtonIKnow = null;
  }
}
