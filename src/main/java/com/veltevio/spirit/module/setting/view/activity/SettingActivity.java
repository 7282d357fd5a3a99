/*
 * Builds and drives a settings screen: an account header, a set of setting rows, version text, a
 * logout button and an optional server switch. onCreate sets the layout, registers the activity as
 * a login-state listener, wires every view through initViews, and only then subscribes to
 * EventBus; onDestroy undoes both registrations. Each row is a SettingItem that fills a view
 * already present in the layout; toggle rows persist a boolean through PreferenceHelper and swap a
 * switch icon, while navigation rows send their clicks to the shared onClick, which branches on
 * view id. Login-state changes refresh both the user header and the script-time text; NetTimeSync
 * events refresh only the script-time text. The update check shows a loading dialog, and its
 * callback handles the result code and the red dot on the update row.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.proto.model.UpdateProto;
import com.veltevio.basic_lib.devicecheck.ColorTextBuilder;
import com.veltevio.basic_lib.devicecheck.ServiceUtils;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.router.Router;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.script.model.DurationFormatter;
import com.veltevio.script.model.ScriptService;
import com.veltevio.script.model.VolumeChangeReceiver;
import com.veltevio.shadow.core.manager.ShadowManager;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.AppSettings;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.common.CheckUpdateManager;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.float_view.model.SpiritFloatViewService;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.util.DefaultIconPicker;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.CommonImageView;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.LoginCallback;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.veltevio.user.model.UserStateListener;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.fenbevik.support.ScriptEngineUpdater;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the one click listener for most header views and rows, and as the login-state listener
 * added in onCreate.
 */
public class SettingActivity extends BaseLoadingActivity implements View.OnClickListener, UserStateListener {

    private Context context;
    private CommonImageView headImage;
    private TextView accountText;
    private TextView scriptTimeText;
    private TextView logoutText;

    //音量键
    private boolean isStopByVolumeKey = true;
    //隐藏悬浮窗
    private boolean isShowFloatView = false;

    /**
     * Holds each SettingItem built by the add*Item methods, in creation order; the make-money item
     * is added only when its entrance is shown.
     */
    private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();
    /**
     * These views are kept after initViews so that refreshUserInfo, refreshScriptInfo and
     * updateRedDot can change them later; each stays null until the init method that looks it up
     * has run.
     */
    private View updateItem;
    private View passwordItem;
    private View normalDivider;
    private View accountBackground;
    private View chargeParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // Paired with removeListener in onDestroy.
        LoginManager.getInstance().addListener(this);

