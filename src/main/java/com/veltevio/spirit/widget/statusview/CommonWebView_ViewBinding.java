/*
 * Binds the progress_bar and root views of a CommonWebView to its fields, and nulls them again on
 * unbind.
 */
package com.veltevio.spirit.widget.statusview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;

public class CommonWebView_ViewBinding implements Unbinder {
  private CommonWebView target;

  public CommonWebView_ViewBinding(CommonWebView target, View source) {
    this.target = target;

    // Throws if either id is missing from source or has a different type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CommonWebView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mRoot = null;
  }
}
