package com.veltevio.spirit.widget.statusview;

import android.view.View;
import android.view.ViewGroup;

public class StatusView extends StateLayout2 {
  private ViewGroup container;
  private View contentView;

  public void bind(final ViewGroup container, final View contentView) {
    a(container.getContext());
    this.container = container;
    this.contentView = contentView;
    e().setLayoutParams(contentView.getLayoutParams());
  }

  public void showContent() {
    c();
    if (contentView.getParent() == null) {
      container.addView(contentView);
    }
    if (e().getParent() != null) {
      container.removeView(e());
    }
  }

  @Override
  public void a(int state) {
    super.a(state);
    if (contentView.getParent() != null) {
      container.removeView(contentView);
    }
    if (e().getParent() == null) {
      container.addView(e());
    }
  }
}
