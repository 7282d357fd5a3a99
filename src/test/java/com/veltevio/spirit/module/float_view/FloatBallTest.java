/*
 * Robolectric tests for the floating ball shown over a game launched from the game library. They
 * cover dragging and edge snapping with the position kept in preferences, fading when idle, and
 * the start/stop control under the licence check and runtime modes. They also cover volume-key
 * handling, the hide button's prompt and the common dialog opened through ActionReporter. Each
 * test begins from TestSupport.fresh(). tearDown stops the script engine, waits until it reports
 * not running and removes every float view, so no script or window leaks into the next test.
 * launchGame is the shared entry point, and touch sends single MotionEvents straight to a view.
 */
package com.veltevio.spirit.module.float_view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.support.v7.widget.RecyclerView;

import com.fenbevik.engine.IScriptEngineRunner;
import com.fenbevik.engine.ScriptEngineRunnerProxy;
import com.veltevio.base.app.AppRepository;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.FloatViewManager;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.runtime.ServiceMessage;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.float_view.dialog.CommonDialogView;
import com.veltevio.spirit.module.float_view.dialog.SmallPointView;
import com.veltevio.spirit.module.game.view.VirtualEnvironmentHintDialog;
import com.veltevio.spirit.module.game.view.activity.GameLibraryActivity;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.testing.TestSupport;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxtengine.virtual.bootstrap.VirtualBootstrap;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.veltevio.spirit.testing.TestSupport.floatView;
import static com.veltevio.spirit.testing.TestSupport.install;
import static com.veltevio.spirit.testing.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating ball over a launched game, its items and the common dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /**
     * Its waitFor is used wherever a result comes from work that the click or call does not finish
     * before returning.
     */
    private final TestSupport.Services services = new TestSupport.Services();

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @After
    public void tearDown() throws Exception {
        // The runner is obtained through the proxy for the application and stopped before the
        // floats are hidden; waiting on isRunning keeps a still-running script from outliving the
        // test.
        final IScriptEngineRunner runner = ScriptEngineRunnerProxy.newInstance(RuntimeEnvironment.getApplication());
        runner.doStop();
        services.waitFor(() -> !runner.isRunning());
        FloatViewManager.getInstance().hideFloatViews();
        // Idling the main looper runs the removals and callbacks that hideFloatViews posted, so
        // they do not fire inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballShowsAfterLaunchDragSnapsToEdgeAndKeepsPosition() throws Exception {
        SmallPointView ball = launchGame();
        assertTrue(AppRepository.getInstance().getAddedApps().get(0).enabled);
        // The default -1 stands for "not written yet"; waiting for a value of at least 0 ensures
        // the ball has placed and saved itself before the drag begins.
        services.waitFor(() -> PreferenceHelper.getInt("SMALL_POINT_VIEW_X", -1) >= 0);
        // The drop height sits near the middle of the screen, so the vertical position can be
        // checked exactly after the snap.
        final int y = FloatViewManager.getInstance().screenHeight / 2 - 30;
        View normal = ball.findViewById(R.id.float_button_normal);
        touch(normal, MotionEvent.ACTION_DOWN, 10, 10);
        // The move is 60 − 10 = 50 pixels to the right of the down point, which is the window x
        // the next assertion expects while the finger is still down.
        touch(normal, MotionEvent.ACTION_MOVE, 60, y + 10);
        assertEquals(50, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        // On release the ball snaps to the left edge, so the saved x becomes 0, while the saved y
        // is the drop's y minus the down offset: (y + 10) − 10 = y.
        touch(normal, MotionEvent.ACTION_UP, 60, y + 10);
        services.waitFor(() -> PreferenceHelper.getInt("SMALL_POINT_VIEW_X", -1) == 0);
        assertEquals(y, PreferenceHelper.getInt("SMALL_POINT_VIEW_Y", -1));
        // After six idle seconds the ball's content has faded to alpha 0.3; a tap in place, with
        // no move, brings it back to full alpha and slides the control out to the right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0.3f, ball.getChildAt(0).getAlpha(), 0.01f);
        touch(normal, MotionEvent.ACTION_DOWN, 10, 10);
        touch(normal, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, ball.getChildAt(0).getAlpha(), 0.01f);
        assertTrue(ball.findViewById(R.id.float_button_control).getTranslationX() > 0);

        // A second launch builds a new ball, and its window starts at the saved (0, y) rather than
        // at a default spot.
        SmallPointView next = launchGame();
        assertTrue(next != ball);
        assertEquals(0, next.getWinLayoutParams().x);
        assertEquals(y, next.getWinLayoutParams().y);
    }

    @Test
    public void controlOnNetworkScriptIsRefusedByLicenceAndRunsAndStopsALocalScript() throws Exception {
        SmallPointView ball = launchGame();
        View control = ball.findViewById(R.id.float_button_control);
        control.performClick();
        services.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("脚本剩余时间不足或已停用，请续费后再运行（206）", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_float_start, shadowOf(control.getBackground()).getCreatedFromResId());
        assertFalse(ScriptRuntimeManager.getScriptClient().isScriptRunning());

        // Writing 0 into the private scriptId field by reflection makes the next click start a
        // script that the engine runs, as the following assertions show.
        TestSupport.setField(ScriptConfig.getInstance(), "scriptId", 0);
        control.performClick();
        services.waitFor(() -> shadowOf(control.getBackground()).getCreatedFromResId() == R.drawable.icon_float_stop);
        assertTrue(ScriptRuntimeManager.getScriptClient().isScriptRunning());
        // While a script runs, the ball shows its running logo and the hide button is gone.
        assertEquals(R.drawable.icon_float_logo_running,
                shadowOf(ball.findViewById(R.id.float_button_normal).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, ball.findViewById(R.id.float_button_hide).getVisibility());

        // Pressing the control again stops the script and restores the start icon.
        control.performClick();
        services.waitFor(() -> shadowOf(control.getBackground()).getCreatedFromResId() == R.drawable.icon_float_start);
        assertFalse(ScriptRuntimeManager.getScriptClient().isScriptRunning());
    }

    @Test
    public void volumeKeyStopsTheScriptOrWithStopOffAndHideOnShowsTheHiddenBall() throws Exception {
        // The script id is set before the launch so the first click starts a script instead of
        // hitting the licence refusal.
        TestSupport.setField(ScriptConfig.getInstance(), "scriptId", 0);
        SmallPointView ball = launchGame();
        View control = ball.findViewById(R.id.float_button_control);
        control.performClick();
        services.waitFor(() -> shadowOf(control.getBackground()).getCreatedFromResId() == R.drawable.icon_float_stop);
        // With default preferences, the volume key stops the running script and the control
        // returns to its start icon.
        VirtualBootstrap.sendVolumeKey(false);
        services.waitFor(() -> !ScriptRuntimeManager.getScriptClient().isScriptRunning());
        assertEquals(R.drawable.icon_float_start, shadowOf(control.getBackground()).getCreatedFromResId());

        // Turning stop-by-volume off and hide-while-running on makes a start hide the ball
        // instead.
        PreferenceHelper.putBoolean("IS_STOP_SPIRIT_BY_VOLUME_KEY_OPEN", false);
        PreferenceHelper.putBoolean("IS_HIDE_VIEW_WHEN_RUNNING_AND_SHOW_BY_VOLUME_KEY_SWITCH_OPEN", true);
        control.performClick();
        services.waitFor(() -> ball.getVisibility() == View.GONE);
        assertTrue(ScriptRuntimeManager.getScriptClient().isScriptRunning());
        // The volume key then shows the hidden ball, and a second press leaves it visible, so the
        // key is not a toggle.
        VirtualBootstrap.sendVolumeKey(true);
        assertEquals(View.VISIBLE, ball.getVisibility());
        VirtualBootstrap.sendVolumeKey(true);
        assertEquals(View.VISIBLE, ball.getVisibility());
        // The script is stopped again so tearDown does not have to stop a running engine.
        control.performClick();
        services.waitFor(() -> !ScriptRuntimeManager.getScriptClient().isScriptRunning());
    }

    @Test
    public void hideWithIKnowPromptsAgainAndWithDontPromptHidesFloatsAtOnceNextTime() throws Exception {
        // The first hide is confirmed with the positive button, which removes every float view.
        launchGame().findViewById(R.id.float_button_hide).performClick();
        floatView(CommonDialogView.class).findViewById(R.id.common_dialog_btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatView(FloatView.class));

        // The prompt shows again on the next launch; answering it with the negative button also
        // removes the floats and unregisters every ServiceMessage subscriber from EventBus.
        launchGame().findViewById(R.id.float_button_hide).performClick();
        View dialog = floatView(CommonDialogView.class);
        assertEquals("可从小精灵中打开游戏再次唤出浮窗", text(dialog, R.id.common_dialog_content));
        dialog.findViewById(R.id.common_dialog_btn_neg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatView(FloatView.class));
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(ServiceMessage.class));

        // After the negative answer, hiding removes the floats at once with no dialog.
        launchGame().findViewById(R.id.float_button_hide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatView(FloatView.class));
    }

    @Test
    public void commonDialogButtonsOutsideTapAndBackWhenCancelable() {
        // Flags are kept in an array so the anonymous listeners can set them; a captured local
        // must be effectively final.
        final boolean[] done = new boolean[2];
        FloatViewConfig.DialogConfig config = new FloatViewConfig.DialogConfig();
        config.content = "确定要这样做吗？";
        config.positiveText = "确定";
        config.negativeText = "取消";
        config.positiveListener = new View.OnClickListener() {
            public void onClick(View v) {
                done[0] = true;
            }
        };
        // No title was set, so the dialog shows its default title, while the button texts come
        // from the config.
        ActionReporter.getInstance().show(100001, config);
        View dialog = floatView(CommonDialogView.class);
        assertEquals("提示", text(dialog, R.id.common_dialog_title));
        assertEquals("取消", text(dialog, R.id.common_dialog_btn_neg));
        // The positive click both runs the listener and dismisses the dialog.
        dialog.findViewById(R.id.common_dialog_btn_pos).performClick();
        assertTrue(done[0]);
        assertNull(floatView(CommonDialogView.class));

        // With hideNegative set and no content, both the negative button and the content view are
        // GONE.
        FloatViewConfig.DialogConfig single = new FloatViewConfig.DialogConfig();
        single.title = "标题";
        single.hideNegative = true;
        single.dismissListener = new FloatViewConfig.DialogConfig.DismissCallback() {
            public void onDismiss() {
                done[1] = true;
            }
        };
        ActionReporter.getInstance().show(100001, single);
        dialog = floatView(CommonDialogView.class);
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_btn_neg).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_content).getVisibility());
        // A click on the dialog's own root counts as a tap outside; it dismisses a cancelable
        // dialog and fires dismissListener.
        dialog.performClick();
        assertNull(floatView(CommonDialogView.class));
        assertTrue(done[1]);

        FloatViewConfig.DialogConfig fixed = new FloatViewConfig.DialogConfig();
        fixed.cancelable = false;
        ActionReporter.getInstance().show(100001, fixed);
        dialog = floatView(CommonDialogView.class);
        // With cancelable false, the back key leaves the dialog showing, so it is cleared by hand
        // before the next case.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(floatView(CommonDialogView.class));
        FloatViewManager.getInstance().hideFloatViews();

        // A fresh DialogConfig is cancelable, so back dismisses it.
        ActionReporter.getInstance().show(100001, new FloatViewConfig.DialogConfig());
        floatView(CommonDialogView.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(floatView(CommonDialogView.class));
    }

    @Test
    public void shellServerWithoutRootShowsEngineError() throws Exception {
        // In SHELL_SERVER mode the start ends in the failure toast with code 117, and the control
        // keeps its start icon.
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        SmallPointView ball = launchGame();
        View control = ball.findViewById(R.id.float_button_control);
        control.performClick();
        services.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("脚本启动失败（117）", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_float_start, shadowOf(control.getBackground()).getCreatedFromResId());
    }

    /**
     * Taps the game's tile in the game library, as the user does, and returns the ball that shows.
     * The first time, the game is one the user added: the sandbox hint shows and the game is
     * installed into the sandbox.
     */
    private SmallPointView launchGame() throws Exception {
        // The game is added only while the repository is empty, so later calls in the same test
        // reuse it and its saved state.
        if (AppRepository.getInstance().getAddedApps().isEmpty()) {
            AppRepository.getInstance().addApp(install("com.example.game", "示例游戏", false));
        }
        // The current ball is kept so the wait below can tell when a new instance has replaced it.
        View old = floatView(SmallPointView.class);
        GameLibraryActivity library = Robolectric.buildActivity(GameLibraryActivity.class).setup().get();
        // Idling lets the RecyclerView bind its rows before the loop looks for the tile by its
        // name.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = library.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i).findViewById(R.id.root_game);
            if (tile != null && "示例游戏".equals(text(tile, R.id.text_app_name))) {
                tile.performClick();
            }
        }
        View hint = floatView(VirtualEnvironmentHintDialog.class);
        // The sandbox hint shows only on some launches, so it is confirmed only when present.
        if (hint != null) {
            hint.findViewById(R.id.common_dialog_btn_pos).performClick();
        }
        services.waitFor(() -> floatView(SmallPointView.class) != old);
        // getNextStartedActivity consumes the intent, so each launch checks its own start of the
        // game package.
        assertEquals("com.example.game", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        SmallPointView ball = (SmallPointView) floatView(SmallPointView.class);
        assertTrue(ball != null && ball != old);
        return ball;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0; the event is recycled after
        // the dispatch, which is handled before the call returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
