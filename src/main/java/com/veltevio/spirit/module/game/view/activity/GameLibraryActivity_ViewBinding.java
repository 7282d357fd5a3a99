/*
 * Generated binding that fills GameLibraryActivity's five view fields and wires two clicks: the
 * bottom tip text to onClickBottomText and the close icon to onClickCloseTips. It keeps both
 * clicked views so unbind can detach their listeners after clearing the fields; unbind works once
 * and throws on a repeat.
 */
package com.veltevio.spirit.module.game.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.base.view.RoundedFrameLayout;
import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.TitleBar;

public class GameLibraryActivity_ViewBinding implements Unbinder {
  private GameLibraryActivity target;

  private View bottomTextView;

  private View closeTipsView;

  public GameLibraryActivity_ViewBinding(final GameLibraryActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.tb_game_library, "field 'mTitleBar'", TitleBar.class);
    target.mRoundedFrameLayout = Utils.findRequiredViewAsType(source, R.id.rounded_linear_layout, "field 'mRoundedFrameLayout'", RoundedFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click; castView then checks that the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.game_text_run_script_fail, "field 'mGameTextRunScriptFail' and method 'onClickBottomText'");
    target.mGameTextRunScriptFail = Utils.castView(view, R.id.game_text_run_script_fail, "field 'mGameTextRunScriptFail'", TextView.class);
    bottomTextView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap on the text does
    // not run onClickBottomText twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBottomText();
      }
    });
    target.mGameLayoutScriptFail = Utils.findRequiredViewAsType(source, R.id.game_layout_run_script_fail, "field 'mGameLayoutScriptFail'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.icon_close_tips, "method 'onClickCloseTips'");
    closeTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseTips();
      }
    });
  }

  @Override
  public void unbind() {
    GameLibraryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRoundedFrameLayout = null;
    target.mRecyclerView = null;
    target.mGameTextRunScriptFail = null;
    target.mGameLayoutScriptFail = null;

    // The listeners capture target, so removing them keeps the views from holding the activity
    // after unbind.
    bottomTextView.setOnClickListener(null);
    bottomTextView = null;
    closeTipsView.setOnClickListener(null);
    closeTipsView = null;
  }
}
