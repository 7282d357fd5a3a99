/*
 * Robolectric tests for the game library and add-game screens. They cover how the library's tiles
 * are built (a mode tile, app tiles, then an add-game footer) and when the run-script tip shows in
 * each runtime mode. They also cover the add list's order with adding and deleting, and launching
 * on the device or in the sandbox. Finally they cover reloading after a sandbox install and
 * ordering recent apps before added ones. The helpers turn adapter contents into lists of names,
 * so each assertion compares a whole screen at once. tile and child scroll to a position and wait
 * for its view holder, because a RecyclerView binds only the rows it lays out.
 */
package com.veltevio.spirit.module.game;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.veltevio.base.app.AppInfo;
import com.veltevio.base.app.AppRepository;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.router.Router;
import com.veltevio.script.dialog.SwitchScriptModeView;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.module.game.view.LoadingGameDialog;
import com.veltevio.spirit.module.game.view.activity.AddGameActivity;
import com.veltevio.spirit.module.game.view.activity.GameLibraryActivity;
import com.veltevio.spirit.module.game2.GameInstallModule;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.veltevio.spirit.testing.TestSupport.click;
import static com.veltevio.spirit.testing.TestSupport.floatView;
import static com.veltevio.spirit.testing.TestSupport.install;
import static com.veltevio.spirit.testing.TestSupport.newId;
import static com.veltevio.spirit.testing.TestSupport.register;
import static com.veltevio.spirit.testing.TestSupport.shownFloatView;
import static com.veltevio.spirit.testing.TestSupport.started;
import static com.veltevio.spirit.testing.TestSupport.text;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The game library jobs, run through the library and add-game screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void homeOpensTheLibraryWithModeSandboxAppsFooterAndTheModeTip() throws Exception {
        // Only one of the two installed apps is expected among the tiles, and a registered user
        // lets the home start button open the library.
        install("com.tencent.mm", "微信", false);
        install("com.example.other", "其他", false);
        register(newId(), "secret11");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home.findViewById(R.id.main_button_start_script));

        // started returns the intent the home screen fired, so the library is built from the same
        // intent the app produced.
        GameLibraryActivity library = Robolectric.buildActivity(GameLibraryActivity.class,
                started("GameLibraryActivity")).setup().get();
        assertEquals(Arrays.asList("mode", "微信", "添加游戏"), tiles(library));
        // In the default mode the mode tile reads in_game and the run-script tip stays hidden.
        assertEquals(library.getString(R.string.in_game), text(tile(library, 0), R.id.mode));
        assertEquals(View.GONE, library.findViewById(R.id.game_layout_run_script_fail).getVisibility());

        // In HYBRID mode the tip shows; its text opens ScriptModeSettingActivity and its close
        // icon hides it again.
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.HYBRID);
        GameLibraryActivity outside = openLibrary();
        View tip = outside.findViewById(R.id.game_layout_run_script_fail);
        assertEquals(View.VISIBLE, tip.getVisibility());
        click(outside.findViewById(R.id.game_text_run_script_fail));
        started("ScriptModeSettingActivity");
        click(outside.findViewById(R.id.icon_close_tips));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void modeTileOpensTheSwitchFloatAndFollowsAModeChange() throws Exception {
        GameLibraryActivity library = openLibrary();
        // A tap on the mode text opens the SwitchScriptModeView float.
        click(tile(library, 0).findViewById(R.id.mode));
        waitFor(() -> floatView(SwitchScriptModeView.class) != null);

        // Changing the mode and calling notifyModeChanged updates an already open library: the
        // tile's text switches to shell_server and the tip appears.
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        ScriptRuntimeManager.notifyModeChanged();
        waitFor(() -> library.getString(R.string.shell_server).equals(
                text(tile(library, 0), R.id.mode)));
        assertEquals(View.VISIBLE, library.findViewById(R.id.game_layout_run_script_fail).getVisibility());
    }

    @Test
    public void addGameListsDeviceAppsInPinyinOrderAddsAndDeletes() throws Exception {
        install("com.example.cat", "猫咪", false);
        install("com.example.kite", "Kite", false);
        install("com.example.shell", "贝壳", false);
        // The last app is flagged as a system app, and it is left out of the add list.
        install("com.example.system", "系统", true);
        ActivityController<GameLibraryActivity> controller = Robolectric.buildActivity(GameLibraryActivity.class).setup();
        GameLibraryActivity library = controller.get();
        // The last tile is the add-game footer, which opens AddGameActivity.
        click(tile(library, tiles(library).size() - 1));
        ActivityController<AddGameActivity> edit = Robolectric.buildActivity(AddGameActivity.class, started("AddGameActivity")).setup();
        RecyclerView list = (RecyclerView) edit.get().findViewById(R.id.rv_add_game);
        waitFor(() -> rows(list).size() == 4);
        // Besides the hint row, the apps are ordered by the sound of their names, b, k, m, not by
        // install order.
        assertEquals(Arrays.asList("hint", "贝壳", "Kite", "猫咪"), rows(list));

        // Adding the first app moves it into its own section, so a second hint row now separates
        // it from the rest.
        click(child(list, 1, R.id.text_add));
        waitFor(() -> rows(list).equals(Arrays.asList("hint", "贝壳", "hint", "Kite", "猫咪")));
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Destroying the add screen makes the library reload and show the newly added app.
        edit.pause().stop().destroy();
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "贝壳", "添加游戏")));

        edit = Robolectric.buildActivity(AddGameActivity.class).setup();
        RecyclerView again = (RecyclerView) edit.get().findViewById(R.id.rv_add_game);
        waitFor(() -> rows(again).size() == 5);
        // Deleting the added app returns the list to its first, four-row form.
        click(child(again, 1, R.id.icon_delete));
        waitFor(() -> rows(again).equals(Arrays.asList("hint", "贝壳", "Kite", "猫咪")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        edit.pause().stop().destroy();
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "添加游戏")));
    }

    @Test
    public void aLaunchedGameStaysInTheAddedSectionAndDeletes() throws Exception {
        AppRepository.getInstance().addApp(install("com.example.cat", "猫咪", false));
        AppRepository.getInstance().addApp(install("com.example.kite", "Kite", false));
        // SHELL_SERVER mode makes a tile launch the game directly on the device.
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        GameLibraryActivity library = openLibrary();
        // The tiles are mode, 猫咪, Kite, so position 2 launches Kite.
        click(tile(library, 2));
        assertEquals("com.example.kite", started(Intent.ACTION_MAIN).getComponent().getPackageName());

        ActivityController<AddGameActivity> edit = Robolectric.buildActivity(AddGameActivity.class).setup();
        RecyclerView list = (RecyclerView) edit.get().findViewById(R.id.rv_add_game);
        // The launched app stays in the added section above the second hint row.
        waitFor(() -> rows(list).equals(Arrays.asList("hint", "猫咪", "Kite", "hint")));
        // Deleting Kite moves it below the second hint row, among the apps not added.
        click(child(list, 2, R.id.icon_delete));
        waitFor(() -> rows(list).equals(Arrays.asList("hint", "猫咪", "hint", "Kite")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        edit.pause().stop().destroy();
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "猫咪", "添加游戏")));
    }

    @Test
    public void tileLaunchesOnTheDeviceOutsideInGameOrInTheSandboxAfterTheHint() throws Exception {
        AppInfo app = install("com.example.game", "游戏", false);
        // The app starts disabled, so the later check shows that a sandbox launch enables it.
        app.enabled = false;
        AppRepository.getInstance().addApp(app);
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.SHELL_SERVER);
        click(tile(openLibrary(), 1));
        assertEquals("com.example.game", started(Intent.ACTION_MAIN).getComponent().getPackageName());
        // In SHELL_SERVER mode the launch happens without the sandbox hint float.
        assertNull(floatView("不再提示"));

        // In IN_GAME mode the hint comes first; choosing not to be prompted again shows the
        // loading dialog, launches the game and clears the preference.
        ScriptRuntimeManager.setRuntimeMode(ScriptRuntimeManager.RuntimeMode.IN_GAME);
        click(tile(openLibrary(), 1));
        waitFor(() -> floatView("不再提示") != null);
        floatView("不再提示").performClick();
        assertNotNull(shownFloatView(LoadingGameDialog.class));
        assertEquals("com.example.game", started(Intent.ACTION_MAIN).getComponent().getPackageName());
        assertFalse(PreferenceHelper.getBoolean("SPKEY_NEED_SHOW_VIRTUAL_ENVIRONMENT_HINT_DIALOG", true));
        waitFor(() -> floatView("不再提示") == null && floatView(LoadingGameDialog.class) == null);
        AppInfo stored = AppRepository.getInstance().getRecentApps().get(0);
        assertTrue(stored.enabled);
        // Both launches count, so the app is recent and its launch count is 2.
        assertEquals(2, stored.stats.getLaunchCount());
    }

    @Test
    public void sandboxInstallReloadsTheLibrary() throws Exception {
        GameLibraryActivity library = openLibrary();
        // An empty library holds only the mode tile and the footer.
        assertEquals(Arrays.asList("mode", "添加游戏"), tiles(library));
        AppInfo app = install("com.example.game", "游戏", false);
        app.enabled = true;
        AppRepository.getInstance().addApp(app);
        // onGameInstalled makes the open library reload and show the new app.
        GameInstallModule.getInstance().onGameInstalled(app.packageName);
        waitFor(() -> tiles(library).equals(Arrays.asList("mode", "游戏", "添加游戏")));
    }

    @Test
    public void recentAppsComeFirstByUseThenAddedAppsByOrder() throws Exception {
        String[] names = {"一", "二", "三", "四"};
        for (int i = 0; i < names.length; i++) {
            AppRepository.getInstance().addApp(install("com.example.app" + i, names[i], false));
        }
        // Launch counts are app3 twice and app2 once, so the expected order is 四 (2), 三 (1), then
        // the unlaunched 一 and 二 in the order they were added.
        AppRepository.getInstance().recordLaunch("com.example.app2");
        AppRepository.getInstance().recordLaunch("com.example.app3");
        AppRepository.getInstance().recordLaunch("com.example.app3");
        assertEquals(Arrays.asList("mode", "四", "三", "一", "二", "添加游戏"), tiles(openLibrary()));
    }

    // ---- helpers ----

    private static GameLibraryActivity openLibrary() throws Exception {
        // Navigating by route makes the application start the library, and started returns that
        // intent.
        Router.build("game_library").navigate(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(GameLibraryActivity.class, started("GameLibraryActivity")).setup().get();
    }

    /** The library's tiles: "mode", app names, then the footer's text. */
    private static List<String> tiles(GameLibraryActivity library) throws Exception {
        RecyclerView rv = (RecyclerView) library.findViewById(R.id.recycler_view);
        final BaseItemAdapter adapter = (BaseItemAdapter) rv.getAdapter();
        // The adapter fills in later, so the first item is awaited before the list is read.
        waitFor(() -> adapter.getItem(0) != null);
        List<String> names = new ArrayList<>();
        // The loop stops at the first position where getItem gives null, which is taken as the end
        // of the list.
        for (int i = 0; adapter.getItem(i) != null; i++) {
            if (!(adapter.getItem(i) instanceof GameLibraryItem)) {
                names.add("mode");
            } else if (adapter.getItem(i) == GameLibraryItem.footerItem) {
                names.add(text(tile(library, i), R.id.text_app_name));
            } else {
                names.add(((GameLibraryItem) adapter.getItem(i)).getAppInfo().appName);
            }
        }
        return names;
    }

    private static View tile(GameLibraryActivity library, final int position) throws Exception {
        final RecyclerView rv = (RecyclerView) library.findViewById(R.id.recycler_view);
        // Scrolling first makes the RecyclerView bind the holder at that position, which
        // findViewHolderForAdapterPosition needs.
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
            // A row whose GameItem has no AppInfo is a hint row.
            names.add(item.getAppInfo() == null ? "hint" : item.getAppInfo().appName);
        }
        return names;
    }

    private static View child(final RecyclerView list, final int position, int id) throws Exception {
        // Scrolling first makes the holder exist before it is looked up, as in tile.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
