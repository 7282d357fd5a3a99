/*
 * Shows the script-runtime settings screen as a RecyclerView whose rows createItems rebuilds from
 * the runtime mode, the root state and a few permission flags. Rebuilds come from adapter binding,
 * ScriptModeChangeEvent posts, NorootActiveStateCenter state callbacks, the resume after a
 * float-permission check, and a root tap probe. On each resume with root present, a background
 * thread injects a tap at a fixed screen point. When dispatchTouchEvent sees that exact point it
 * sets usbClickEnabled, which changes the USB row's hint. The EventBus and state-center
 * registrations made in onCreate are undone in onDestroy.
 */
package com.veltevio.script.setting.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.listlib.recycler.adapter.base.ItemBinder;
import com.listlib.recycler.adapter.base.OnItemBindListener;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.basic_lib.devicecheck.DrawableTinter;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.spirit.module.AppInitializer;
import com.veltevio.config.ServerUrls;
import com.veltevio.core.app.AppContext;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.router.Router;
import com.veltevio.script.R;
import com.veltevio.script.model.ScriptDebugLogUploader;
import com.veltevio.script.model.event.ScriptModeChangeEvent;
import com.veltevio.script.noroot.NorootActiveStateCenter;
import com.veltevio.script.setting.permission.FloatPermissionHelper;
import com.veltevio.script.setting.permission.adapter.SettingItemAdapter;
import com.veltevio.script.setting.permission.item.BasicModeItem;
import com.veltevio.script.setting.permission.item.CommonSettingItem;
import com.veltevio.script.setting.permission.item.ExtraItem;
import com.veltevio.script.setting.permission.item.RuntimeItem;
import com.veltevio.script.setting.permission.item.ShellServerItem;
import com.veltevio.script.setting.permission.item.StatusItem;
import com.protocol.base.Common.PlatformId;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.rom.OnePlusUtils;
import com.xxlib.utils.rom.VivoUtils;
import com.xxlib.utils.rom.XiaomiUtils;
import com.xxlib.utils.root.RootManager;
import com.fenbevik.support.ScriptEngineUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements StateListener so that root state pushed by NorootActiveStateCenter rebuilds the list
 * with the pushed flags instead of values read from RootManager.
 */
public class ScriptModeSettingActivity extends Activity implements NorootActiveStateCenter.StateListener {
    private ImageView buttonClose;
    private RecyclerView recyclerView;
    private TextView detailText;

    private SettingItemAdapter settingAdapter;

    /**
     * The probe thread reads this flag, and dispatchTouchEvent sets it on the main thread. Nothing
     * clears it, so once a tap has arrived it stays true: later probes return at once, and the USB
     * hint keeps its enabled text.
     */
    private volatile boolean usbClickEnabled;
    private volatile boolean rootChecking;

    /**
     * The float-check dialog callback sets floatCheckPending, and the next onResume consumes it.
     * That resume also sets floatChecked, which only decides whether floatCheckItem shows a hint
     * at all; before the first completed check the hint is empty.
     */
    private boolean floatCheckPending = false;
    private boolean floatChecked = false;

