/*
 * Connects MainActivity's view fields and click handlers to the views under a given root, and
 * undoes that connection. The constructor looks up each id under source, checks its type and
 * stores it in the matching field of target. For the eight clickable views it also keeps the raw
 * view in a private field and installs a listener that calls the matching method on target. unbind
 * clears every field the constructor set, detaches those eight listeners and drops target, so it
 * must follow a constructor that completed and may run only once.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.FlowLayout;
import com.veltevio.spirit.widget.QuoteTextView;
import com.veltevio.spirit.widget.StateLayout;
import com.xxlib.widget.RoundAngleImageView;

/**
 * 主页
 */

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, and that null is what makes a
   * second unbind call fail.
   */
  private MainActivity target;

  /**
   * Each of the eight View fields below holds a clickable view only so unbind can remove its
   * listener; they are set once in the constructor and used nowhere else.
   */
  private View viewMainButtonSetting;

  private View viewMainButtonActivationCode;

  private View viewMainTextAuthorQq;

  private View viewMainTextMakeMoney;

  private View viewMainTextAuthorQqGroup;

  private View viewMainButtonGetMoreTime;

  private View viewMainTextScriptUsageGuideline;

  private View viewMainButtonStartScript;

  /**
   * source is the root under which every id is looked up. Each Butterknife lookup throws an
   * IllegalStateException when the id is absent or the view has the wrong type, and the quoted
   * description names the field and method for that message. Assignments happen in order, so a
   * failure partway leaves the earlier fields of target already set.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views are found untyped first because the raw View is needed both for the listener
    // and for unbind; castView then gives the ImageView for the field, with the same
    // missing-or-wrong-type check.
    view = Utils.findRequiredView(source, R.id.main_button_setting, "field 'mMainButtonSetting' and method 'onClickSettingButton'");
    target.mMainButtonSetting = Utils.castView(view, R.id.main_button_setting, "field 'mMainButtonSetting'", ImageView.class);
    viewMainButtonSetting = view;
    // DebouncingOnClickListener routes the tap to doClick and then ignores further taps, on this
    // and every other debouncing listener, until it re-enables itself on a later main-thread pass,
    // so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no argument; the tapped view p0 is not passed on.
        target.onClickSettingButton();
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call, for views that only need a
    // field and no listener.
    target.mMainTextTitle = Utils.findRequiredViewAsType(source, R.id.main_text_title, "field 'mMainTextTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_button_activation_code, "field 'mMainButtonActivationCode' and method 'onClickActivationCodeButton'");
    target.mMainButtonActivationCode = Utils.castView(view, R.id.main_button_activation_code, "field 'mMainButtonActivationCode'", TextView.class);
    viewMainButtonActivationCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickActivationCodeButton();
      }
    });
    // No type is given here, so the field receives the plain View found under this id.
    target.mMainViewUpperBackground = Utils.findRequiredView(source, R.id.main_view_upper_background, "field 'mMainViewUpperBackground'");
    target.mMainImageAvatar = Utils.findRequiredViewAsType(source, R.id.main_image_avatar, "field 'mMainImageAvatar'", RoundAngleImageView.class);
    target.mMainTextAuthorName = Utils.findRequiredViewAsType(source, R.id.main_text_author_name, "field 'mMainTextAuthorName'", TextView.class);
    target.mMainTextAuthorDescription = Utils.findRequiredViewAsType(source, R.id.main_text_author_description, "field 'mMainTextAuthorDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_text_author_qq, "field 'mMainTextAuthorQq' and method 'onClickQQ'");
    target.mMainTextAuthorQq = Utils.castView(view, R.id.main_text_author_qq, "field 'mMainTextAuthorQq'", TextView.class);
    viewMainTextAuthorQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_text_make_money, "field 'mMainTextMakeMoney' and method 'onClickMakeMoney'");
    target.mMainTextMakeMoney = Utils.castView(view, R.id.main_text_make_money, "field 'mMainTextMakeMoney'", TextView.class);
    viewMainTextMakeMoney = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMakeMoney();
      }
    });
    target.mMainDividerMiddle = Utils.findRequiredView(source, R.id.main_divider_middle, "field 'mMainDividerMiddle'");
    view = Utils.findRequiredView(source, R.id.main_text_author_qq_group, "field 'mMainTextAuthorQqGroup' and method 'onClickQQGroup'");
    target.mMainTextAuthorQqGroup = Utils.castView(view, R.id.main_text_author_qq_group, "field 'mMainTextAuthorQqGroup'", TextView.class);
    viewMainTextAuthorQqGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQQGroup();
      }
    });
    target.mMainDividerBelowCardView = Utils.findRequiredView(source, R.id.main_divider_below_card_view, "field 'mMainDividerBelowCardView'");
    target.mView = Utils.findRequiredView(source, R.id.view, "field 'mView'");
    target.mMainTextRemainTime = Utils.findRequiredViewAsType(source, R.id.main_text_remain_time, "field 'mMainTextRemainTime'", TextView.class);
    target.mMainTextScriptVersion = Utils.findRequiredViewAsType(source, R.id.main_text_script_version, "field 'mMainTextScriptVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_button_get_more_time, "field 'mMainButtonGetMoreTime' and method 'onClickGetMoreTime'");
    target.mMainButtonGetMoreTime = Utils.castView(view, R.id.main_button_get_more_time, "field 'mMainButtonGetMoreTime'", TextView.class);
    viewMainButtonGetMoreTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGetMoreTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_text_script_usage_guideline, "field 'mMainTextScriptUsageGuideline' and method 'onClickUsage'");
    target.mMainTextScriptUsageGuideline = Utils.castView(view, R.id.main_text_script_usage_guideline, "field 'mMainTextScriptUsageGuideline'", TextView.class);
    viewMainTextScriptUsageGuideline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUsage();
      }
    });
    // These three titles must be QuoteTextView instances in the layout; a plain TextView under
    // these ids fails the type check.
    target.mMainTextUpdateTitle = Utils.findRequiredViewAsType(source, R.id.main_text_update_title, "field 'mMainTextUpdateTitle'", QuoteTextView.class);
    target.mMainTextScriptDescriptionTitle = Utils.findRequiredViewAsType(source, R.id.main_text_script_description_title, "field 'mMainTextScriptDescriptionTitle'", QuoteTextView.class);
    target.mMainTextScreenResolutionRatioTitle = Utils.findRequiredViewAsType(source, R.id.main_text_screen_resolution_ratio_title, "field 'mMainTextScreenResolutionRatioTitle'", QuoteTextView.class);
    target.mMainTextScriptName = Utils.findRequiredViewAsType(source, R.id.main_text_script_name, "field 'mMainTextScriptName'", TextView.class);
    target.mMainTextUpdateTime = Utils.findRequiredViewAsType(source, R.id.main_text_update_time, "field 'mMainTextUpdateTime'", TextView.class);
    target.mMainTextScreenResolutionRatioFitDevice = Utils.findRequiredViewAsType(source, R.id.main_text_screen_resolution_ratio_fit_device, "field 'mMainTextScreenResolutionRatioFitDevice'", TextView.class);
    target.mMainTextUpdateContent = Utils.findRequiredViewAsType(source, R.id.main_text_update_content, "field 'mMainTextUpdateContent'", TextView.class);
    target.mMainTextScriptDescription = Utils.findRequiredViewAsType(source, R.id.main_text_script_description, "field 'mMainTextScriptDescription'", TextView.class);
    // The list container must be the FlowLayout widget, and the scroll view the support-library
    // NestedScrollView, for the casts to pass.
    target.mMainLayoutScreenResolutionRatioList = Utils.findRequiredViewAsType(source, R.id.main_layout_screen_resolution_ratio_list, "field 'mMainLayoutScreenResolutionRatioList'", FlowLayout.class);
    target.mMainScrollView = Utils.findRequiredViewAsType(source, R.id.main_scroll_view, "field 'mMainScrollView'", NestedScrollView.class);
    // The start button is the last clickable view bound; unbind relies on all eight raw-view
    // fields having been set by this point.
    view = Utils.findRequiredView(source, R.id.main_button_start_script, "field 'mMainButtonStartScript' and method 'onClickStartScriptButton'");
    target.mMainButtonStartScript = Utils.castView(view, R.id.main_button_start_script, "field 'mMainButtonStartScript'", TextView.class);
    viewMainButtonStartScript = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartScriptButton();
      }
    });
    target.mMainStateLayout = Utils.findRequiredViewAsType(source, R.id.main_state_layout, "field 'mMainStateLayout'", StateLayout.class);
    target.mMainMakeMoneyRedDot = Utils.findRequiredViewAsType(source, R.id.main_make_money_red_dot, "field 'mMainMakeMoneyRedDot'", ImageView.class);
  }

  /**
   * target is read into a local and the field cleared before anything else, so a repeated call
   * hits the null check instead of touching views again.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These 30 assignments mirror the constructor's field set exactly, leaving the activity with
    // no references to views of the old layout; a field added to the constructor needs its own
    // line here.
    target.mMainButtonSetting = null;
    target.mMainTextTitle = null;
    target.mMainButtonActivationCode = null;
    target.mMainViewUpperBackground = null;
    target.mMainImageAvatar = null;
    target.mMainTextAuthorName = null;
    target.mMainTextAuthorDescription = null;
    target.mMainTextAuthorQq = null;
    target.mMainTextMakeMoney = null;
    target.mMainDividerMiddle = null;
    target.mMainTextAuthorQqGroup = null;
    target.mMainDividerBelowCardView = null;
    target.mView = null;
    target.mMainTextRemainTime = null;
    target.mMainTextScriptVersion = null;
    target.mMainButtonGetMoreTime = null;
    target.mMainTextScriptUsageGuideline = null;
    target.mMainTextUpdateTitle = null;
    target.mMainTextScriptDescriptionTitle = null;
    target.mMainTextScreenResolutionRatioTitle = null;
    target.mMainTextScriptName = null;
    target.mMainTextUpdateTime = null;
    target.mMainTextScreenResolutionRatioFitDevice = null;
    target.mMainTextUpdateContent = null;
    target.mMainTextScriptDescription = null;
    target.mMainLayoutScreenResolutionRatioList = null;
    target.mMainScrollView = null;
    target.mMainButtonStartScript = null;
    target.mMainStateLayout = null;
    target.mMainMakeMoneyRedDot = null;

    // Each listener is removed before its view is dropped, so a later tap no longer reaches the
    // activity; every one of the eight fields is dereferenced, which assumes the constructor ran
    // to the end.
    viewMainButtonSetting.setOnClickListener(null);
    viewMainButtonSetting = null;
    viewMainButtonActivationCode.setOnClickListener(null);
    viewMainButtonActivationCode = null;
    viewMainTextAuthorQq.setOnClickListener(null);
    viewMainTextAuthorQq = null;
    viewMainTextMakeMoney.setOnClickListener(null);
    viewMainTextMakeMoney = null;
    viewMainTextAuthorQqGroup.setOnClickListener(null);
    viewMainTextAuthorQqGroup = null;
    viewMainButtonGetMoreTime.setOnClickListener(null);
    viewMainButtonGetMoreTime = null;
    viewMainTextScriptUsageGuideline.setOnClickListener(null);
    viewMainTextScriptUsageGuideline = null;
    viewMainButtonStartScript.setOnClickListener(null);
    viewMainButtonStartScript = null;
  }
}
