package com.veltevio.ipc;

import android.content.Intent;

import com.fenbevik.engine.IScriptEngineRunner;
import com.fenbevik.engine.ScriptEngineRunnerListener;
import com.fenbevik.engine.ScriptEngineRunnerProxy;
import com.fenbevik.engine.ScriptEngineRunner_AllShell;
import com.fenbevik.support.EngineBroadcastActions;
import com.veltevio.script.model.ScriptService;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.float_view.model.SpiritFloatViewService;
import com.veltevio.spirit.module.script.view.activity.SplashActivity;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.xxtengine.core.ITEngineAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The script engine host: start, stop on logout and on another user, version line.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    private final TestSupport.Services services = new TestSupport.Services();

    private final Callable<Boolean> running = () -> ScriptRuntimeManager.getScriptClient().isScriptRunning();
    private final Callable<Boolean> stopped = () -> !ScriptRuntimeManager.getScriptClient().isScriptRunning();

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @After
    public void tearDown() throws Exception {
        IScriptEngineRunner runner = ScriptEngineRunnerProxy.newInstance(RuntimeEnvironment.getApplication());
        runner.doStop();
        services.waitFor(stopped);
    }

    @Test
    public void engineServiceStartsFromSplashAndRunsALocalScript() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        services.run();
        assertTrue(services.running.containsKey(ScriptService.class.getName()));
        ScriptRuntimeManager.getScriptClient().startScript(0);
        services.waitFor(running);
    }

    @Test
    public void logoutKillsScriptAndFloatServicesAndAnotherUserRestartsTheEngine() throws Exception {
        ScriptRuntimeManager.getScriptClient().startScript(0);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), SpiritFloatViewService.class));
        services.waitFor(running);
        List<?> lifecycle = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        int callbacks = lifecycle.size();
        ScriptRuntimeManager.killScriptProcesses();
        services.waitFor(stopped);
        assertTrue(services.running.isEmpty());

        ScriptRuntimeManager.getScriptClient().startScript(0);
        services.waitFor(running);
        assertEquals(callbacks, lifecycle.size());
        EngineBroadcastActions.getInstance(RuntimeEnvironment.getApplication()).restartEngine();
        services.waitFor(stopped);
        assertTrue(services.running.containsKey(ScriptService.class.getName()));
    }

    @Test
    public void restartedRunnerReportsTheScriptItStillPlays() throws Exception {
        final List<Integer> cmds = new ArrayList<>();
        ScriptEngineRunnerListener listener = new ScriptEngineRunnerListener(RuntimeEnvironment.getApplication(), false) {
            public void onCallback(int cmd, OnCallbackListener callbackListener, Object... params) {
                cmds.add(cmd);
            }

            public void onCallback(Intent intent) {
            }
        };
        IScriptEngineRunner runner = ScriptEngineRunner_AllShell.getNewInstance(RuntimeEnvironment.getApplication());
        runner.restartServiceContinueRunScript(listener, ScriptService.class, 1001);
        // The shell server that kept running reports the script it plays.
        ((ITEngineAdapter) ReflectionHelpers.getField(runner, "mShellClient")).runLocal("");
        assertEquals(Arrays.asList(307), cmds);
        listener.release();
    }

    @Test
    public void settingsShowEngineVersion() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String version = TestSupport.text(activity, R.id.setting_version);
        assertTrue(version, version.contains("stand-in engine 1.0.0"));
    }
}
