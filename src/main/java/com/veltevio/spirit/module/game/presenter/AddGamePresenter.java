/*
 * Builds the add-game list on a background executor. It collects installed apps, splits them into
 * already-added and not-yet-added, sorts the latter by pinyin initials, and hands a flat list of
 * hints and app rows to the view. addGame and removeGame change AppRepository under a progress
 * overlay and then rebuild the same list. loadGames is synchronized, so overlapping rebuilds run
 * one at a time over the shared app lists and hint items.
 */
package com.veltevio.spirit.module.game.presenter;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.veltevio.base.app.AppInfo;
import com.veltevio.base.app.AppRepository;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.spirit.module.game.AddGameContract;
import com.veltevio.spirit.module.game.event.GameListEditEvent;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.util.AppIconCache;
import com.veltevio.spirit.util.BackgroundExecutor;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AddGamePresenter implements AddGameContract.Presenter {

    private AddGameContract.View view;
    /**
     * Holds the installed-app map, fetched on the first collectApps and reused afterwards.
     * Packages installed later are therefore not seen by this presenter instance.
     */
    private Map<String, AppInfo> appMap;

    private List<AppInfo> addedApps;
    private List<AppInfo> unaddedApps;

    /**
     * Both hint items are reused across rebuilds, and emptyHint's label is rewritten on every
     * load.
     */
    private GameItem emptyHint= new GameItem("添加更多本地应用至快捷启动列表");
    private GameItem deleteHint = new GameItem("可进行删除操作");

    /**
     * Orders apps by the lower-cased short pinyin of appName, compared char by char, with the
     * shorter name first when one is a prefix of the other. A null app or null name sorts before a
     * non-null one.
     */
    private Comparator<AppInfo> comparator = new Comparator<AppInfo>() {

        @Override
        public int compare(AppInfo this_, AppInfo another) {
            if (this_ == another) {
                return 0;
            }

            if (this_ == null || this_.appName == null) {
                return -1;
            }
            if (another == null || another.appName == null) {
                return 1;
            }

            String thisname = null;
            String anothername = null;

            // If conversion throws, each name still null falls back to the raw appName. If the
            // first call throws, both use appName. If only the second throws, thisname keeps its
            // pinyin.
            try {
                thisname = PinyinHelper.getShortPinyin(this_.appName);
                anothername = PinyinHelper.getShortPinyin(another.appName);
            } catch (PinyinException e) {
                e.printStackTrace();
                thisname = !TextUtils.isEmpty(thisname) ? thisname : this_.appName;
                anothername = !TextUtils.isEmpty(anothername) ? anothername : another.appName;
            }

            Logger.log("AddGamePresenter", "this:" + thisname + ", another:" + anothername + ", ");

            thisname = thisname.toLowerCase();
            anothername = anothername.toLowerCase();

            int len1 = thisname.length();
            int len2 = anothername.length();

            // For "abc" vs "abd", index 2 compares 'c' < 'd' and returns -1. For "ab" vs "abc",
            // the loop ends with no difference and the length check returns -1.
            for (int i = 0; i < len1 && i < len2; i++) {
                char char1 = thisname.charAt(i);
                char char2 = anothername.charAt(i);
                if (char1 > char2) return 1;
                else if (char1 < char2) return -1;
            }

            if (len1 > len2) return 1;
            if (len2 > len1) return -1;

            return 0;
        }
    };

    public AddGamePresenter(AddGameContract.View view) {
        this.view = view;
    }

    @Override
    public void postGameListEdit() {
        EventBus.getDefault().post(new GameListEditEvent());
    }

    @Override
    public void load(int type) {

        // Any positive type shows an empty list and skips loading. Only zero or negative types
        // collect apps.
        if (type > 0) {
            view.showGames(new ArrayList<GameItem>());
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadGames();
            }
        });
    }

    /**
     * Runs on the executor thread. The 200 ms pause comes before collection, and an interrupt only
     * cuts it short.
     */
    private synchronized void loadGames() {
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        collectApps();

        Collections.sort(unaddedApps, comparator);

        List<GameItem> list = new ArrayList<>();

        // The result order is: the delete hint followed by the added apps (only when any exist),
        // then emptyHint, then the sorted unadded apps. Added apps keep the repository's order.
        if (addedApps.size() > 0) {
            list.add(deleteHint);
            for (AppInfo app: addedApps) {
                GameItem item = new GameItem(app, GameItem.TYPE_APP);
                list.add(item);
            }
        }

        // When nothing is left to add, the hint switches to the no-games label. Otherwise it is
        // reset to the add-more label.
        if (unaddedApps.size() <= 0) {
            emptyHint.setLabel("暂无游戏");
        } else {
            emptyHint.setLabel("添加更多本地应用至快捷启动列表");
        }

        list.add(emptyHint);

        for (AppInfo app: unaddedApps) {
            GameItem item = new GameItem(app, GameItem.TYPE_ADDITION);
            list.add(item);
        }

        // showGames is called on the executor thread, not necessarily the main thread.
        view.showGames(list);
        ActionReporter.getInstance().goBack();
    }

    @Override
    public void addGame(final GameItem app) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Progress view 100002 is shown non-cancelable before the repository write and
                // rebuild run on the executor.
                FloatViewConfig.ProgressConfig config = new FloatViewConfig.ProgressConfig().setCancelable(false).setMessage("添加中");
                ActionReporter.getInstance().show(100002, config);

                app.getAppInfo().enabled = false;
                AppRepository.getInstance().addApp(app.getAppInfo());

                // Rebuilding in the same task keeps the list in step with the write, and the toast
                // follows the rebuild. Other screens learn of the change only through
                // postGameListEdit.
                loadGames();
                ToastUtil.show("添加成功");
            }
        });
    }

    @Override
    public void removeGame(final GameItem app) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Mirrors addGame: a non-cancelable progress view, the repository change, a
                // rebuild, and then a toast, all on the executor.
                FloatViewConfig.ProgressConfig config = new FloatViewConfig.ProgressConfig().setCancelable(false).setMessage("删除中");
                ActionReporter.getInstance().show(100002, config);

                AppRepository.getInstance().removeApp(app.getAppInfo());

                loadGames();
                ToastUtil.show("删除成功");
            }
        });
    }

    /**
     * Builds unaddedApps as the installed apps minus this application's own package and any
     * package in the added list, then loads icons for both lists.
     */
    private void collectApps() {
        if (appMap == null) {
            appMap = AppRepository.getInstance().getInstalledAppMap();
            AppRepository.getInstance().getRecentApps();
        }

        List<AppInfo> added = AppRepository.getInstance().getAddedApps();
        List<AppInfo> unadded = new ArrayList<>();

        for (Map.Entry<String, AppInfo> entry: appMap.entrySet()) {
            if (entry.getKey().equals(AppUtils.getApplication().getPackageName())) continue;

            boolean unfound = true;
            // Performs a linear scan for each installed app, so the cost is the installed count
            // times the added count.
            for (AppInfo finder: added) {
                if (finder.packageName.equals(entry.getKey())) {
                    unfound = false;
                    break;
                }
            }

            if (unfound) {
                AppInfo app = entry.getValue();
                // Icons are written onto the AppInfo objects held in the cached map, so they stay
                // on those objects between loads.
                app.icon = AppIconCache.getAppIcon(app.packageName);
                unadded.add(app);
            }
        }

        // Both fields are replaced together after the loop, inside synchronized loadGames, so the
        // sort and list building see a matching pair.
        unaddedApps = unadded;
        addedApps = added;

        for (AppInfo app: addedApps) {
            app.icon = AppIconCache.getAppIcon(app.packageName);
        }
    }

}
