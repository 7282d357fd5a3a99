/*
 * Binds SimpleWebViewActivity's views in ButterKnife's style. The constructor looks up the title
 * bar and web view as required views and assigns them to the activity's fields, and unbind()
 * clears those fields and drops the activity reference.
 */
package com.veltevio.spirit.module.common.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.statusview.CommonWebView;

public class SimpleWebViewActivity_ViewBinding implements Unbinder {
  private SimpleWebViewActivity activity;

  public SimpleWebViewActivity_ViewBinding(SimpleWebViewActivity target, View source) {
    this.activity = target;

    // A missing view or one of the wrong type throws, naming the field in the message.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mActionBar'", TitleBar.class);
    target.mCommonWebView = Utils.findRequiredViewAsType(source, R.id.view_web, "field 'mCommonWebView'", CommonWebView.class);
  }

  @Override
  public void unbind() {
    SimpleWebViewActivity target = this.activity;
    // Unbinding twice throws, because the activity reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mActionBar = null;
    target.mCommonWebView = null;
  }
}
