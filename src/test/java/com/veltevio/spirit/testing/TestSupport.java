package com.veltevio.spirit.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.base.app.AppInfo;
import com.veltevio.base.app.AppRepository;
import com.veltevio.config.UserDataPaths;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.account.view.activity.GPRegisterActivity;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.module.script.view.activity.SplashActivity;
import com.veltevio.spirit.module.task.honey.HoneyManager;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.CoolPlayerUserManager;
import com.veltevio.user.model.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's statics put back for each test's Application, waiting while
 * the main looper runs, taps, texts, float views, started Activities and services, a new user.
 */
public final class TestSupport {

    private static int seq;

    /**
     * The app's statics outlive a test's Application: start each test from empty caches,
     * ButterKnife's click guard open, the file provider's roots and the app's file paths (made
     * once, from the first test's files folder) on this test's files folder.
     */
    public static void fresh() throws Exception {
        StandInServer.start();
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        setStatic(android.support.v4.content.FileProvider.class, "sCache", new HashMap<>());
        setStatic(UserManager.class, "userInfo", null);
        setStatic(UserManager.class, "userList", null);
        setStatic(CoolPlayerUserManager.class, "instance", null);
        setStatic(ScriptInfoRepository.class, "instance", null);
        setStatic(ScriptConfig.class, "instance", null);
        SplashActivity.splashTimeout = 0;
        // A balance request still out when the last test's main looper was dropped never ends.
        setField(HoneyManager.getInstance(), "requesting", false);
        String files = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        for (Class<?> paths : new Class<?>[]{OcrPaths.class, UserDataPaths.class}) {
            for (Field field : paths.getFields()) {
                String path = (String) field.get(null);
                path = files + path.substring(path.indexOf("/spirit/"));
                field.set(null, path);
                if (path.endsWith("/")) {
                    new File(path).mkdirs();
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for this long, letting the app's other threads answer. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        idle();
    }

    /** Taps the view, or the row around it that takes the tap, then lets the main looper run. */
    public static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a GameInputView of the account screens. */
    public static void type(Activity activity, int id, String text) {
        ((GameInputView) activity.findViewById(id)).getEditText().setText(text);
    }

    /** The first view in the tree that is of this class or shows this text, or null. */
    public static View find(View view, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** In the newest shown float view (window) that has one, the view of this class or text; or null. */
    public static View floatView(Object what) {
        idle();
        return shownFloatView(what);
    }

    /** As floatView, without running the main looper first. */
    public static View shownFloatView(Object what) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View found = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View view = find(root, what);
            found = view != null ? view : found;
        }
        return found;
    }

    /** The next Activity intent the app starts. */
    public static Intent nextStarted() throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The next started Activity intent with this action or a class name ending in this. */
    public static Intent started(String what) throws Exception {
        while (true) {
            Intent intent = nextStarted();
            if (what.equals(intent.getAction())
                    || intent.getComponent() != null && intent.getComponent().getClassName().endsWith(what)) {
                return intent;
            }
        }
    }

    /** Registers a new user by user id from the register screen and waits until logged in. */
    public static GPRegisterActivity register(String id, String password) throws Exception {
        GPRegisterActivity register = Robolectric.buildActivity(GPRegisterActivity.class).setup().get();
        type(register, R.id.activity_gp_register_user_id, id);
        type(register, R.id.activity_gp_register_password, password);
        type(register, R.id.activity_gp_register_password_again, password);
        click(register.findViewById(R.id.activity_gp_register_btn_register));
        waitFor(() -> UserManager.isLoggedIn() && id.equals(UserManager.getUserInfo().getUserName()));
        return register;
    }

    public static String newId() {
        return "u" + Long.toString(System.nanoTime() % 1000000000L, 36) + (++seq);
    }

    /** Installs a device app with a launcher entry and an apk file. */
    public static AppInfo install(String pkg, String label, boolean system) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), pkg + ".apk");
        new FileOutputStream(apk).close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        return AppRepository.getInstance().getInstalledAppMap().get(pkg);
    }

    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void setField(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Delivers the service starts and stops the app asks for, as the system would. */
    public static final class Services {
        public final Map<String, ServiceController<?>> running = new HashMap<>();

        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<?> controller = running.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<?> controller = running.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
        }

        /** Waits as TestSupport.waitFor does, delivering the services meanwhile. */
        public void waitFor(Callable<Boolean> condition) throws Exception {
            TestSupport.waitFor(() -> {
                run();
                idle();
                return condition.call();
            });
        }
    }
}
