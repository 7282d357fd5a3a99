/*
 * Shows a script's detail screen, with its supported screen resolutions, author info and contacts,
 * version, update notes and the user's remaining-time or license state, and sends each button tap
 * to a presenter. onCreate builds the activity in a fixed order: bind views, register with
 * EventBus, style the views, create MainPresenter (which calls setPresenter), then call refresh.
 * The presenter then fills the screen through showScriptInfo, refreshLicenseState,
 * showRecommendTask, showResolutionTip and setAuthorDescription. A recommended-task overlay is
 * added on top of the content view and is removed when an EmptyHolder event arrives. onDestroy
 * undoes the receiver, presenter, EventBus and view bindings.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.proto.model.ScriptPairProto;
import com.proto.model.ScriptProto;
import com.protocol.message.TaskProto;
import com.veltevio.basic_lib.devicecheck.ColorTextBuilder;
import com.veltevio.basic_lib.widget.shape.ShapeBuilder;
import com.veltevio.script.model.DurationFormatter;
import com.veltevio.script.model.ScriptPairUtils;
import com.veltevio.script.noroot.NorootActiveReceiver;
import com.veltevio.spirit.R;
import com.veltevio.config.ServerUrls;
import com.veltevio.spirit.module.AppInitializer;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.UpdateHolder.EmptyHolder;
import com.veltevio.spirit.module.script.MainContract;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.module.script.presenter.MainPresenter;
import com.veltevio.spirit.module.script.view.widget.BottomFillDrawable;
import com.veltevio.spirit.module.script.view.widget.RecommendTaskView;
import com.veltevio.spirit.util.DefaultIconPicker;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.util.image.glide.ImageLoaderProvider;
import com.veltevio.spirit.widget.FlowLayout;
import com.veltevio.spirit.widget.QuoteTextView;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.DateFormatter;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxlib.widget.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */

public class MainActivity extends BaseLoadingActivity implements MainContract.ScriptView {

    /**
     * Each view field below is set by ButterKnife.bind in onCreate, so it is null before that call
     * and must not be used after mUnbinder.unbind in onDestroy.
     */
    @BindView(R.id.main_layout_screen_resolution_ratio_list)
    FlowLayout mMainLayoutScreenResolutionRatioList;
    @BindView(R.id.main_text_screen_resolution_ratio_fit_device)
    TextView mMainTextScreenResolutionRatioFitDevice;
    @BindView(R.id.main_text_screen_resolution_ratio_title)
    QuoteTextView mMainTextScreenResolutionRatioTitle;
    @BindView(R.id.main_button_start_script)
    TextView mMainButtonStartScript;
    @BindView(R.id.main_image_avatar)
    RoundAngleImageView mMainImageAvatar;
    @BindView(R.id.main_text_author_name)
    TextView mMainTextAuthorName;
    @BindView(R.id.main_text_author_description)
    TextView mMainTextAuthorDescription;
    @BindView(R.id.main_state_layout)
    StateLayout mMainStateLayout;
    @BindView(R.id.main_text_remain_time)
    TextView mMainTextRemainTime;
    @BindView(R.id.main_text_author_qq)
    TextView mMainTextAuthorQq;
    @BindView(R.id.main_text_author_qq_group)
    TextView mMainTextAuthorQqGroup;
    @BindView(R.id.main_view_upper_background)
    View mMainViewUpperBackground;
    @BindView(R.id.main_text_title)
    TextView mMainTextTitle;
    @BindView(R.id.main_scroll_view)
    NestedScrollView mMainScrollView;
    @BindView(R.id.main_divider_below_card_view)
    View mMainDividerBelowCardView;
    @BindView(R.id.main_text_make_money)
    TextView mMainTextMakeMoney;
    @BindView(R.id.main_make_money_red_dot)
    ImageView mMainMakeMoneyRedDot;
    @BindView(R.id.main_button_setting)
    ImageView mMainButtonSetting;
    @BindView(R.id.main_button_get_more_time)
    TextView mMainButtonGetMoreTime;
    @BindView(R.id.main_text_script_name)
    TextView mMainTextScriptName;
    @BindView(R.id.main_text_script_description_title)
    QuoteTextView mMainTextScriptDescriptionTitle;
    @BindView(R.id.main_text_script_description)
    TextView mMainTextScriptDescription;
    @BindView(R.id.main_text_script_version)
    TextView mMainTextScriptVersion;
    @BindView(R.id.main_text_script_usage_guideline)
    TextView mMainTextScriptUsageGuideline;
    @BindView(R.id.main_text_update_title)
    QuoteTextView mMainTextUpdateTitle;
    @BindView(R.id.main_button_activation_code)
    TextView mMainButtonActivationCode;
    @BindView(R.id.main_text_update_time)
    TextView mMainTextUpdateTime;
    @BindView(R.id.main_text_update_content)
    TextView mMainTextUpdateContent;
    @BindView(R.id.main_divider_middle)
    View mMainDividerMiddle;
    @BindView(R.id.view)
    View mView;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    NorootActiveReceiver mScriptReceiver;

