/*
 * Dimmed, full-width floating dialog that lists script runtime modes and lets the user pick one.
 * The adapter's bind listener builds the list for the running Android version and resizes the
 * rounded card to fit; rows (ModeItemViewHolder) change the mode when tapped. While the dialog is
 * shown it is registered on EventBus. A ScriptModeChangeEvent reloads the list, closes the dialog
 * after 400 ms and, on a switch into SHELL_SERVER without overlay permission, opens a permission
 * prompt. Back, taps outside the card and the delayed close all go through ActionReporter.goBack.
 */
package com.veltevio.script.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.listlib.recycler.adapter.base.ItemBinder;
import com.listlib.recycler.adapter.base.OnItemBindListener;
import com.veltevio.base.view.RoundedFrameLayout;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.permission.floating.check.FloatPermissionChecker;
import com.veltevio.script.R;
import com.veltevio.script.decoration.DividerDecoration;
import com.veltevio.script.model.adapter.ScriptModeAdapter;
import com.veltevio.script.model.event.ScriptModeChangeEvent;
import com.veltevio.script.model.item.ModeItem;
import com.veltevio.script.setting.permission.FloatPermissionHelper;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwitchScriptModeView extends BaseFloatView {

    private RecyclerView recyclerView;

    private ScriptModeAdapter modeAdapter;

    private RoundedFrameLayout rootLayout;

    /**
     * Mode seen at the last check. It starts as the mode when the view was built and is compared
     * with the new mode to detect an actual switch.
     */
    private ScriptRuntimeManager.RuntimeMode lastMode;

    public SwitchScriptModeView(Context context) {
        super(context);
        setContentView(R.layout.script_dialog_switch_script_mode);
        initView();
    }

    /**
     * Full-area container around the card; tapping it counts as an outside click.
     */
    private View subRoot;

    private void initView() {
        subRoot = findViewById(R.id.sub_root);
        rootLayout = findViewById(R.id.rounded_linear_layout);
        recyclerView = findViewById(R.id.recycler_view);
        lastMode = ScriptRuntimeManager.getRuntimeMode();


        // 9 dp rounded corners on the card.
        rootLayout.setCornerRadius(ScreenUtils.dipToPx(getContext(), 9.0F));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        modeAdapter = new ScriptModeAdapter();
        // Fixed list: paging and pull-to-refresh are both off.
        modeAdapter.setLoadMoreEnable(false);
        modeAdapter.setRefreshEnable(false);

        // Each time the adapter binds, the list is rebuilt from scratch and the card height is set
        // to match its item count.
        modeAdapter.setOnItemBindListener(new OnItemBindListener() {
            @Override
            public void onItemBind(int groupPosition, int position, ItemBinder itemBinder) {
                List modeList = new ArrayList();
                // Android 5.0 and above gets two modes in a 208 dp card; older versions get
                // IN_GAME, HYBRID and SHELL_SERVER in a 313 dp card. The heights are fixed values
                // matched to these counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    modeList.add(new ModeItem().setMode(ScriptRuntimeManager.RuntimeMode.IN_GAME));
                    modeList.add(new ModeItem().setMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER));
                    rootLayout.getLayoutParams().height = ScreenUtils.dipToPx(getContext(), 208.0F);
                } else {
                    modeList.add(new ModeItem().setMode(ScriptRuntimeManager.RuntimeMode.IN_GAME));
                    modeList.add(new ModeItem().setMode(ScriptRuntimeManager.RuntimeMode.HYBRID));
                    modeList.add(new ModeItem().setMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER));
                    rootLayout.getLayoutParams().height = ScreenUtils.dipToPx(getContext(), 313.0F);
                }
                // Needed because the height was changed directly on the existing layout params
                // object.
                rootLayout.requestLayout();

                itemBinder.setItems(modeList);
            }
        });

        // 2 dp divider drawable between rows.
        recyclerView.addItemDecoration(new DividerDecoration()
                .setDivider(getResources().getDrawable(R.drawable.script_divider_in_switch_script_mode_dialog))
                .setDividerHeight(ScreenUtils.dipToPx(getContext(), 2.0F)));
        recyclerView.setAdapter(modeAdapter);
        subRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOutsideClick();
            }
        });
    }

    /**
     * 当按back键
     */
    @Override
    protected void onBackPressed() {
        // Back navigation is handed to ActionReporter rather than dismissing the view here.
        ActionReporter.getInstance().goBack();
    }

    /**
     * 当点击弹框以外区域
     */
    @Override
    protected void onOutsideClick() {
        // Same as Back; also called after a mode change to close the dialog.
        ActionReporter.getInstance().goBack();
    }

    @Override
    public void onShow() {
        // Registered only while shown so mode changes reach this view; must pair with onDismiss.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDismiss() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        // Full screen width; dimAmount 0.5 with FLAG_DIM_BEHIND darkens the windows behind to
        // half.
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptModeChange(ScriptModeChangeEvent modeChangeEvent) {
        // Refreshes the rows so the checked state follows the new mode.
        modeAdapter.reload();
        // The close and the permission check run 400 ms later on the main thread, posted through
        // the recycler view.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onOutsideClick();
                // Prompts only on an actual switch into SHELL_SERVER while the overlay permission
                // is missing. Reselecting the same mode, or switching to any other mode, skips the
                // prompt.
                if (lastMode != ScriptRuntimeManager.getRuntimeMode() &&
                        ScriptRuntimeManager.getRuntimeMode() == ScriptRuntimeManager.RuntimeMode.SHELL_SERVER
                        && !FloatPermissionChecker.getInstance().hasPermission(AppUtils.getContext())) {
                    // Shows, through ActionReporter under 10007, a dialog asking the user to
                    // enable the overlay permission. Cancel does nothing; the positive button
                    // opens the permission screen.
                    ActionReporter.getInstance().show(10007,
                            new FloatViewConfig.DialogConfig.Builder()
                                    .title("一定要开启悬浮窗才能使用脚本")
                                    .content("尝试在系统设置或安全软件中，开启显示" + AppUtils.getAppName() + "悬浮窗的权限。（针对" + AppUtils.getAppName() + "进行开启哦）")
                                    .positiveText("前往开启")
                                    .negativeText("取消")
                                    .negativeListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .positiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The activity is read from ActionReporter's reference
                                            // and cast when the button is tapped, not when the
                                            // dialog is built.
                                            FloatPermissionHelper.openFloatPermission((Activity) ActionReporter.getInstance().getActivityRef().get());
                                        }
                                    }).build()
                    );
                }
                // Updated after the check so the next event compares against this mode.
                lastMode = ScriptRuntimeManager.getRuntimeMode();
            }
        }, 400L);

    }


}