        initViews();
        // Registering after initViews means an onTimeTick event, which calls refreshScriptInfo,
        // can only reach the activity once chargeParent and scriptTimeText have been looked up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The order matters. initAccountViews and initSettingItems must run before refreshUserInfo and
     * refreshScriptInfo, because those read headImage, passwordItem, normalDivider, chargeParent
     * and scriptTimeText. logoutText is looked up before refreshUserInfo for the same reason.
     */
    private void initViews() {
        initTitleBar();
        initAccountViews();
        initSettingItems();
        TextView versionText = (TextView) findViewById(R.id.setting_version);
        if (versionText != null) {
            // Fills setting_version with the version name, the version code and the script
            // engine's version info, then appends a second line with the screen size written as
            // width*height, for example 1080*1920.
            versionText.setText(getString(R.string.setting_version, AppUtils.getVersionName(), AppUtils.getVersionCode(this), ScriptEngineUpdater.getVersionInfo()) + "\n本机分辨率 " + ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        }
        logoutText = (TextView) findViewById(R.id.setting_logout);
        if (logoutText != null) {
            logoutText.setOnClickListener(this);
        }
        refreshUserInfo();
        initTestServerSwitch();
        refreshScriptInfo();
    }

    private void initTestServerSwitch() {
        // The switch keeps its layout visibility unless allowTestOverride is set; in that case it
        // is shown and labelled with the current environment.
        if (AppSettings.allowTestOverride) {
            TextView testSwitcher = (TextView) findViewById(R.id.test_switch_server);
            testSwitcher.setVisibility(View.VISIBLE);
            testSwitcher.setText(String.format("切换正式/测试（当前为：%s）", AppSettings.isTestEnv ? "测服" : "正服"));
            testSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and persists it under TEST_SERVER_CONFIG before restarting,
                    // so the choice outlives the process that restartApp kills.
                    AppSettings.isTestEnv = !AppSettings.isTestEnv;
                    PreferenceHelper.putBoolean("TEST_SERVER_CONFIG", AppSettings.isTestEnv);
                    restartApp();
                }
            });
        }
    }

    /**
     * Stops both services, starts the launch intent, stops and clears ShadowManager, and only then
     * kills the process.
     */
    private void restartApp() {
        ServiceUtils.stopService(this, ScriptService.class);
        ServiceUtils.stopService(this, SpiritFloatViewService.class);
        Intent i = getApplication().getPackageManager().getLaunchIntentForPackage(getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        ShadowManager.getInstance().stopAll();
        ShadowManager.getInstance().clearAll();
        // killProcess ends the process at once, so every step that must happen, including
        // startActivity for the relaunch, is placed before it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.setting_title_bar);
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.setting));
            // The activity is passed as the back image's listener; onClick treats the id left_img
            // as the back button and finishes.
            titleBar.setLeftImage(R.drawable.common_icon_title_bar_back, this);
        }
    }

    /**
     * Routes clicks from the account background, the charge area, the avatar, the account name and
     * the script-time text to onClick. There the four account views start login only while logged
     * out, and both charge views open the purchase screen.
     */
    private void initAccountViews() {
        accountBackground = findViewById(R.id.setting_account_background);
        accountBackground.setOnClickListener(this);
        chargeParent = findViewById(R.id.setting_charge_parent);
        chargeParent.setOnClickListener(this);
        headImage = (CommonImageView) findViewById(R.id.setting_head_img);
        if (headImage != null) {
            headImage.setOval(true);
            headImage.setOnClickListener(this);
        }
        accountText = (TextView) findViewById(R.id.setting_account);
        if (accountText != null) {
            accountText.setOnClickListener(this);
        }
        scriptTimeText = (TextView) findViewById(R.id.setting_script_time);
        if (scriptTimeText != null) {
            scriptTimeText.setOnClickListener(this);
        }
        final TextView chargeView = (TextView) findViewById(R.id.setting_charge);
        if (chargeView != null) {
            chargeView.setOnClickListener(this);
        }

        // The pill shape depends on the view's measured height, which is known only after layout,
        // so the background is built inside a pre-draw listener that runs once.
        ViewTreeObserver vto = chargeView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{Color.parseColor("#fec06b"), Color.parseColor("#ff8041")});
                // Using half the height as every corner radius gives fully round ends; a 40 px
                // height gives a radius of 20. getHeight() returns an int, so the division
                // truncates, and 41 px also gives 20.
                float roundPix = chargeView.getHeight() / 2;
                // setCornerRadii takes eight values, an x and a y radius for each of the four
                // corners, so every corner gets the same radius.
                shape.setCornerRadii(new float[]{roundPix, roundPix, roundPix, roundPix,
                        roundPix, roundPix, roundPix, roundPix});
                chargeView.setBackgroundDrawable(shape);
                // Removing the listener after the first pass stops the drawable from being rebuilt
                // before every draw; returning true lets the current draw go ahead.
                chargeView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Sets each header view, the password row and the logout text to its logged-in or logged-out
     * form. It runs from initViews and again on every login-state change.
     */
    private void refreshUserInfo() {
        if (headImage != null) {
            if (UserManager.isLoggedIn()) {
                headImage.loadImage(UserManager.getUserInfo().getHeadImgUrl(), DefaultIconPicker.nextResId());
            } else {
                headImage.setImageResource(R.drawable.icon_default_user_avatar);
            }
        }
        if (accountText != null) {
            if (UserManager.isLoggedIn()) {
                accountText.setText(UserManager.getUserInfo().getUserName());
            } else {
                accountText.setText(R.string.click_to_login);
            }
        }
        if (scriptTimeText != null) {
            if (UserManager.isLoggedIn()) {
                // An empty string is set here; refreshScriptInfo, which both callers run right
                // after this method, writes the actual script-time text.
                scriptTimeText.setText("");
            } else {
                scriptTimeText.setText(R.string.login_to_use_script);
            }
        }
        if (passwordItem != null) {
            if (UserManager.isLoggedIn()) {
                passwordItem.setVisibility(View.VISIBLE);
                // The divider follows the password row, so both are hidden together when the user
                // is logged out.
                normalDivider.setVisibility(View.VISIBLE);
            } else {
                passwordItem.setVisibility(View.GONE);
                normalDivider.setVisibility(View.GONE);
            }
        }
        if (logoutText != null) {
            if (UserManager.isLoggedIn()) {
                logoutText.setVisibility(View.VISIBLE);
            } else {
                logoutText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * normalDivider is looked up first because refreshUserInfo toggles it together with the
     * password row. Each add method binds a row that already exists in the layout, found by its
     * id, so this call order sets the order of settingItems, not the order on screen.
     */
    private void initSettingItems() {
        normalDivider = findViewById(R.id.setting_normal_divider);
        addStopByVolumeKeyItem();
        addShowFloatViewItem();
        addMakeMoneyItem();
        addScriptModeItem();
        addScriptFontItem();
        addScriptLogItem();
        addPasswordItem();
        addUpdateItem();
        addFeedbackItem();
    }

    private void addMakeMoneyItem() {

        // No right-click listener is passed, so bindView shows the arrow without a handler on it;
        // instead the whole row gets this activity as its click listener.
        SettingItem makeMoneyItem = new SettingItem(R.id.setting_make_money, R.drawable.setting_maek_money, getString(R.string.task_title), getString(R.string.task_setting_sub_title), null, R.drawable.script_icon_right_arrow, null);

        View view = makeMoneyItem.bindView();
        // When the task entrance is off, the row is hidden, gets no click listener and is left out
        // of settingItems.
        if(!ScriptConfig.getInstance().isTaskEntranceShow()) {
            Logger.log("SettingActivity", "不显示赚钱入口");
            view.setVisibility(View.GONE);
        } else {
            Logger.log("SettingActivity", "显示赚钱入口");
            view.setOnClickListener(this);
            settingItems.add(makeMoneyItem);
        }
    }

    private void addStopByVolumeKeyItem() {
        // Defaults to true when nothing is stored, so this switch starts on until the user turns
        // it off.
        isStopByVolumeKey = PreferenceHelper.getBoolean("IS_STOP_SPIRIT_BY_VOLUME_KEY_OPEN", true);
        Logger.log("SettingActivity", "IsStopScriptOpen is " + isStopByVolumeKey);
        int RId = isStopByVolumeKey ? R.drawable.switch_on : R.drawable.switch_off;
        // The right-click listener does nothing, but it must not be null. bindView attaches the
        // right image's click handler only when a listener is given, and that handler is what
        // calls the item click listener set below.
        SettingItem item = new SettingItem(R.id.setting_float_window, R.drawable.setting_float_window, getString(R.string.setting_stop_script_by_one_key), getString(R.string.setting_stop_script_by_one_key_sub_title), null, RId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // NOTHING TO DO HERE
            }
        });
        item.bindView();
        // Setting this after bindView works because bindView's handler reads itemClickListener
        // when the image is clicked, not when the row is bound.
        item.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // The view is the right switch image passed on by bindView's handler. The flag is
                // flipped, persisted and shown: true becomes false and the icon becomes
                // switch_off.
                if (isStopByVolumeKey) {
                    isStopByVolumeKey = !isStopByVolumeKey;
                    setStopByVolumeKeyState((ImageView) view, isStopByVolumeKey);
                } else {
                    isStopByVolumeKey = !isStopByVolumeKey;
                    setStopByVolumeKeyState((ImageView) view, isStopByVolumeKey);
                }
                // Reports the new state, as switch "1" or "0", under event 1301.
                StatsReporter.getInstance().newEvent()
                        .put("switch", isStopByVolumeKey ? "1" : "0")
                        .report(1301);
            }
        });
        settingItems.add(item);
    }

    private void addShowFloatViewItem() {

        // Defaults to false, so this switch starts off until it is turned on.
        isShowFloatView = PreferenceHelper.getBoolean("IS_HIDE_VIEW_WHEN_RUNNING_AND_SHOW_BY_VOLUME_KEY_SWITCH_OPEN", false);
        Logger.log("SettingActivity", "mIsShowFloatOpen is " + isShowFloatView);
        int RId = isShowFloatView ? R.drawable.switch_on : R.drawable.switch_off;
        SettingItem item = new SettingItem(R.id.setting_hot_key, R.drawable.setting_hot_key, getString(R.string.setting_only_show_float_view), getString(R.string.setting_only_show_float_view_sub_title), null, RId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // NOTHING TO DO HERE
            }
        });
        item.bindView();
        item.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view) {
                if (isShowFloatView) {
                    isShowFloatView = !isShowFloatView;
                    setShowFloatViewState((ImageView) view, isShowFloatView);
                } else {
                    isShowFloatView = !isShowFloatView;
                    setShowFloatViewState((ImageView) view, isShowFloatView);
                }
                // Uses the same event id, 1301, as the volume-key switch, with this switch's new
                // state as the value.
                StatsReporter.getInstance().newEvent()
                        .put("switch", isShowFloatView ? "1" : "0")
                        .report(1301);
            }
        });
        settingItems.add(item);
    }

    /**
     * Current volumes are saved only when the switch turns on, and before the flag is persisted;
     * turning it off leaves any saved volumes as they are.
     */
    private void setStopByVolumeKeyState(ImageView view, boolean isOpen) {

        if (isOpen) {
            VolumeChangeReceiver.saveVolumes(this);
        }
        PreferenceHelper.putBoolean("IS_STOP_SPIRIT_BY_VOLUME_KEY_OPEN", isOpen);
        view.setImageResource(isOpen ? R.drawable.switch_on : R.drawable.switch_off);
    }

    /**
     * Follows the same steps as setStopByVolumeKeyState, but under this switch's own preference
     * key.
     */
    private void setShowFloatViewState(ImageView view, boolean isOpen) {

        if (isOpen) {
            VolumeChangeReceiver.saveVolumes(this);
        }
        PreferenceHelper.putBoolean("IS_HIDE_VIEW_WHEN_RUNNING_AND_SHOW_BY_VOLUME_KEY_SWITCH_OPEN", isOpen);
        view.setImageResource(isOpen ? R.drawable.switch_on : R.drawable.switch_off);
    }

    private void addScriptModeItem() {
        SettingItem scriptCheckItem = new SettingItem(R.id.setting_script_check, R.drawable.setting_script_check, getString(R.string.setting_script_mode), null, null, R.drawable.script_icon_right_arrow, null);
        scriptCheckItem.bindView().setOnClickListener(this);
        settingItems.add(scriptCheckItem);
    }

    private void addScriptFontItem() {
        SettingItem scriptFontItem = new SettingItem(R.id.setting_script_font, R.drawable.setting_script_font, getString(R.string.setting_script_font), null, null, R.drawable.script_icon_right_arrow, null);
        scriptFontItem.bindView().setOnClickListener(this);
        settingItems.add(scriptFontItem);
    }

    private void addScriptLogItem() {
        SettingItem scriptLogItem = new SettingItem(R.id.setting_script_log, R.drawable.setting_script_log, getString(R.string.setting_script_log), null, null, R.drawable.script_icon_right_arrow, null);
        View view = scriptLogItem.bindView();
        view.setOnClickListener(this);
        // The log row always gets the click listener, but it is visible only while the script log
        // option is open; unlike the make-money row, it is always added to settingItems.
        if (ScriptConfig.getInstance().isScriptLogOpen()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        settingItems.add(scriptLogItem);
    }

    private void addPasswordItem() {
        SettingItem passwordItem = new SettingItem(R.id.setting_password, R.drawable.setting_password, getString(R.string.setting_change_password), null, null, R.drawable.script_icon_right_arrow, null);
        // The local variable shadows the field of the same name, so this. is needed to keep the
        // bound view where refreshUserInfo can hide it.
        this.passwordItem = passwordItem.bindView();
        this.passwordItem.setOnClickListener(this);
        settingItems.add(passwordItem);
    }

    private void addUpdateItem() {
        // A right icon of 0 makes bindView hide the right image. The desc line shows
        // setting_update_desc formatted with the current version code.
        SettingItem updateItem = new SettingItem(R.id.setting_update, R.drawable.setting_update, getString(R.string.setting_update), null, getString(R.string.setting_update_desc, AppUtils.getVersionCode(this)), 0, null);
        this.updateItem = updateItem.bindView();
        this.updateItem.setOnClickListener(this);
        // Sets the red dot's starting state from any pending update; onUpdateChecked sets it again
        // after each successful check.
        updateRedDot(CheckUpdateManager.hasPendingUpdate());
        settingItems.add(updateItem);
    }

    private void addFeedbackItem() {
        SettingItem feedItem = new SettingItem(R.id.setting_feedback, R.drawable.setting_feedback, getString(R.string.setting_feedback), null, null, R.drawable.script_icon_right_arrow, null);
        feedItem.bindView().setOnClickListener(this);
        settingItems.add(feedItem);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img) {// 点击标题栏返回按钮
            finish();
        } else if (id == R.id.setting_script_check) {
            StatsReporter.getInstance().report(1303);
            Router.build("script_mode_setting").navigate(this);
        } else if (id == R.id.setting_script_font) {
            StatsReporter.getInstance().report(1314);
            ViewJumpManager.startScriptFont();
        } else if (id == R.id.setting_script_log) {
            StatsReporter.getInstance().report(1316);
            ViewJumpManager.startScriptLog();
        } else if (id == R.id.setting_password) {
            ViewJumpManager.startModifyPassword(this);
        } else if (id == R.id.setting_update) {
            StatsReporter.getInstance().report(1318);
            checkUpdate();
        } else if (id == R.id.setting_feedback) {
            ViewJumpManager.startFeedback();
        } else if (id == R.id.setting_logout) {
            showLogoutDialog();
        } else if (id == R.id.setting_charge || id == R.id.setting_charge_parent) {
            // 充值
            StatsReporter.getInstance().report(1300);
            ViewJumpManager.buyScript(this, false);
        } else if (id == R.id.setting_head_img || id == R.id.setting_account || id == R.id.setting_script_time || id == R.id.setting_account_background) {
            if (!UserManager.isLoggedIn()) {
                login();
            }
        } else if(id == R.id.setting_make_money){
            ViewJumpManager.startTaskGameTrial();
        }
    }

    @Override
    public void onUserStateChanged(int state) {
        // The state value is ignored; both refreshes read the current state from UserManager and
        // ScriptInfoRepository.
        refreshUserInfo();
        refreshScriptInfo();
    }

    public void login() {
        // The callback only logs the error code, and the screen is not refreshed here; refreshing
        // is left to onUserStateChanged.
        LoginManager.getInstance().loginWithCallback(this, new LoginCallback() {
            @Override
            public void onLoginResult(int errCode) {
                Logger.log("SettingActivity", "errCode = " + errCode);
            }
        });
    }

    private void checkUpdate() {
        // The loading dialog is shown before the request. If checkUpdate returns false, no request
        // was started, so the dialog is dismissed at once and a no-network toast is shown.
        showLoadingDialog();
        if (!CheckUpdateManager.checkUpdate(new CheckUpdateManager.UpdateCheckCallback() {
            @Override
            public void onUpdateChecked(boolean success, NetworkResponse response) {
                dismissLoadingDialog();
                // The outer class must be named because the anonymous callback has its own
                // onUpdateChecked, which would otherwise call itself.
                SettingActivity.this.onUpdateChecked(success, response);
            }
        })) {
            dismissLoadingDialog();
            ToastUtil.show(R.string.common_no_net);
        }

    }

    private void onUpdateChecked(boolean success, NetworkResponse response) {
        if (success) {
            // Assumes a successful response always carries an UpdateResponse body.
            UpdateProto.UpdateResponse resp = (UpdateProto.UpdateResponse) response.data;
            int resultCode = resp.getUpdateControl().getValue();
            // A result of 0 shows the newest-version toast, and 101, 102 or 103 opens the update
            // dialog with the whole response. Any other value shows nothing, but the red dot is
            // still refreshed below.
            switch (resultCode) {
                case 0:
                    ToastUtil.show(getString(R.string.is_newest_version));
                    break;
                case 101:
                case 102:
                case 103:
                    CheckUpdateManager.showUpdateDialog(this, resp);
                    break;
                default:
                    break;
            }
            updateRedDot(CheckUpdateManager.hasPendingUpdate());
        } else {
            ToastUtil.show(R.string.common_no_net);
        }
    }

    /**
     * Needs updateItem to be bound already. addUpdateItem calls it right after setting the field,
     * and onUpdateChecked calls it after each successful check.
     */
    private void updateRedDot(boolean show) {
        if (show) {
            updateItem.findViewById(R.id.common_item_red_dot).setVisibility(View.VISIBLE);
        } else {
            updateItem.findViewById(R.id.common_item_red_dot).setVisibility(View.GONE);
        }
    }

    /**
     * Only the positive button clears the login state and kills the script processes; the negative
     * button just dismisses the dialog.
     */
    private void showLogoutDialog() {
        DialogBuilder builder = new DialogBuilder();
        builder.setContent(getString(R.string.logout_tips));
        builder.setNegativeText(getString(R.string.common_cancel));
        builder.setPositiveText(getString(R.string.common_confirm));
        builder.setCallback(new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog, Context context) {
                dialog.dismiss();
                // 注销用户登录
                UserManager.clearLoginState();
                ScriptRuntimeManager.killScriptProcesses();
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {
                dialog.dismiss();
            }
        });
        DialogUtils.showDialog(this, builder);
    }

    /**
     * ThreadMode.MAIN delivers each NetTimeSync post on the main thread, which refreshScriptInfo
     * needs because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeTick(NetTimeSync timeSync) {
        refreshScriptInfo();
    }

    private void refreshScriptInfo() {
        // When hasDuration is true, the charge area is hidden and a fixed label is written; for a
        // logged-in user whose script is not enabled, that label stays, because the inner branch
        // is skipped.
        if (ScriptInfoRepository.getInstance().hasDuration()) {
            chargeParent.setVisibility(View.GONE);
            scriptTimeText.setText("免费脚本");
        } else {
            chargeParent.setVisibility(View.VISIBLE);
        }
        if (UserManager.isLoggedIn()) {
            // For an enabled script: permanent and not unlimited shows the remaining minutes,
            // permanent and unlimited shows a fixed label, and not permanent clears the text.
            if (ScriptInfoRepository.getInstance().isEnabled()) {
                if (ScriptInfoRepository.getInstance().isPermanent()) {
                    if (!ScriptInfoRepository.getInstance().isUnlimited()) {
                        showRemainTime("剩余：", ScriptInfoRepository.getInstance().getRemainingMinutes());
                    } else {
                        scriptTimeText.setText("永久");
                    }
                } else {
                    scriptTimeText.setText("");
                }
            } else {
                // For a script that is not enabled and has no duration, the permanent cases match
                // the enabled branch. Otherwise, timed access shows the remaining trial minutes
                // with its own prefix, and the lack of it shows a no-trial label.
                if (!ScriptInfoRepository.getInstance().hasDuration()) {
                    if (ScriptInfoRepository.getInstance().isPermanent()) {
                        if (!ScriptInfoRepository.getInstance().isUnlimited()) {
                            showRemainTime("剩余：", ScriptInfoRepository.getInstance().getRemainingMinutes());
                        } else {
                            scriptTimeText.setText("永久");
                        }
                    } else {
                        if (ScriptInfoRepository.getInstance().hasTimedAccess()) {
                            showRemainTime("剩余试用：", ScriptInfoRepository.getInstance().getRemainingMinutes());
                        } else {
                            scriptTimeText.setText("该脚本不提供试用");
                        }
                    }
                }
            }
        } else {
            // When logged out, this overrides any label set above.
            scriptTimeText.setText(R.string.login_to_use_script);
        }
    }

    /**
     * Builds the prefix followed by DurationFormatter's text for the minute count, and sets it on
     * scriptTimeText coloured with common_red through ColorTextBuilder.
     */
    private void showRemainTime(String baseStr, long minutes) {
        ColorTextBuilder remainBuilder = new ColorTextBuilder();
        remainBuilder.append(baseStr);
        remainBuilder.append(DurationFormatter.formatDuration(minutes));
        remainBuilder.setColor(getResources().getColor(R.color.common_red));
        scriptTimeText.setText(remainBuilder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations from onCreate, so neither EventBus nor LoginManager keeps
        // calling back into this activity.
        EventBus.getDefault().unregister(this);
        LoginManager.getInstance().removeListener(this);
    }

    /**
     * An inner, non-static class, so bindView can use the activity's findViewById. It fills a row
     * view that already exists in the layout under itemId rather than inflating a new one.
     */
    public class SettingItem {
        int itemId;
        int iconRes;
        String title;
        String subTitle;
        String desc;
        int rightIconRes;
        private View.OnClickListener rightClickListener; // 针对特定设置项的定制事件
        private ItemClickListener itemClickListener;  // 右侧图标点击后的回调
        private ImageView rightImage;

        public SettingItem(int itemId, int iconRes, String title, String subTitle, String desc, int rightIconRes,
                           View.OnClickListener rightClickListener) {
            this.itemId = itemId;
            this.iconRes = iconRes;
            this.title = title;
            this.subTitle = subTitle;
            this.desc = desc;
            this.rightIconRes = rightIconRes;
            this.rightClickListener = rightClickListener;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Returns null when the layout has no view with itemId; otherwise it fills the icon, the
         * text lines and the right image, and returns the row view.
         */
        public View bindView() {
            View itemView = findViewById(itemId);
            if (itemView != null) {
                ImageView icon = (ImageView) itemView.findViewById(R.id.common_item_icon);
                if (icon != null) {
                    icon.setImageResource(iconRes);
                }
                TextView title = (TextView) itemView.findViewById(R.id.common_item_title);
                if (title != null) {
                    // Null or empty text hides its TextView, so passing null for subTitle or desc
                    // collapses that line.
                    if (!TextUtils.isEmpty(this.title)) {
                        title.setText(this.title);
                    } else {
                        title.setVisibility(View.GONE);
                    }
                }
                TextView subTitle = (TextView) itemView.findViewById(R.id.common_item_sub_title);
                if (subTitle != null) {
                    if (!TextUtils.isEmpty(this.subTitle)) {
                        subTitle.setText(this.subTitle);
                    } else {
                        subTitle.setVisibility(View.GONE);
                    }
                }
                TextView desc = (TextView) itemView.findViewById(R.id.common_item_desc);
                if (desc != null) {
                    if (!TextUtils.isEmpty(this.desc)) {
                        desc.setText(this.desc);
                    } else {
                        desc.setVisibility(View.GONE);
                    }
                }
                rightImage = (ImageView) itemView.findViewById(R.id.common_item_right_img);
                if (rightImage != null) {
                    // A right icon of 0 or less hides the image. A positive id shows it, and the
                    // image gets a click handler only when rightClickListener is set; that handler
                    // runs rightClickListener first and then the item listener.
                    if (rightIconRes > 0) {
                        rightImage.setImageResource(rightIconRes);
                        if (rightClickListener != null) {
                            rightImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rightClickListener.onClick(v);
                                    if (itemClickListener != null) {
                                        itemClickListener.onItemClick(v);
                                    }
                                }
                            });
                        }
                    } else {
                        rightImage.setVisibility(View.GONE);
                    }
                }
                return itemView;
            }
            return null;
        }
    }

    /**
     * Receives the clicked right image view, which the toggle rows cast to ImageView to swap the
     * switch icon.
     */
    public interface ItemClickListener {
        void onItemClick(View view);
    }

}
