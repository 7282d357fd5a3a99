/*
 * Keeps either the content view or the status view attached to one container, moving the other
 * out.
 */
package com.veltevio.spirit.widget.statusview;

import android.view.View;
import android.view.ViewGroup;

public class StatusView extends CommonStateView {
  private ViewGroup container;
  private View contentView;

  /**
   * Needs the content view's layout params to be set already, since the status view copies them.
   */
  public void bind(final ViewGroup container, final View contentView) {
    create(container.getContext());
    this.container = container;
    this.contentView = contentView;
    getView().setLayoutParams(contentView.getLayoutParams());
  }

  public void showContent() {
    // The parent checks make repeated calls harmless: nothing is added twice.
    hide();
    if (contentView.getParent() == null) {
      container.addView(contentView);
    }
    if (getView().getParent() != null) {
      container.removeView(getView());
    }
  }

  @Override
  public void showState(int state) {
    super.showState(state);
    if (contentView.getParent() != null) {
      container.removeView(contentView);
    }
    if (getView().getParent() == null) {
      container.addView(getView());
    }
  }
}
