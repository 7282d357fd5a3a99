/*
 * Feeds the game library screen. On each load it lists recent apps by usage count, then normal
 * apps by stored order, between a leading mode row and a shared footer, and hands them to the
 * caller's ItemBinder. The first load also adds two specific packages from the virtual
 * environment's package manager to AppRepository. Between start and destroy it is registered on
 * the EventBus and turns install, script-repository, game-list-edit and mode-change events into
 * view calls on the main thread. The view sits behind a proxy, so calls after destroy do nothing.
 */
package com.veltevio.spirit.module.game.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.recycler.adapter.base.entity.BaseItem;
import com.listlib.recycler.adapter.base.ItemBinder;
import com.veltevio.base.app.AppInfo;
import com.veltevio.base.app.AppRepository;
import com.veltevio.base.app.event.AppInstallEvent;
import com.veltevio.base.app.event.ScriptRepositoryEvent;
import com.veltevio.router.Router;
import com.veltevio.script.model.event.ScriptModeChangeEvent;
import com.veltevio.spirit.module.game.GameLibraryContract;
import com.veltevio.spirit.module.game.event.GameListEditEvent;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.module.game.model.GameModeItem;
import com.veltevio.spirit.util.AppIconCache;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxtengine.virtual.bootstrap.VirtualBootstrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameLibraryPresenter implements GameLibraryContract.Presenter {

    /**
     * Cleared after the first loadGames, so the virtual-environment import runs once per presenter
     * instance.
     */
    private boolean firstLoad = true;
    private ViewProxy view;

    public GameLibraryPresenter(GameLibraryContract.View view) {
        this.view = new ViewProxy();
        this.view.setView(view);
    }

    @Override
    public void start(Intent intent) {
        // Must be balanced by destroy, which unregisters. Until then the four @Subscribe methods
        // below receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Clearing the proxy after unregistering turns any later view calls into no-ops.
        // getContext then falls back to the application context.
        this.view.clearView();
    }

    @Override
    public void loadGames(int type, int isLoadMore, final ItemBinder itemBinder) {

        if (firstLoad) {
            collectInstalledApps();
            firstLoad = false;
        }

        List<AppInfo> recently = AppRepository.getInstance().getRecentApps();

        // Sorts recent apps in place by launch count plus run count, highest first. For example,
        // 3+2=5 comes before 1+1=2. Ties keep their order because Collections.sort is stable.
        Collections.sort(recently, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                int sequenceOfO1 = o1.stats.getLaunchCount() + o1.stats.getRunCount();
                int sequenceOfO2 = o2.stats.getLaunchCount() + o2.stats.getRunCount();
                if (sequenceOfO1 > sequenceOfO2) return -1;
                if (sequenceOfO1 < sequenceOfO2) return 1;
                return 0;
            }
        });

        List<AppInfo> normal = AppRepository.getInstance().getNormalApps();

        // Sorts normal apps in place by ascending order, and ties keep their relative order.
        Collections.sort(normal, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                if (o1.order > o2.order) return 1;
                if (o1.order < o2.order) return -1;
                return 0;
            }
        });

        List<BaseItem> items = new ArrayList<>();
        items.add(new GameModeItem());

        int index = 0;

        // ++index % 4 numbers the tiles 1, 2, 3, 0, 1 and so on. For example, the fifth recent app
        // gets 5 % 4 = 1.
        for (int i = 0; i < recently.size(); i++) {
            AppInfo app = recently.get(i);
            app.icon = AppIconCache.getAppIcon(app.packageName);
            items.add(new GameLibraryItem().withAppInfo(app).withPosition(++index % 4));
        }

        // Resetting the index restarts the 1, 2, 3, 0 numbering for the normal section.
        index = 0;

        for (int i = 0; i < normal.size(); i++) {
            AppInfo app = normal.get(i);
            app.icon = AppIconCache.getAppIcon(app.packageName);
            items.add(new GameLibraryItem().withAppInfo(app).withPosition(++index % 4));
        }

        // end of apps
        items.add(GameLibraryItem.footerItem);

        itemBinder.setItems(items);
    }

    private void collectInstalledApps() {
        // Queries the virtual environment's package manager rather than the host's. From Android N
        // onward MATCH_UNINSTALLED_PACKAGES replaces the older GET_UNINSTALLED_PACKAGES flag, and
        // both also return packages uninstalled with their data kept.
        PackageManager pm = VirtualBootstrap.getPackageManager();

        List<PackageInfo> installedApps = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installedApps = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } else installedApps = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (PackageInfo info: installedApps) {

            // only WeChat and QQ are taken over from the virtual environment
            if (!"com.tencent.mm".equals(info.packageName) && !"com.tencent.mobileqq".equals(info.packageName)) continue;

            ApplicationInfo appInfo = info.applicationInfo;

            // Each matching package becomes an enabled AppInfo with its version, label, package
            // name, APK path and repository stats, and is then added to AppRepository. A null
            // versionName is turned into "" before being passed to getStats.
            AppInfo app = new AppInfo();
            app.enabled = true;
            app.versionCode = info.versionCode;
            app.versionName = info.versionName;
            app.versionName = app.versionName == null ? "" : app.versionName;
            app.appName = appInfo.loadLabel(pm).toString();
            app.packageName = info.packageName;
            app.apkPath = appInfo.sourceDir;
            app.stats = AppRepository.getInstance().getStats(app.appName, app.packageName, app.versionName);

            AppRepository.getInstance().addApp(app);
        }
    }

    @Override
    public void saveMode() {
        // Only navigates to the script_mode_setting route. After destroy, the proxy supplies the
        // application context for this.
        Router.build("script_mode_setting").navigate(view.getContext());
    }

    /**
     * EventBus delivers each of these handlers on the main thread, and each forwards to the proxy,
     * so events arriving after destroy are dropped there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppInstallEvent(AppInstallEvent event) {
        Logger.log("GameLibraryPresenter", "app installed or uninstalled");
        this.view.reloadGames();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptRepositoryChange(ScriptRepositoryEvent event) {
        Logger.log("GameLibraryPresenter", "script repository changed");
        this.view.reloadScripts();
    }

    /**
     * Receives the event posted by AddGamePresenter.postGameListEdit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameListEdit(GameListEditEvent event) {
        Logger.log("GameLibraryPresenter", "game list edited");
        this.view.reloadGames();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptModeChange(ScriptModeChangeEvent event) {
        Logger.log("GameLibraryPresenter", "script mode changed");
        this.view.refreshMode();
    }

    /**
     * Wraps the view so every callback is dropped once clearView runs, and getContext falls back
     * to AppUtils.getContext().
     */
    private static class ViewProxy implements GameLibraryContract.View {

        GameLibraryContract.View view;

        @Override
        public Context getContext() {
            if (this.view != null) {
                return this.view.getContext();
            }
            return AppUtils.getContext();
        }

        @Override
        public void reloadScripts() {
            if (this.view != null) {
                this.view.reloadScripts();
            }
        }

        @Override
        public void reloadGames() {
            if (this.view != null) {
                this.view.reloadGames();
            }
        }

        @Override
        public void refreshMode() {
            if (this.view != null) {
                this.view.refreshMode();
            }
        }

        public void setView(GameLibraryContract.View view) {
            this.view = view;
        }

        public void clearView() {
            this.view = null;
        }

    }
}
