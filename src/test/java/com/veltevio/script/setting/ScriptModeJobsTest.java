/*
 * Drives the script-mode screens with Robolectric. It sets ScriptRuntimeManager's runtime mode and
 * starts a screen, then waits for its RecyclerView rows to load and clicks rows and float dialogs
 * the way a user would. It checks the resulting Intents, toasts, modes and dialogs. Every Activity
 * is started through start(), which records its controller so close() can destroy it after each
 * test. row() scrolls the list item by item because only bound views can be found by their text.
 */
package com.veltevio.script.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.veltevio.config.ServerUrls;
import com.veltevio.config.UserDataPaths;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.script.dialog.SwitchScriptModeView;
import com.veltevio.script.noroot.NorootActiveReceiver;
import com.veltevio.script.noroot.NorootActiveStateCenter;
import com.veltevio.script.setting.permission.item.RuntimeItem;
import com.veltevio.script.setting.view.RootDeviceMethodListActivity;
import com.veltevio.script.setting.view.ScriptModeSettingActivity;
import com.veltevio.script.setting.view.SeniorPluginSettingActivity;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.AppInitializer;
import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;
import com.veltevio.spirit.module.float_view.dialog.CommonDialogView;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.setting.view.activity.RootToolListActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.veltevio.spirit.testing.TestSupport.click;
import static com.veltevio.spirit.testing.TestSupport.find;
import static com.veltevio.spirit.testing.TestSupport.floatView;
import static com.veltevio.spirit.testing.TestSupport.nextStarted;
import static com.veltevio.spirit.testing.TestSupport.text;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The script mode jobs (no root on this machine), against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptModeJobsTest {

    /**
     * Filled only by start(); close() walks it so that no Activity created by a test stays alive
     * into the next test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @After
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    @Test
    public void noRootGivesTheActivationRowsAndTheDebugLogIsUploaded() throws Exception {
        // Set before the screen starts, together with the log file written below, so the upload
        // step has a log to send.
        AppInitializer.ready = true;
        // The log path is the userLogFile pattern formatted with the current script id;
        // Locale.ENGLISH keeps the formatted id in ASCII digits whatever the default locale is.
        String path = String.format(Locale.ENGLISH, UserDataPaths.userLogFile, ScriptConfig.getInstance().getScriptId());
        new File(path).getParentFile().mkdirs();
        FileUtils.writeFile("脚本停止".getBytes("UTF-8"), path);
        // The mode is set before the screen is created because the rows asserted below depend on
        // it: in SHELL_SERVER the list grows past one row, while in IN_GAME it holds a single row.
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        ScriptModeSettingActivity screen = start(ScriptModeSettingActivity.class);
        BaseItemAdapter rows = rows(screen);
        // Rows arrive asynchronously, so the test waits for more than the single row that is there
        // at first before it looks at them.
        waitFor(() -> rows.getItemCount() > 1);

        assertNotNull(find(screen.getWindow().getDecorView(), "极客模式"));
        assertNotNull(find(screen.getWindow().getDecorView(), "未授权"));
        boolean runtimeRow = false;
        for (int i = 0; i < rows.getItemCount(); i++) {
            runtimeRow |= rows.getItem(i) instanceof RuntimeItem;
        }
        assertTrue(runtimeRow);
        // In SHELL_SERVER mode on a machine without root, the USB permission row must not be
        // offered at all.
        assertNull(row(screen, "开启USB点击权限"));

        click(row(screen, "开启悬浮窗权限"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());

        click(screen.findViewById(R.id.text_upload_log));
        // String.valueOf turns a missing toast into "null" rather than throwing, so the condition
        // keeps polling until the success toast appears.
        waitFor(() -> screen.getString(R.string.feedback_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The float check and its tip show one button only.
        click(row(screen, "悬浮窗权限检测"));
        View check = floatView(CommonDialogView.class);
        assertEquals(View.GONE, check.findViewById(R.id.common_dialog_btn_neg).getVisibility());
        click(check.findViewById(R.id.common_dialog_btn_pos));
        // Advances the main looper one simulated second so that the delayed follow-up tip can
        // appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tip = floatView(CommonDialogView.class);
        assertNotNull(find(tip, screen.getString(R.string.script_check_float_permission_open)));
        assertEquals(View.GONE, tip.findViewById(R.id.common_dialog_btn_neg).getVisibility());
    }

    @Test
    public void modeSwitchFloatChangesTheMode() throws Exception {
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.IN_GAME);
        ScriptModeSettingActivity screen = start(ScriptModeSettingActivity.class);
        BaseItemAdapter rows = rows(screen);
        // In IN_GAME mode the list holds exactly one row, and layout_mode must be inflated before
        // it can be clicked.
        waitFor(() -> rows.getItemCount() == 1 && screen.findViewById(R.id.layout_mode) != null);

        click(screen.findViewById(R.id.layout_mode));
        SwitchScriptModeView dialog = (SwitchScriptModeView) floatView(SwitchScriptModeView.class);
        RecyclerView modes = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        waitFor(() -> modes.getChildCount() == 2);
        // The second of the two mode items; the assertion below shows that it selects
        // SHELL_SERVER.
        click(modes.getChildAt(1));

        assertEquals(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER, ScriptRuntimeManager.getRuntimeMode());
        waitFor(() -> rows.getItemCount() > 1);
        // Gives the switch dialog 500 ms of simulated time to close, after which it must no longer
        // be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(floatView(SwitchScriptModeView.class));
        // Geek mode without the overlay permission asks for it.
        assertNotNull(find(floatView(com.veltevio.spirit.module.script.view.activity.FloatPermissionHintDialog.class),
                "一定要开启悬浮窗才能使用脚本"));
    }

    @Test
    public void activationBroadcastRefreshesTheScreen() throws Exception {
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.IN_GAME);
        ScriptModeSettingActivity screen = start(ScriptModeSettingActivity.class);
        BaseItemAdapter rows = rows(screen);
        waitFor(() -> rows.getItemCount() == 1);
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        final List<Boolean> results = new ArrayList<>();
        // Records only the success flag of each activation result, so results.size() counts how
        // many times listeners were notified.
        NorootActiveStateCenter.StateListener listener = (success, root) -> results.add(success);
        NorootActiveStateCenter.getInstance().addListener(listener);
        Context app = RuntimeEnvironment.getApplication();
        new NorootActiveReceiver().register(app);

        // The action name carries the package name, so only the receiver registered for this app
        // matches it; the test expects this broadcast to refresh the rows.
        app.sendBroadcast(new Intent("ACTION_START_SHELL_SHELL_SUCC_" + app.getPackageName()).putExtra("MODE_NAME", "root"));
        waitFor(() -> rows.getItemCount() > 1);
        NorootActiveStateCenter.getInstance().removeListener(listener);
        assertEquals(1, results.size());
        // Exactly one notification, reporting no success, even though the broadcast names the root
        // mode.
        assertFalse(results.get(0));
    }

    @Test
    public void seniorPluginAuthorizationWithoutRootFailsAndRootMethodsLeadToTutorialAndTools() throws Exception {
        SeniorPluginSettingActivity screen = start(SeniorPluginSettingActivity.class);
        assertEquals("未部署", text(screen, R.id.text_state));
        // White text on the screen's blue state background; the assertion fixes that colour.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.text_state)).getCurrentTextColor()); // on the blue pill

        click(find(screen.getWindow().getDecorView(), "设备已root？点击申请授权"));
        View dialog = floatView(com.veltevio.spirit.module.float_view.dialog.CommonDialogView.class);
        click(dialog.findViewById(R.id.common_dialog_btn_pos));
        // With no root the authorization attempt ends with the failure state text, which is polled
        // for because the attempt runs asynchronously.
        waitFor(() -> "部署失败".equals(text(screen, R.id.text_state)));
        // The attempt is remembered in preferences as authorized by the user even though it
        // failed.
        assertTrue(PreferenceHelper.getBoolean("SPKEY_HAS_USER_AUTHORIZE_INJECT", false));

        RootDeviceMethodListActivity methods = start(RootDeviceMethodListActivity.class);
        RecyclerView list = (RecyclerView) methods.findViewById(R.id.recycler_view);
        // The method list must show exactly two items: the first opens the Android FAQ page in the
        // web view, the second opens the root tool list.
        waitFor(() -> list.getChildCount() == 2);
        click(list.getChildAt(0));
        Intent web = nextStarted();
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ServerUrls.androidFaqUrl, web.getStringExtra("webview_url"));
        click(list.getChildAt(1));
        assertEquals(RootToolListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() takes the Activity through create, start, resume and visible, so its views are
        // laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private static BaseItemAdapter rows(Activity screen) {
        return (BaseItemAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The row showing this text, scrolled into view; null when no row shows it. */
    private static View row(Activity screen, String text) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling the main looper lets RecyclerView bind the item at
            // position i, since find only sees views that are attached.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(list, text);
            if (found != null) {
                return found;
            }
        }
        // Reached when no position, once scrolled into view, contains the text.
        return null;
    }
}
