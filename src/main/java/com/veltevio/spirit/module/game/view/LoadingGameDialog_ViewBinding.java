/*
 * Generated binding that fills LoadingGameDialog's animation view from the inflated layout and
 * clears it again on unbind; each instance unbinds once.
 */
package com.veltevio.spirit.module.game.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;

public class LoadingGameDialog_ViewBinding implements Unbinder {
  private LoadingGameDialog target;

  public LoadingGameDialog_ViewBinding(LoadingGameDialog target, View source) {
    this.target = target;

    target.mAnimationView = Utils.findRequiredView(source, R.id.animation_View, "field 'mAnimationView'");
  }

  @Override
  public void unbind() {
    LoadingGameDialog target = this.target;
    // The target is nulled before the field, so a repeat unbind fails fast instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAnimationView = null;
  }
}
