package com.veltevio.ipc;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenbevik.engine.IScriptEngineRunner;
import com.fenbevik.engine.ScriptEngineRunnerProxy;
import com.fenbevik.support.EngineBroadcastActions;
import com.veltevio.script.model.ScriptService;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.float_view.model.SpiritFloatViewService;
import com.veltevio.spirit.module.script.view.activity.SplashActivity;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.stub.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The script engine host: start, stop on logout and on another user, version line (issue 11).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    private final Map<String, ServiceController<?>> services = new HashMap<>();

    private final Callable<Boolean> running = new Callable<Boolean>() {
        public Boolean call() throws Exception {
            return ScriptRuntimeManager.getScriptClient().isScriptRunning();
        }
    };

    private final Callable<Boolean> stopped = new Callable<Boolean>() {
        public Boolean call() throws Exception {
            return !ScriptRuntimeManager.getScriptClient().isScriptRunning();
        }
    };

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        IScriptEngineRunner runner = ScriptEngineRunnerProxy.newInstance(RuntimeEnvironment.getApplication());
        runner.doStop();
        waitFor(stopped);
    }

    @Test
    public void engineServiceStartsFromSplashAndRunsALocalScript() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        runServices();
        assertTrue(services.containsKey(ScriptService.class.getName()));
        ScriptRuntimeManager.getScriptClient().startScript(0);
        waitFor(running);
    }

    @Test
    public void logoutKillsScriptAndFloatServices() throws Exception {
        ScriptRuntimeManager.getScriptClient().startScript(0);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), SpiritFloatViewService.class));
        waitFor(running);
        ScriptRuntimeManager.killScriptProcesses();
        waitFor(stopped);
        assertTrue(services.isEmpty());
    }

    @Test
    public void anotherUserRestartsEngineAndStopsTheRun() throws Exception {
        ScriptRuntimeManager.getScriptClient().startScript(0);
        waitFor(running);
        EngineBroadcastActions.getInstance(RuntimeEnvironment.getApplication()).restartEngine();
        waitFor(stopped);
        assertTrue(services.containsKey(ScriptService.class.getName()));
    }

    @Test
    public void settingsShowEngineVersion() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String version = ((TextView) activity.findViewById(R.id.setting_version)).getText().toString();
        assertTrue(version, version.contains("stand-in engine 1.0.0"));
    }

    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }
}
