package com.veltevio.spirit.module.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.veltevio.base.app.AppInfo;
import com.veltevio.base.app.AppRepository;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.router.Router;
import com.veltevio.script.dialog.SwitchScriptModeView;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.activity.GPRegisterActivity;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.module.game.view.activity.AddGameActivity;
import com.veltevio.spirit.module.game.view.activity.GameLibraryActivity;
import com.veltevio.spirit.module.game2.GameInstallModule;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game library jobs of issue 10, run through the library and add-game screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Click debouncing is a static flag that a finished test's looper may never have reset. */
    @Before
    public void clicksEnabled() throws Exception {
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void homeOpensTheLibraryWithModeSandboxAppsAndFooter() throws Exception {
        install("com.tencent.mm", "微信", false);
        install("com.example.other", "其他", false);
        setStatic(UserManager.class, "userInfo", null);
        GPRegisterActivity register = Robolectric.buildActivity(GPRegisterActivity.class).setup().get();
        type(register, R.id.activity_gp_register_user_id, "g" + Long.toString(System.nanoTime() % 1000000000L, 36));
        type(register, R.id.activity_gp_register_password, "secret11");
        type(register, R.id.activity_gp_register_password_again, "secret11");
        click(register.findViewById(R.id.activity_gp_register_btn_register));
        waitFor(UserManager::isLoggedIn);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home.findViewById(R.id.main_button_start_script));

        GameLibraryActivity library = Robolectric.buildActivity(GameLibraryActivity.class,
                started("GameLibraryActivity")).setup().get();
        assertEquals(Arrays.asList("mode", "微信", "添加游戏"), tiles(library));
        assertEquals(library.getString(R.string.in_game), ((TextView) tile(library, 0).findViewById(R.id.mode)).getText().toString());
        assertEquals(View.GONE, library.findViewById(R.id.game_layout_run_script_fail).getVisibility());
    }

    @Test
    public void tipShowsOutsideInGameClosesAndLeadsToTheModeSetting() throws Exception {
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.HYBRID);
        GameLibraryActivity library = openLibrary();
        View tip = library.findViewById(R.id.game_layout_run_script_fail);
        assertEquals(View.VISIBLE, tip.getVisibility());
        click(library.findViewById(R.id.game_text_run_script_fail));
        started("ScriptModeSettingActivity");
        click(library.findViewById(R.id.icon_close_tips));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void modeTileOpensTheSwitchFloatAndFollowsAModeChange() throws Exception {
        GameLibraryActivity library = openLibrary();
        click(tile(library, 0).findViewById(R.id.mode));
        waitFor(() -> floatView(SwitchScriptModeView.class) != null);

        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        ScriptRuntimeManager.notifyModeChanged();
        waitFor(() -> library.getString(R.string.shell_server).equals(
                ((TextView) tile(library, 0).findViewById(R.id.mode)).getText().toString()));
        assertEquals(View.VISIBLE, library.findViewById(R.id.game_layout_run_script_fail).getVisibility());
    }

    @Test
    public void addGameListsDeviceAppsInPinyinOrderAddsAndDeletes() throws Exception {
        install("com.example.cat", "猫咪", false);
        install("com.example.kite", "Kite", false);
        install("com.example.shell", "贝壳", false);
        install("com.example.system", "系统", true);
        ActivityController<GameLibraryActivity> controller = Robolectric.buildActivity(GameLibraryActivity.class).setup();
        GameLibraryActivity library = controller.get();
        click(tile(library, tiles(library).size() - 1));
        ActivityController<AddGameActivity> edit = Robolectric.buildActivity(AddGameActivity.class, started("AddGameActivity")).setup();
        RecyclerView list = (RecyclerView) edit.get().findViewById(R.id.rv_add_game);
        waitFor(() -> rows(list).size() == 4);
        assertEquals(Arrays.asList("hint", "贝壳", "Kite", "猫咪"), rows(list));

        click(child(list, 1, R.id.text_add));
        waitFor(() -> rows(list).equals(Arrays.asList("hint", "贝壳", "hint", "Kite", "猫咪")));
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        edit.pause().stop().destroy();
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "贝壳", "添加游戏")));

        edit = Robolectric.buildActivity(AddGameActivity.class).setup();
        RecyclerView again = (RecyclerView) edit.get().findViewById(R.id.rv_add_game);
        waitFor(() -> rows(again).size() == 5);
        click(child(again, 1, R.id.icon_delete));
        waitFor(() -> rows(again).equals(Arrays.asList("hint", "贝壳", "Kite", "猫咪")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        edit.pause().stop().destroy();
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "添加游戏")));
    }

    @Test
    public void tileLaunchesInTheSandboxAfterTheHint() throws Exception {
        AppInfo app = install("com.example.game", "游戏", false);
        app.enabled = false;
        AppRepository.getInstance().addApp(app);
        GameLibraryActivity library = openLibrary();
        click(tile(library, 1));
        waitFor(() -> floatView("不再提示") != null);

        click(floatView("不再提示"));
        assertEquals("com.example.game", started(Intent.ACTION_MAIN).getComponent().getPackageName());
        assertFalse(PreferenceHelper.getBoolean("SPKEY_NEED_SHOW_VIRTUAL_ENVIRONMENT_HINT_DIALOG", true));
        waitFor(() -> floatView("不再提示") == null);
        AppInfo stored = AppRepository.getInstance().getRecentApps().get(0);
        assertTrue(stored.enabled);
        assertEquals(1, stored.stats.getLaunchCount());
    }

    @Test
    public void tileLaunchesOnTheDeviceOutsideInGame() throws Exception {
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        AppRepository.getInstance().addApp(install("com.example.game", "游戏", false));
        GameLibraryActivity library = openLibrary();
        click(tile(library, 1));
        assertEquals("com.example.game", started(Intent.ACTION_MAIN).getComponent().getPackageName());
        assertNull(floatView("不再提示"));
    }

    @Test
    public void sandboxInstallReloadsTheLibrary() throws Exception {
        GameLibraryActivity library = openLibrary();
        assertEquals(Arrays.asList("mode", "添加游戏"), tiles(library));
        AppInfo app = install("com.example.game", "游戏", false);
        app.enabled = true;
        AppRepository.getInstance().addApp(app);
        GameInstallModule.getInstance().onGameInstalled(app.packageName);
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "游戏", "添加游戏")));
    }

    @Test
    public void recentAppsComeFirstByUseThenAddedAppsByOrder() throws Exception {
        String[] names = {"一", "二", "三", "四"};
        for (int i = 0; i < names.length; i++) {
            AppRepository.getInstance().addApp(install("com.example.app" + i, names[i], false));
        }
        AppRepository.getInstance().recordLaunch("com.example.app2");
        AppRepository.getInstance().recordLaunch("com.example.app3");
        AppRepository.getInstance().recordLaunch("com.example.app3");
        assertEquals(Arrays.asList("mode", "四", "三", "一", "二", "添加游戏"), tiles(openLibrary()));
    }

    // ---- helpers ----

    private static GameLibraryActivity openLibrary() throws Exception {
        Router.build("game_library").navigate(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(GameLibraryActivity.class, started("GameLibraryActivity")).setup().get();
    }

    /** The library's tiles: "mode", app names, then the footer's text. */
    private static List<String> tiles(GameLibraryActivity library) throws Exception {
        RecyclerView rv = (RecyclerView) library.findViewById(R.id.recycler_view);
        final BaseItemAdapter adapter = (BaseItemAdapter) rv.getAdapter();
        waitFor(() -> adapter.getItem(0) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter.getItem(i) != null; i++) {
            if (!(adapter.getItem(i) instanceof GameLibraryItem)) {
                names.add("mode");
            } else if (adapter.getItem(i) == GameLibraryItem.footerItem) {
                names.add(((TextView) tile(library, i).findViewById(R.id.text_app_name)).getText().toString());
            } else {
                names.add(((GameLibraryItem) adapter.getItem(i)).getAppInfo().appName);
            }
        }
        return names;
    }

    private static View tile(GameLibraryActivity library, final int position) throws Exception {
        final RecyclerView rv = (RecyclerView) library.findViewById(R.id.recycler_view);
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The add-game rows: "hint" or the app's name. */
    private static List<String> rows(RecyclerView list) {
        BaseItemAdapter adapter = (BaseItemAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter.getItem(i) != null; i++) {
            GameItem item = (GameItem) adapter.getItem(i);
            names.add(item.getAppInfo() == null ? "hint" : item.getAppInfo().appName);
        }
        return names;
    }

    private static View child(final RecyclerView list, final int position, int id) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Installs a device app with a launcher entry and an apk file. */
    private static AppInfo install(final String pkg, String label, boolean system) throws Exception {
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

    /** A shown float view of this class, or the view showing this text in a float view. */
    private static View floatView(Object what) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View found = find(root, what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Object what) {
        if (what.equals(view.getClass()) || view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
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

    private static Intent started(final String what) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (what.equals(intent.getAction())
                        || intent.getComponent() != null && intent.getComponent().getClassName().endsWith(what)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((GameInputView) activity.findViewById(id)).getEditText().setText(text);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
