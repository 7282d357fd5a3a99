/*
 * ButterKnife binding for GameLibraryModeHolder. It looks up the mode view, checks that it is a
 * TextView, assigns it to mMode and routes its clicks to onClickMode. unbind clears the field and
 * the listener, and throws if called a second time.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;

public class GameLibraryModeHolder_ViewBinding implements Unbinder {
  private GameLibraryModeHolder target;

  private View modeView;

  public GameLibraryModeHolder_ViewBinding(final GameLibraryModeHolder target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.mode, "field 'mMode' and method 'onClickMode'");

    // castView throws with the given description if the view is not a TextView, instead of failing
    // later in the holder.
    target.mMode = Utils.castView(view, R.id.mode, "field 'mMode'", TextView.class);
    this.modeView = view;

    // Debounced, so rapid repeated taps call onClickMode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMode();
      }
    });
  }

  @Override
  public void unbind() {
    GameLibraryModeHolder target = this.target;

    // A target that is already null means unbind ran before, so it throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mMode = null;
      this.modeView.setOnClickListener(null);
      this.modeView = null;
    }
  }
}