    /**
     * Set through setPresenter during the MainPresenter constructor. It is used by every click
     * handler, the retry listener and onDestroy.
     */
    private MainContract.Presenter mPresenter;

    /**
     * Returned by ButterKnife.bind and released in onDestroy to drop the view references.
     */
    Unbinder mUnbinder;

    /**
     * Starts at 0, so on the first back press the gap from the current time is far above 2000 ms
     * and the press only shows the exit toast.
     */
    private long mLastBackPressTime = 0L;

    /**
     * Holds only the most recently added overlay, which is the view that
     * onRemoveRecommendTaskViewEvent removes.
     */
    private RecommendTaskView mRecommendTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("MainActivity", "MainActivity OnCreate");

        setContentView(R.layout.activity_main_script);

        // Binding must come before initViews, which reads the bound view fields.
        mUnbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initViews();

        // the presenter hands itself back through setPresenter
        new MainPresenter(this);
        // Must follow the constructor above, because mPresenter is null until setPresenter has
        // run.
        mPresenter.refresh();

        AppInitializer.initActivity(MainActivity.this);

        mScriptReceiver = new NorootActiveReceiver();
        mScriptReceiver.register(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A failed unregister is logged and swallowed so the presenter, EventBus and binder
        // cleanup below still run.
        try {
            unregisterReceiver(mScriptReceiver);
        } catch (Exception e) {
            Logger.logException("MainActivity", e);
        }

        // The presenter is shut down while the views are still bound. Unbinding comes last.
        mPresenter.onDestroy();
        EventBus.getDefault().unregister(this);
        mUnbinder.unbind();
    }

