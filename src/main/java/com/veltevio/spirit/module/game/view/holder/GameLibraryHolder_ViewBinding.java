/*
 * ButterKnife binding for GameLibraryHolder, created by ButterKnife.bind in the holder's
 * constructor. It assigns the root, icon and name views to the holder's fields and routes root
 * clicks to onClickRoot. unbind releases all of these, and it may be called only once.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.CommonImageView;

public class GameLibraryHolder_ViewBinding implements Unbinder {
  private GameLibraryHolder target;

  private View rootView;

  public GameLibraryHolder_ViewBinding(final GameLibraryHolder target, View source) {
    this.target = target;

    // findRequiredView throws if R.id.root_game is missing from the layout. The text passed in
    // names the field and method for that error message.
    View view = Utils.findRequiredView(source, R.id.root_game, "field 'mRootView' and method 'onClickRoot'");

    target.mRootView = view;
    this.rootView = view;

    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so
    // fast repeated taps reach onClickRoot only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRoot();
      }
    });
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.image_game_icon, "field 'mIcon'", CommonImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.text_app_name, "field 'mTextName'", TextView.class);
  }

  @Override
  public void unbind() {
    GameLibraryHolder target = this.target;

    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mRootView = null;
      target.mIcon = null;
      target.mTextName = null;
      // Removing the listener stops the root view from keeping a reference to the holder through
      // the anonymous listener.
      this.rootView.setOnClickListener(null);
      this.rootView = null;
    }
  }
}
