/*
 * Presenter for the script screen. It loads the script info from ScriptInfoRepository into the
 * view and suggests a resolution when the manufacturer check reports support. It also shows
 * recommended tasks and routes button taps to a login dialog, the game library, web pages,
 * settings, purchase pages, and chat or clipboard actions. The constructor registers it on the
 * default EventBus and onDestroy unregisters it, so the view must call onDestroy before it goes
 * away. Its subscribers run on the main thread, so each can touch the view directly. refresh
 * starts the launcher, loads the script and, when the task entrance is enabled, asks for a
 * recommended task.
 */
package com.veltevio.spirit.module.script.presenter;

import android.content.Intent;

import com.veltevio.basic_lib.devicecheck.ManufactureCheckUtil;
import com.veltevio.basic_lib.devicecheck.QQApiUtils;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.router.Router;
import com.veltevio.script.model.ScriptEvent;
import com.veltevio.script.model.ScriptPairUtils;
import com.veltevio.script.model.event.ScriptStateChangedEvent;
import com.veltevio.spirit.module.StateListener;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.script.MainContract;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.module.script.manager.ScriptLauncher;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.spirit.module.task.request.TaskRequests;
import com.veltevio.spirit.util.DialogQueue;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.UserManager;
import com.proto.model.ScriptPairProto;
import com.proto.model.ScriptProto;
import com.protocol.message.TaskProto;
import com.xxlib.utils.ClipboardUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPresenter implements MainContract.Presenter {

    /**
     * The view this presenter drives; it also supplies the Context for every navigation, dialog
     * and clipboard call.
     */
    private final MainContract.ScriptView view;

    public MainPresenter(MainContract.ScriptView view) {
        this.view = view;
        // Links the view back to this presenter before the EventBus registration on the next step
        // lets any event arrive.
        this.view.setPresenter(this);

        EventBus.getDefault().register(this);
    }

    /**
     * Each network time sync event only asks the view to redraw its license state; the event's
     * content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeTick(NetTimeSync event) {
        view.refreshLicenseState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveScriptEvent(ScriptEvent event) {
        // Other script event states are ignored. On an info update the view is filled from the
        // repository's current info, not from the event.
        if (event.getState() == ScriptEvent.ScriptEventType.SCRIPT_INFO_UPDATE) {
            view.getStatusView().hide();
            view.showScriptInfo(ScriptInfoRepository.getInstance().getScriptInfo());
        }
    }

    /**
     * A script state change does not touch the view here; it only makes the repository refresh its
     * info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptStateChanged(ScriptStateChangedEvent event) {
        ScriptInfoRepository.getInstance().refreshScriptInfo();
    }

    @Override
    public void refresh() {
        // The launcher starts first, then the script load, then the optional task request, which
        // runs whatever the load's outcome.
        ScriptLauncher.start(view.getContext());
        loadScript();
        if (ScriptConfig.getInstance().isTaskEntranceShow()) {
            requestRecommendTask();
        }
    }

    @Override
    public void loadScript() {
        // The loading state covers the view until one of the listener callbacks below hides it.
        view.getStatusView().showLoading();
        // Cached info is cleared before the request so that the new response is what the view
        // shows.
        ScriptInfoRepository.getInstance().clearScriptInfo();
        ScriptInfoRepository.getInstance().requestScriptInfo(new StateListener() {
            @Override
            public void onEventData(Object data) {
                // The data is cast without a check, so the repository has to deliver a
                // ScriptProto.ScriptInfo here.
                ScriptProto.ScriptInfo scriptInfo = (ScriptProto.ScriptInfo) data;
                onScriptInfo(scriptInfo);
            }

            public void onScriptInfo(ScriptProto.ScriptInfo scriptInfo) {
                logScriptInfo(scriptInfo);
                // On success the status view is hidden first, then the info, author description
                // and resolution check are applied.
                view.getStatusView().hide();
                view.showScriptInfo(scriptInfo);
                view.setAuthorDescription(ScriptConfig.getInstance().getAuthorDescription());
                adjustResolution(scriptInfo.getResolutionList());
            }

            @Override
            public void onEvent() {
                view.getStatusView().hide();
                view.getStatusView().showNoNet();
            }

            @Override
            public void onEventCode(int errorCode) {
                view.getStatusView().hide();
                view.getStatusView().showNoNet();
            }
        });
    }

    /**
     * Writes each field of the script info to the log. A null info logs nothing, and the developer
     * fields are logged only when developer info exists.
     */
    private void logScriptInfo(ScriptProto.ScriptInfo scriptInfo) {
        if (scriptInfo == null) return;
        Logger.log("MainPresenter", "getTouchProductId = " + scriptInfo.getTouchProductId());
        Logger.log("MainPresenter", "getTitle = " + scriptInfo.getTitle());
        Logger.log("MainPresenter", "getLifeState = " + scriptInfo.getLifeState());
        Logger.log("MainPresenter", "getIsFree = " + scriptInfo.getIsFree());
        Logger.log("MainPresenter", "getUseState = " + scriptInfo.getUseState());
        Logger.log("MainPresenter", "getValidTime(minute) = " + scriptInfo.getValidTime());
        Logger.log("MainPresenter", "getTrialTime(hour) = " + scriptInfo.getTrialTime());
        Logger.log("MainPresenter", "getDayTrialTime(minute) = " + scriptInfo.getDayTrialTime());
        Logger.log("MainPresenter", "getShortDesc = " + scriptInfo.getShortDesc());
        if (scriptInfo.getDeveloperInfo() != null) {
            Logger.log("MainPresenter", "getHeadUrl = " + scriptInfo.getDeveloperInfo().getHeadUrl());
            Logger.log("MainPresenter", "getNickName = " + scriptInfo.getDeveloperInfo().getNickName());
        }
        Logger.log("MainPresenter", "getDeveloperQq = " + scriptInfo.getDeveloperQq());
        Logger.log("MainPresenter", "getTouchAssistQqGroup = " + scriptInfo.getTouchAssistQqGroup());
        Logger.log("MainPresenter", "getVersion = " + scriptInfo.getVersion());
        Logger.log("MainPresenter", "getAppName = " + scriptInfo.getAppName());
        Logger.log("MainPresenter", "getPkgName = " + scriptInfo.getPkgName());
        Logger.log("MainPresenter", "getRunTimestamp = " + scriptInfo.getRunTimestamp());
        Logger.log("MainPresenter", "getGuideUrl = " + scriptInfo.getGuideUrl());
        Logger.log("MainPresenter", "getBuyUrl = " + scriptInfo.getBuyUrl());
    }

    @Override
    public void openGameLibrary() {
        // A new queue is made per tap. When the user is logged in nothing is enqueued and the
        // router opens the game library directly.
        final DialogQueue dialogQueue = new DialogQueue(view.getContext());
        if (!UserManager.isLoggedIn()) { //没登录
            dialogQueue.enqueue(DialogUtils.createScriptLoginDialog(view.getContext()));
        } else {
            Router.build("game_library")
                    .navigate(view.getContext());
        }
        // Called in both branches; it shows the login dialog when one was enqueued.
        dialogQueue.next();
    }

    /**
     * Runs the manufacturer check asynchronously. Only when it reports support and the current
     * screen is not already among the script's resolutions does it tell the view which resolution
     * to switch to. 720x1280 wins over 1080x1920 when both are listed; a list of 1080x1920 and
     * 1440x2560 gives 1080x1920 with getDpiBucket(1080). With neither listed, the smallest listed
     * resolution is suggested.
     */
    private void adjustResolution(final List resolutions) {
        ManufactureCheckUtil.checkAsync(new ManufactureCheckUtil.ResultCallback() {
            @Override
            public void onResult(boolean isSupport) {
                //定制机辅助调整
                if (isSupport) {
                    int dpiBucket = 0;
                    int width = 0;
                    int height = 0;

                    boolean isCompatible = false;

                    // No tip is shown when the device's own screen already fits one of the
                    // script's resolutions.
                    if (ScriptPairUtils.isScreenSupported(view.getContext(), resolutions)) {
                        return;
                    }

                    //优先匹配常用分辨率
                    if (ScriptPairUtils.containsResolution(720, 1280, resolutions)) {
                        isCompatible = true;
                        dpiBucket = ScriptPairUtils.getDpiBucket(720);
                        width = 720;
                        height = 1280;
                    } else if (ScriptPairUtils.containsResolution(1080, 1920, resolutions)) {
                        isCompatible = true;
                        dpiBucket = ScriptPairUtils.getDpiBucket(1080);
                        width = 1080;
                        height = 1920;
                    }
                    if (isCompatible) {
                        view.showResolutionTip(width, height, dpiBucket);
                        return;
                    }
                    ScriptPairProto.Resolution resolution = ScriptPairUtils.findSmallestResolution(resolutions);
                    if (resolution != null) {
                        width = resolution.getWidth();
                        height = resolution.getHeight();
                        dpiBucket = ScriptPairUtils.getDpiBucket(resolution.getWidth());
                    }
                    // When findSmallestResolution returns null the tip is still shown, with width,
                    // height and bucket left at 0.
                    view.showResolutionTip(width, height, dpiBucket);
                }
            }
        });
    }

    @Override
    public void copyDeveloperQq() {
        // With QQ installed, a chat opens with the developer QQ. Without it, the number is copied
        // to the clipboard. Either needs the script info loaded; before that a tap does nothing.
        if (QQApiUtils.isQQInstalled(view.getContext()) && ScriptInfoRepository.getInstance().getScriptInfo() != null) {
            QQApiUtils.openChat(view.getContext(), ScriptInfoRepository.getInstance().getScriptInfo().getDeveloperQq());
        } else {
            if (ScriptInfoRepository.getInstance().getScriptInfo() != null) {
                ClipboardUtils.copy(view.getContext(), ScriptInfoRepository.getInstance().getScriptInfo().getDeveloperQq(),
                        "已复制到黏贴板", false);
            }
        }
    }

    @Override
    public void copyQqGroup() {
        // Same rule as copyDeveloperQq, applied to the assist QQ group.
        if (QQApiUtils.isQQInstalled(view.getContext()) && ScriptInfoRepository.getInstance().getScriptInfo() != null) {
            QQApiUtils.openGroupCard(view.getContext(), ScriptInfoRepository.getInstance().getScriptInfo().getTouchAssistQqGroup());
        } else {
            if (ScriptInfoRepository.getInstance().getScriptInfo() != null) {
                ClipboardUtils.copy(view.getContext(), ScriptInfoRepository.getInstance().getScriptInfo().getTouchAssistQqGroup(),
                        "已复制到黏贴板", false);
            }
        }
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(view.getContext(), SettingActivity.class);
        view.getContext().startActivity(intent);
    }

    @Override
    public void openActivationCode() {
        // The activation code and get-more-time buttons differ only in the flag passed to buyScript.
        ViewJumpManager.buyScript(view.getContext(), true);
    }

    @Override
    public void openUsageGuide() {
        // The page opens with an empty title, and the URL is the loaded script's guide URL; before
        // the script info is loaded a tap does nothing.
        if (ScriptInfoRepository.getInstance().getScriptInfo() == null) {
            return;
        }
        Router.build("web")
                .withString("webview_title", "")
                .withString("webview_url", ScriptInfoRepository.getInstance().getScriptInfo().getGuideUrl())
                .navigate(view.getContext());
    }

    @Override
    public void openGetMoreTime() {
        // Same call as openActivationCode, with the flag false instead of true.
        ViewJumpManager.buyScript(view.getContext(), false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in the constructor; while registered, EventBus keeps a
        // reference to this presenter and, through it, the view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches a recommended task and decides from its type whether to show it, keeping the last
     * shown task id and time in preferences. A response without data, recommend data or a
     * recommendation is dropped silently.
     */
    private void requestRecommendTask() {
        TaskRequests.requestRecommendTask(new ReportCallback() {

            @Override
            public void onSuccess(NetworkResponse response) {
                if (response == null || response.data == null) {
                    return;
                }
                TaskProto.RecommendTaskData recommend = ((TaskProto.RecommendTaskRes) response.data).getRecommendTaskData();
                if (recommend == null || recommend.getRecommend() == null) {
                    return;
                }
                TaskProto.TaskInfo task = recommend.getRecommend().getTask();
                // Types 1 and 2 share the same stored id, so a task shown under one type counts as
                // already seen by the other's id check. Types other than 1, 2 and 3 show nothing.
                switch (recommend.getRecommend().getType()) {
                    case 1: //与上次不同时展示
                        // Example: with stored id 42, task 42 is not shown; task 43 is shown and
                        // 43 is stored.
                        if (task.getTaskId() != PreferenceHelper.getLong("KEY_FOR_RECOMMEND_TASK_ID", -1l)) {
                            view.showRecommendTask(task);
                            PreferenceHelper.putLong("KEY_FOR_RECOMMEND_TASK_ID", task.getTaskId());
                        }
                        break;
                    case 2: //每日一次
                        // Shown when the id changed or at least 86,400,000 ms (24 hours) have
                        // passed since the stored time. The same id shown 23 hours ago stays
                        // hidden; at 25 hours it is shown again and both id and time are
                        // overwritten.
                        if (task.getTaskId() != PreferenceHelper.getLong("KEY_FOR_RECOMMEND_TASK_ID", -1l)
                                || (System.currentTimeMillis() - PreferenceHelper.getLong("KEY_FOR_RECOMMEND_TIME")) >= 24 * 60 * 60 * 1000) {
                            view.showRecommendTask(task);
                            PreferenceHelper.putLong("KEY_FOR_RECOMMEND_TASK_ID", task.getTaskId());
                            PreferenceHelper.putLong("KEY_FOR_RECOMMEND_TIME", System.currentTimeMillis());
                        }
                        break;
                    case 3: //每次都展示
                        // Nothing is stored here, so showing under type 3 leaves the id and time
                        // used by types 1 and 2 unchanged.
                        view.showRecommendTask(task);
                        break;
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // Failures are only logged and the view is not told; onError below does nothing.
                Logger.log("MainPresenter", "requestRecommendTask--onFailure:" + error.message);
            }

            @Override
            public void onError(int errorCode, int realErrorCode) {

            }
        });
    }
}