    private void initViews() {
        // Draws the upper background with BottomFillDrawable. The two action buttons below get
        // rounded, rippled common_blue shapes.
        mMainViewUpperBackground.setBackgroundDrawable(new BottomFillDrawable(this));
        mMainTextTitle.setText(AppUtils.getAppName());

        mMainButtonGetMoreTime.setBackgroundDrawable(new ShapeBuilder(this)
                .setRounded(true)
                .setRipple(true)
                .setColor(getResources().getColor(R.color.common_blue)));

        mMainTextScriptUsageGuideline.setBackgroundDrawable(new ShapeBuilder(this)
                .setRounded(true)
                .setRipple(true)
                .setColor(getResources().getColor(R.color.common_blue)));

        // Spacing of 10 dp on both axes, converted to pixels for this screen, between the
        // resolution chips that showResolutionRatios adds.
        mMainLayoutScreenResolutionRatioList.setHorizontalSpacing(ScreenUtils.dipToPx(this, 10.0F));
        mMainLayoutScreenResolutionRatioList.setVerticalSpacing(ScreenUtils.dipToPx(this, 10.0F));
        // When the state layout reports CLICK_NO_NET, loadScript is called again to retry, without
        // a full refresh.
        mMainStateLayout.setStateListener(new StateLayout.StateListener() {
            @Override
            public void onStateChanged(StateLayout.State state) {
                if (state == StateLayout.State.CLICK_NO_NET) {
                    mPresenter.loadScript();
                }
            }
        });
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showScriptInfo(ScriptProto.ScriptInfo info) {
        // Skips all view updates if the activity is already finishing, since the data may arrive
        // after the user has left.
        if (!isFinishing()) {
            showResolutionRatios(info.getResolutionList());
            loadAvatar(info.getDeveloperInfo().getHeadUrl());
            setAuthorName(info.getDeveloperInfo().getNickName());
            setAuthorQqGroup(info.getTouchAssistQqGroup());
            setAuthorQq(info.getDeveloperQq());
            updateMakeMoneyEntry();

            setScriptName(info.getTitle());
            // The "fits this device" label depends on ScriptPairUtils checking this device's
            // screen against the script's resolution list.
            setResolutionFitVisible(ScriptPairUtils.isScreenSupported(getApplicationContext(), info.getResolutionList()));
            setScriptDescription(info.getShortDesc());
            setScriptVersion(info.getVersion());
            setUpdateInfo(info.getUpdateTime(), info.getUpdateContent());
            // The license views are recomputed last, after the rest of the script info is shown.
            refreshLicenseState();
        }
    }

    @Override
    public void refreshLicenseState() {
        // Scripts with hasDuration are treated as free: both purchase-related buttons are hidden
        // and the text reads "免费脚本". Nothing later in the not-enabled branch overwrites this text.
        if (ScriptInfoRepository.getInstance().hasDuration()) {
            mMainButtonActivationCode.setVisibility(View.GONE);
            mMainButtonGetMoreTime.setVisibility(View.GONE);
            mMainTextRemainTime.setText("免费脚本");
        } else {
            mMainButtonActivationCode.setVisibility(View.VISIBLE);
            mMainButtonGetMoreTime.setVisibility(View.VISIBLE);
        }

        // Logged-out users see no time views at all. For logged-in users, the text and button
        // depend on isEnabled, isPermanent, isUnlimited and hasTimedAccess.
        if (!UserManager.isLoggedIn()) {
            hideTimeViews();
        } else {
            showTimeViews();

            // Enabled: a permanent license shows the minutes left (or "永久" when unlimited) and
            // hides the get-more-time button. Any other enabled state hides the time views.
            if (ScriptInfoRepository.getInstance().isEnabled()) {
                if (ScriptInfoRepository.getInstance().isPermanent()) {
                    mMainButtonGetMoreTime.setVisibility(View.GONE);
                    if (!ScriptInfoRepository.getInstance().isUnlimited()) {
                        showRemainTime("剩余：", ScriptInfoRepository.getInstance().getRemainingMinutes());
                    } else {
                        mMainTextRemainTime.setText("永久");
                    }
                } else {
                    hideTimeViews();
                }
            } else {
                // Not enabled and not free. Example: not permanent, hasTimedAccess true, 90
                // minutes left gives "剩余试用：" plus DurationFormatter's text for 90, and the button
                // shows main_text_get_more_time.
                if (!ScriptInfoRepository.getInstance().hasDuration()) {
                    mMainButtonGetMoreTime.setVisibility(View.VISIBLE);
                    if (ScriptInfoRepository.getInstance().isPermanent()) {
                        mMainButtonGetMoreTime.setText(getResources().getText(R.string.main_text_get_more_time));
                        if (!ScriptInfoRepository.getInstance().isUnlimited()) {
                            showRemainTime("剩余：", ScriptInfoRepository.getInstance().getRemainingMinutes());
                        } else {
                            mMainTextRemainTime.setText("永久");
                        }

                    } else {
                        if (ScriptInfoRepository.getInstance().hasTimedAccess()) {
                            showRemainTime("剩余试用：", ScriptInfoRepository.getInstance().getRemainingMinutes());
                            mMainButtonGetMoreTime.setText(getResources().getText(R.string.main_text_get_more_time));
                        } else {
                            // Without timed access, the text says no trial is offered and the
                            // button is relabeled to prompt buying a card.
                            mMainTextRemainTime.setText("该脚本不提供试用");
                            mMainButtonGetMoreTime.setText("立即购卡");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showRecommendTask(TaskProto.TaskInfo recommendTask) {
        // A null task adds nothing, and any existing overlay stays as it is.
        if (recommendTask == null) {
            return;
        }


        // The overlay is added to the window's android.R.id.content with MATCH_PARENT on both
        // axes, so it covers the whole layout until it is removed.
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        mRecommendTaskView = new RecommendTaskView(this);
        mRecommendTaskView.setData(recommendTask);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(mRecommendTaskView, params);
    }

    /**
     * Hides the divider, the remaining-time text and the get-more-time button. showTimeViews
     * restores only the first two; the button's visibility is left to refreshLicenseState.
     */
    private void hideTimeViews() {
        mMainDividerBelowCardView.setVisibility(View.GONE);
        mMainTextRemainTime.setVisibility(View.GONE);
        mMainButtonGetMoreTime.setVisibility(View.GONE);
    }

    private void showTimeViews() {
        mMainDividerBelowCardView.setVisibility(View.VISIBLE);
        mMainTextRemainTime.setVisibility(View.VISIBLE);
    }

    private void loadAvatar(String url) {
        try {
            // Loads the image only while the activity is alive. The placeholder comes from
            // DefaultIconPicker.nextResId(). Any exception is printed and the previous avatar
            // stays.
            if (!isFinishing()) {
                ImageLoaderProvider.getInstance().displayWithPlaceholder(mMainImageAvatar
                        , url
                        , DefaultIconPicker.nextResId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAuthorQq(String qq) {
        // Appends " >>" after the value, so "12345" is shown as "12345 >>".
        mMainTextAuthorQq.setText(StringUtils.format("%s%s", qq, " >>"));
    }

    private void setAuthorQqGroup(String group) {
        // A non-empty group shows the group, the developer contact and the divider between them.
        // An empty or null group hides the group and the divider but leaves the contact view as it
        // was.
        if (!TextUtils.isEmpty(group)) {
            mMainTextAuthorQqGroup.setVisibility(View.VISIBLE);
            mMainTextAuthorQq.setVisibility(View.VISIBLE);
            mMainDividerMiddle.setVisibility(View.VISIBLE);
            mMainTextAuthorQqGroup.setText(StringUtils.format("%s%s", group, " >>"));
        } else {
            mMainTextAuthorQqGroup.setVisibility(View.GONE);
            mMainDividerMiddle.setVisibility(View.GONE);
        }
    }

    private void updateMakeMoneyEntry() {
        // When ScriptConfig turns the task entrance off, its layout and divider are looked up by
        // id and hidden.
        if (!ScriptConfig.getInstance().isTaskEntranceShow()) {
            findViewById(R.id.main_text_make_money_layout).setVisibility(View.GONE);
            findViewById(R.id.main_text_make_money_divider).setVisibility(View.GONE);
        } else {
            if (mMainTextMakeMoney != null) {
                mMainTextMakeMoney.setText(R.string.main_make_money);
            }

            if (mMainMakeMoneyRedDot != null) {
                // The red dot shows unless the saved click time is today. The default of 0L is the
                // epoch, which is never today, so the dot shows until the first recorded click.
                boolean show = !DateUtils.isToday(PreferenceHelper.getLong("KEY_FOR_MAIN_MAKE_MONEY_RED_DOT_TIME"
                        , 0L));
                if (show) {
                    mMainMakeMoneyRedDot.setVisibility(View.VISIBLE);
                } else {
                    mMainMakeMoneyRedDot.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setAuthorName(String author) {
        mMainTextAuthorName.setText(author);
    }

    @Override
    public void setAuthorDescription(String description) {
        mMainTextAuthorDescription.setText(description);
    }

    private void showRemainTime(String prefix, long minutes) {
        // Joins the prefix and the DurationFormatter text for the given minutes in one
        // ColorTextBuilder, using the common_red color.
        ColorTextBuilder builder = new ColorTextBuilder();
        builder.append(prefix);
        builder.append(DurationFormatter.formatDuration(minutes));
        builder.setColor(getResources().getColor(R.color.common_red));
        mMainTextRemainTime.setText(builder.build());
    }

    private void setScriptVersion(String version) {
        // Prefixes the version with the localized label and bolds it through ColorTextBuilder.
        ColorTextBuilder builder = new ColorTextBuilder();
        builder.append(getString(R.string.main_text_script_version_label));
        builder.append(version);
        builder.bold();
        mMainTextScriptVersion.setText(builder.build());
    }

    private void setUpdateInfo(long time, String updateInfo) {
        // Formats with the pattern "yyyy-MM-dd HH:mm" and an English locale, so digits do not
        // depend on the device locale. A new SimpleDateFormat is made on each call.
        mMainTextUpdateTime.setText(DateFormatter.format(time, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)));
        mMainTextUpdateContent.setText(updateInfo);
    }

    private void setScriptName(String name) {
        mMainTextScriptName.setText(name);
    }

    private void setScriptDescription(String description) {
        mMainTextScriptDescription.setText(description);
    }

    private void showResolutionRatios(List<ScriptPairProto.Resolution> ratios) {
        // Clears the old chips first so repeated calls do not duplicate them. An empty list leaves
        // the layout empty.
        mMainLayoutScreenResolutionRatioList.removeAllViews();
        for (ScriptPairProto.Resolution ratio : ratios) {
            // Inflated with attachToRoot false so that addView below attaches each chip exactly
            // once. The text has the form width*height, for example "1280*720".
            TextView textView = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.item_screen_ratio,
                            mMainLayoutScreenResolutionRatioList, false);
            textView.setText(ratio.getWidth() + "*" + ratio.getHeight());

            mMainLayoutScreenResolutionRatioList.addView(textView);
        }
    }

    private void setResolutionFitVisible(boolean visible) {
        if (visible) {
            mMainTextScreenResolutionRatioFitDevice.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the surrounding layout does
            // not shift.
            mMainTextScreenResolutionRatioFitDevice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showResolutionTip(int targetWidth, int targetHeight, int targetDensity) {
        DialogBuilder builder = new DialogBuilder();
        // The dialog cannot be cancelled with back or an outside tap; only its two buttons act on
        // it. The content string is filled with the target width, height and density.
        builder.setCancelable(false);
        builder.setContent(getString(R.string.script_resolution_dialog_content
                , targetWidth, targetHeight, targetDensity));
        builder.setNegativeText(getString(R.string.i_got_it));
        builder.setPositiveText(getString(R.string.script_resolution_dialog_pos));
        builder.setCallback(new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog, Context context) {
                // The positive button opens ServerUrls.faqUrl in a simple web view with an empty
                // title.
                ViewJumpManager.startSimpleWebView(MainActivity.this, "", ServerUrls.faqUrl);
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        DialogUtils.showDialog(this, builder);
    }

    @Override
    public StateLayout getStatusView() {
        return mMainStateLayout;
    }

    @OnClick(R.id.main_button_activation_code)
    public void onClickActivationCodeButton() {
        // Each click handler reports its own event code to StatsReporter and then hands the action
        // to the presenter.
        StatsReporter.getInstance().report(1001);
        mPresenter.openActivationCode();
    }

    @OnClick(R.id.main_button_setting)
    public void onClickSettingButton() {
        StatsReporter.getInstance().report(1014);
        mPresenter.openSettings();
    }

    @OnClick(R.id.main_button_get_more_time)
    public void onClickGetMoreTime() {
        StatsReporter.getInstance().report(1005);
        mPresenter.openGetMoreTime();
    }

    @OnClick(R.id.main_text_script_usage_guideline)
    public void onClickUsage() {
        StatsReporter.getInstance().report(1004);
        mPresenter.openUsageGuide();
    }

    @OnClick(R.id.main_button_start_script)
    public void onClickStartScriptButton() {
        StatsReporter.getInstance().report(1007);
        // Starting a script reports two events: a plain one and a second one carrying from_where
        // set to "0".
        StatsReporter.getInstance().newEvent().put("from_where", "0").report(1000);
        mPresenter.openGameLibrary();
    }

    @OnClick(R.id.main_text_author_qq)
    public void onClickQQ() {
        StatsReporter.getInstance().report(1002);
        mPresenter.copyDeveloperQq();
    }

    @OnClick(R.id.main_text_author_qq_group)
    public void onClickQQGroup() {
        StatsReporter.getInstance().report(1003);
        mPresenter.copyQqGroup();
    }

    @OnClick(R.id.main_text_make_money)
    public void onClickMakeMoney() {

        // Opens the task trial screen for every user. The red dot is cleared and the time saved
        // only when the user is logged in, so for logged-out users it shows again the next time
        // updateMakeMoneyEntry runs.
        ViewJumpManager.startTaskGameTrial();

        if (mMainMakeMoneyRedDot != null) {
            if (UserManager.isLoggedIn()) {
                mMainMakeMoneyRedDot.setVisibility(View.GONE);
                // 记录本次点击时间，当天不再显示红点
                PreferenceHelper.putLong("KEY_FOR_MAIN_MAKE_MONEY_RED_DOT_TIME"
                        , System.currentTimeMillis());
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs the action and raw coordinates of each touch that reaches the activity, meaning
        // touches no child view consumed, and then uses the default handling.
        String message = "event action: " + event.getAction() + ", x:" + event.getRawX() + ", y:" + event.getRawY();
        Logger.log("MainActivity", message);
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        // Two presses less than 2000 ms apart exit. Example: a press at 10000 ms stores the time;
        // a press at 11500 ms (gap 1500) exits, but one at 12500 ms (gap 2500) stores the new time
        // and shows the toast again.
        if (time - mLastBackPressTime < 2000L) {
            super.onBackPressed();
            finish();
        } else {
            mLastBackPressTime = time;
            ToastUtil.show("再按一次退出应用");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveRecommendTaskViewEvent(EmptyHolder event) {
        if (mRecommendTaskView != null) {
            ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).removeView(mRecommendTaskView);
        }
    }

    /**
     * The activity itself serves as the presenter's context.
     */
    @Override
    public Context getContext() {
        return this;
    }


}