    // Point at which a tap is injected through root; receiving it proves injected clicks work.
    private static final int SECRET_TOUCH_X = ScreenUtils.getScreenWidth() - 1;
    /**
     * The point is one pixel in from the right edge and 200 px above the bottom, fixed once when
     * the class loads. For example, a 1080x1920 screen gives (1079, 1720).
     */
    private static final int SECRET_TOUCH_Y = ScreenUtils.getScreenHeight() - 200;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.script_mode_setting_activity);
        // Both registrations must be paired with the removals in onDestroy; otherwise EventBus and
        // the state center keep pointing at a finished activity.
        EventBus.getDefault().register(this);
        NorootActiveStateCenter.getInstance().addListener(this);

        buttonClose = (ImageView) findViewById(R.id.button_close);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        detailText = (TextView) findViewById(R.id.text_environment_detail);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Drawable src = buttonClose.getDrawable();
        Drawable dst = DrawableTinter.tint(src, getResources().getColor(R.color.close_button));
        buttonClose.setImageDrawable(dst);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        settingAdapter = new SettingItemAdapter();
        settingAdapter.setLoadMoreEnable(false);
        settingAdapter.setRefreshEnable(false);
        // Supplies the list through buildItems, with live root state, whenever the adapter asks
        // for a bind; index and total are ignored.
        settingAdapter.setOnItemBindListener(new OnItemBindListener() {
            @Override
            public void onItemBind(int index, int total, ItemBinder binder) {
                binder.setItems(buildItems());
            }
        });
        recyclerView.setAdapter(settingAdapter);

        String platfromName;
        // Picks a display name for the version line from the platform id. Any platform not listed
        // gets the name in the last branch.
        if (AppContext.getInstance().getPlatform() == PlatformId.PI_Coolplay) {
            platfromName = "叉叉酷玩";
        } else if (AppContext.getInstance().getPlatform() == PlatformId.PI_XXGameAssistant) {
            platfromName = "叉叉助手";
        } else if (AppContext.getInstance().getPlatform() == PlatformId.PI_XX_SPIRIT) {
            platfromName = "小精灵";
        } else if (AppContext.getInstance().getPlatform() == PlatformId.PI_CY) {
            platfromName = "cy";
        } else {
            platfromName = "开发助手";
        }

        // Locale.ENGLISH keeps the formatting the same on every device locale; the line joins the
        // platform name, the app version and the engine version info.
        detailText.setText(String.format(Locale.ENGLISH, "%s版本：%s | 引擎版本：%s", platfromName,
                AppUtils.getVersionName(), ScriptEngineUpdater.getVersionInfo()));

        initDebugLogUpload();
    }

    private void initDebugLogUpload() {
        // The upload entry is made visible and clickable only when AppInitializer.ready is true;
        // otherwise its visibility stays as the layout declares it.
        if (AppInitializer.ready) {
            findViewById(R.id.text_upload_log).setVisibility(View.VISIBLE);
            findViewById(R.id.text_upload_log).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScriptDebugLogUploader.uploadDebugLog(ScriptModeSettingActivity.this, true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NorootActiveStateCenter.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumed on the first resume after a check starts, so the result is handled only once
        // per check.
        if (floatCheckPending) {
            floatCheckPending = false;
            floatChecked = true;

            // The check's callback forced floatPermissionGranted to false, so it is true here only
            // if something set it back during the check. In that case no dialog appears and only
            // the list is rebuilt.
            if (!FloatPermissionHelper.floatPermissionGranted) {
                ActionReporter.getInstance().show(100001, true);
                // Passing null to removeCallbacksAndMessages drops all queued callbacks and
                // messages on that handler, not just one token.
                FloatPermissionHelper.getMainHandler().removeCallbacksAndMessages(null);

                FloatViewConfig.DialogConfig dialogConfig = new FloatViewConfig.DialogConfig();
                dialogConfig.modal = true;
                dialogConfig.title = getString(R.string.script_tips);
                dialogConfig.content = getString(R.string.script_check_float_permission_close);
                dialogConfig.positiveText = getString(R.string.script_check_float_permission_ok);
                dialogConfig.negativeText = getString(R.string.script_check_float_permission_cancel);
                // Only the positive button is shown, and it opens the float-permission setting
                // again; the dialog can also be cancelled.
                dialogConfig.hideNegative = true;
                dialogConfig.cancelable = true;
                dialogConfig.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FloatPermissionHelper.openFloatPermission(ScriptModeSettingActivity.this);
                    }
                };

                ActionReporter.getInstance().show(100001, dialogConfig);
            }

            // The list is rebuilt after either outcome so that floatCheckItem picks up
            // floatChecked and the new hint.
            refreshItems();
        }

        boolean isRooted = RootManager.getInstance().isRooted();
        int rootMode = RootManager.getInstance().getRootMode();
        // Every resume with root reported starts a probe thread. checkRootAndTap returns early if
        // a probe is already running or clicks were already proven to work.
        if (isRooted) {
            checkRootAndTap();
        }
    }

    /**
     * Posts the rebuild to the UI thread because the probe thread also calls this; from the main
     * thread, runOnUiThread runs it immediately.
     */
    private void refreshItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingAdapter.setItems(buildItems());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptModeChange(ScriptModeChangeEvent event) {
        refreshItems();
    }

    private List buildItems() {
        boolean isRooted = RootManager.getInstance().isRooted();
        int rootMode = RootManager.getInstance().getRootMode();

        // isRoot is true only when root is present and the root mode is 2. For example, rooted
        // with mode 1 gives isRooted=true and isRoot=false, which in shell server mode adds the
        // USB row.
        boolean isRoot = isRooted && rootMode == 2;

        return createItems(isRooted, isRoot);
    }

    /**
     * Builds a fresh list on every call, so each row's hint reads the flags as they are at that
     * moment. IN_GAME yields only the status row. Any mode other than the three cases yields an
     * empty list.
     */
    private List createItems(boolean isRooted, boolean isRoot) {
        ScriptRuntimeManager.RuntimeMode runtimeMode = ScriptRuntimeManager.getRuntimeMode();

        List objs = new ArrayList();

        switch (runtimeMode) {
            case IN_GAME:
                objs.add(new StatusItem());
                break;

            case HYBRID: //混合模式
                objs.add(new StatusItem());
                objs.add(new ExtraItem());
                objs.add(new BasicModeItem());
                // Since isRoot implies isRooted, the runtime row is left out only when isRoot is
                // true.
                if(!isRoot || !isRooted) objs.add(new RuntimeItem());
                break;

            case SHELL_SERVER: //Shell Server 模式
                objs.add(new StatusItem());

                objs.add(new ShellServerItem());
                objs.add(new BasicModeItem());

                // The three branches differ only in whether a runtime row comes before the extra
                // row. It is left out when isRoot is true, and both branches where isRoot is false
                // produce the same rows.
                if (isRooted) {
                    if (isRoot) {
                        objs.add(new ExtraItem());

                        objs.add(floatPermissionItem());
                        objs.add(floatCheckItem());

                        objs.add(keepAliveItem());
                    } else {
                        objs.add(new RuntimeItem());
                        objs.add(new ExtraItem());

                        objs.add(floatPermissionItem());
                        objs.add(floatCheckItem());

                        objs.add(keepAliveItem());
                    }
                } else {
                    objs.add(new RuntimeItem());
                    objs.add(new ExtraItem());

                    objs.add(floatPermissionItem());
                    objs.add(floatCheckItem());

                    objs.add(keepAliveItem());
                }
                // Example: rooted with mode 1, a platform other than PI_XX_SPIRIT, and a
                // navigation bar gives 12 rows. They are status, shell server, basic mode,
                // runtime, extra, float permission, float check, keep alive, senior, USB, hide
                // keys and show keys.
                if(AppContext.getInstance().getPlatform() != PlatformId.PI_XX_SPIRIT) {
                    objs.add(seniorItem());
                }
                
                if (isRooted && !isRoot) {
                    objs.add(usbItem());
                }
                
                if(ScreenUtils.hasNavigationBar(this)) {
                    objs.add(hideVirtualKeysItem());
                    objs.add(showVirtualKeysItem());
                }

                break;

            default:
                break;
        }

        return objs;
    }

    @Override
    public void onStateChanged(boolean isRooted, boolean isRoot) {
        // Uses the flags pushed by the state center rather than RootManager's, and calls setItems
        // on whichever thread delivers the callback.
        settingAdapter.setItems(createItems(isRooted, isRoot));
    }

    /**
     * Below Lollipop it opens a help page instead of changing anything, and without root it only
     * shows a toast. Otherwise it writes the global policy_control setting through a root shell:
     * immersive.navigation=* hides the navigation bar for all apps, and =null clears that rule.
     * The command result is only logged and the list does not change.
     */
    private void setNavigationKeysVisible(boolean visible) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String docTitle = getString(R.string.setting_how_close_navigation_keys);

            Router.build("web").withString("webview_title", docTitle).withString("webview_url", ServerUrls.helpDocUrl).navigate(AppUtils.getContext());
            return;
        }

        boolean isRooted = RootManager.getInstance().isRooted();
        if(!isRooted) {
            ToastUtil.show(R.string.setting_navigation_keys_set_not_root_not_active_tips);
            return;
        }

        String cmd = null;
        if(visible) {
            cmd = "settings put global policy_control immersive.navigation=null";
        } else {
            cmd = "settings put global policy_control immersive.navigation=*";
        }

        RootManager.getInstance().execute(cmd, null, new RootManager.RootCommandCallback() {
            @Override
            public void onResult(RootManager.RootCommandCallback.RootCommandResult result) {
                Logger.log(TAG, "setSoftNavigationKeys result=" + result.toString());
            }
        });
    }

    private BaseItem showVirtualKeysItem() {
        return new CommonSettingItem().title("显示虚拟操作按键")
                .showArrow(true).onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setNavigationKeysVisible(true);
                    }
                });
    }

    private BaseItem hideVirtualKeysItem() {
        return new CommonSettingItem().title("隐藏虚拟操作按键")
                .description("虚拟键不一定会导致脚本出错，请先咨询脚本开发者。")
                .showArrow(true).onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setNavigationKeysVisible(false);
                    }
                });
    }

    private BaseItem usbItem() {
        // The hint reads usbClickEnabled when the row is built, so it changes only after a
        // rebuild, which dispatchTouchEvent triggers when the probe tap arrives.
        return new CommonSettingItem().title("开启USB点击权限")
                .hint(usbClickEnabled ? "已开启" : "马上开启").showArrow(true)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        XiaomiUtils.openUsbPermissionSetting(AppUtils.getContext());
                    }
                });
    }

    private BaseItem floatCheckItem() {
        String hintText = "";

        if (floatChecked) {
            if (FloatPermissionHelper.floatPermissionGranted) {
                hintText = "已开启";
            } else {
                hintText = "未开启";
            }
        }

        return new CommonSettingItem().title("悬浮窗权限检测")
                .hint(hintText)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The runnable marks a check as pending and resets the granted flag. The
                        // next onResume then judges the result by whether the flag was set back in
                        // between.
                        FloatPermissionHelper.showFloatPermissionDialog(ScriptModeSettingActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                floatCheckPending = true;
                                FloatPermissionHelper.floatPermissionGranted = false;
                            }
                        });
                    }
                }).showArrow(true);
    }

    private BaseItem seniorItem() {
        return new CommonSettingItem().title("高级脚本环境检测")
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSeniorPlugin();
                    }
                }).showArrow(true);
    }

    //打开高级脚本插件
    private void openSeniorPlugin() {
        Router.build("senior_plugin_setting").navigate(this);
    }

    private BaseItem floatPermissionItem() {
        return new CommonSettingItem().title("开启悬浮窗权限")
                .description("极客模式下，运行脚本需开启悬浮窗权限")
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FloatPermissionHelper.openFloatPermission(ScriptModeSettingActivity.this);
                    }
                }).showArrow(true);
    }

    private BaseItem keepAliveItem() {
        return new CommonSettingItem().title("叉叉脚本保持持续运行").hint("查看方法").showArrow(true)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows a guide dialog when any of the three ROM helpers reports a need,
                        // choosing the message and the action in the same order. The action branch
                        // takes the last helper without checking it again. Every other device
                        // opens the general notice page in a web view.
                        if (XiaomiUtils.isXiaomi() || VivoUtils.needBatteryGuide() || OnePlusUtils.needBgOptimizeGuide()) {
                            String message = "";

                            if (XiaomiUtils.isXiaomi()) {
                                message = getString(R.string.script_open_float_set_xiaomi_hidden);
                            } else if (VivoUtils.needBatteryGuide()) {
                                message = getString(R.string.script_open_float_set_vivo_battery);
                            } else if (OnePlusUtils.needBgOptimizeGuide()) {
                                message = getString(R.string.script_setting_script_open_oneplus_bg_optimize);
                            }

                            FloatViewConfig.DialogConfig dialogConfig = new FloatViewConfig.DialogConfig.Builder()
                                    .cancelable(true).modal(true).title(getString(R.string.script_tips))
                                    .content(message)
                                    .positiveText(getString(R.string.xx_vivo_guide_ok_str))
                                    .negativeText(getString(R.string.script_cancel))
                                    .positiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (XiaomiUtils.isXiaomi()) {
                                                XiaomiUtils.openHiddenSetting(AppUtils.getContext(), ServerUrls.sdkDocUrl);
                                            } else if (VivoUtils.needBatteryGuide()) {
                                                VivoUtils.openBatterySetting();
                                            } else {
                                                OnePlusUtils.openBgOptimizeSetting(AppUtils.getContext());
                                            }
                                        }
                                    })
                                    .showNegativeButton(false)
                                    .build();
                            ActionReporter.getInstance().show(100001, dialogConfig);
                        } else {
                            Router.build("web")
                                    .withString("webview_title", "")
                                    .withString("webview_url", ServerUrls.noticeDocUrl)
                                    .navigate(AppUtils.getContext());
                        }
                    }
                });
    }

    // Injects a tap at the probe point through root; dispatchTouchEvent marks USB clicks as enabled when it arrives.
    private void checkRootAndTap() {
        // Runs off the main thread because of the one-second sleeps and the root shell calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keeps repeated resumes from starting overlapping probes: the check and the busy
                // flag are taken together, and every exit below clears the flag.
                synchronized (ScriptModeSettingActivity.this) {
                    if (rootChecking || usbClickEnabled) {
                        return;
                    }
                    rootChecking = true;
                }
                try {
                    boolean isRooted = RootManager.getInstance().isRooted();
                    if (!isRooted) {
                        refreshItems();
                        return;
                    }

                    // Root mode 2 skips the tap and only rebuilds the list.
                    int rootMode = RootManager.getInstance().getRootMode();
                    if (rootMode == 2) {
                        refreshItems();
                        return;
                    }

                    // The first sleep comes before the top-activity check. The tap is sent only
                    // when this activity is the one ActionReporter holds, so that this activity's
                    // dispatchTouchEvent can receive it.
                    Thread.sleep(1000);

                    Activity topActivity = ActionReporter.getInstance().getActivityRef().get();
                    if (ScriptModeSettingActivity.this.equals(topActivity)) {
                        RootManager.getInstance().tap(SECRET_TOUCH_X, SECRET_TOUCH_Y);
                        // The second sleep lets the tap be delivered before this rebuild; if it
                        // arrived, dispatchTouchEvent has already queued a rebuild of its own.
                        Thread.sleep(1000);
                        refreshItems();
                    } else {
                        Logger.log(TAG, "not in ScriptSetting2View activity");
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, is printed, and the finally
                    // block still clears the busy flag.
                    e.printStackTrace();
                } finally {
                    rootChecking = false;
                }
            }
        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates are floats compared exactly with the int constants; for example, 1079.0
        // equals 1079 on a 1080-wide screen. Every event is still passed on to super.
        if (event.getRawX() == SECRET_TOUCH_X && event.getRawY() == SECRET_TOUCH_Y) {
            usbClickEnabled = true;
            refreshItems();
        }

        Logger.log(TAG, "event action: " + event.getAction() + ", x:" + event.getRawX() + ", y:" + event.getRawY());
        return super.dispatchTouchEvent(event);
    }

    private static final String TAG = "ScriptModeSettingActivity";
}
