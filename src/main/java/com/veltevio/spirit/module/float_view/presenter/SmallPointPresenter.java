/*
 * Drives the floating point's script controls by turning taps into script runtime calls and
 * turning EventBus messages back into view states. The constructor binds itself to the view and
 * registers with EventBus, whose handlers here run on the main thread. isScriptRunning changes
 * only through incoming events and the volume-key stop path, never in toggleScript, so the toggle
 * flips meaning only after the runtime reports back. In in-game mode on Lollipop and later,
 * screen-capture permission is requested before a start.
 */
package com.veltevio.spirit.module.float_view.presenter;

import android.os.Build;
import android.os.RemoteException;
import android.view.View;

import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.runtime.ServiceMessage;
import com.veltevio.script.model.ScriptEvent;
import com.veltevio.spirit.module.float_view.FloatViewContract;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.xxlib.utils.LogUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxtengine.virtual.ingame.GameDataProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmallPointPresenter implements FloatViewContract.FloatViewPresenter {

    /**
     * Set in the constructor; the view receives this presenter back through setPresenter.
     */
    private FloatViewContract.FloatViewView view;

    /**
     * Read by toggleScript to choose between start and stop; written only from the main-thread
     * event handlers.
     */
    private boolean isScriptRunning = false;

    public SmallPointPresenter(FloatViewContract.FloatViewView view) {

        this.view = view;

        this.view.setPresenter(this);

        EventBus.getDefault().register(this);

    }

    @Override
    public void toggleScript() {

        try{
            // Starting reports two stats events and shows the starting state, then starts the
            // script with the id from ScriptConfig.
            if(!isScriptRunning){
                StatsReporter.getInstance().newEvent().put("from_where", "1").report(1000);
                StatsReporter.getInstance().newEvent().put("script_id", String.valueOf(ScriptConfig.getInstance().getScriptId())).report(1801);
                view.showStarting();

                // In this mode a screen-capture grant is needed first. The script starts only from
                // onSuccess, and a failure only shows a toast, leaving the view in the starting
                // state.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScriptRuntimeManager.getRuntimeMode() == ScriptRuntimeManager.RuntimeMode.IN_GAME){

                    GameDataProvider.getInstance().requestScreenCapture(new GameDataProvider.ScreenRecordCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                int id  = ScriptConfig.getInstance().getScriptId();
                                LogUtils.Logger.debug("SmallPointPresenter", "get binder server to run script, id = " + id);
                                // Exceptions from the runtime client here are logged rather than
                                // propagated, because this callback runs outside the surrounding
                                // RemoteException handler.
                                ScriptRuntimeManager.getScriptClient().startScript(id);
                            } catch (Exception e) {
                                LogUtils.Logger.error("SmallPointPresenter", "get binder server ex = " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.show("此设备缺少必要的截屏功能，将无法正常运行脚本");
                        }
                    });
                }else{
                    ScriptRuntimeManager.getScriptClient().startScript(ScriptConfig.getInstance().getScriptId());
                }


            }else{
                // Stopping also shows the starting state; the idle state appears only when
                // SCRIPT_RUN_END or a not-running status message arrives.
                view.showStarting();
                ScriptRuntimeManager.getScriptClient().stopScript();
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    @Override
    public void showHideDialog() {

        // The flag is written only by this dialog's negative button; once it is true, hiding skips
        // the dialog and hides the float views directly.
        if(!PreferenceHelper.getBoolean("NEVER_SHOW_HIDE_SPIRIT_DIALOG", false)){

            StatsReporter.getInstance().report(1806);

            FloatViewConfig.DialogConfig config = new FloatViewConfig.DialogConfig();

            // Outside touches are ignored, so only the buttons act on this dialog. Both buttons
            // hide the float views, and the negative one first stores the never-show flag.
            config.dismissOnTouchOutside = false;
            config.content = "可从小精灵中打开游戏再次唤出浮窗";
            config.negativeText = "不再提示";
            config.positiveText = "我知道了";
            config.negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 不再提示
                    PreferenceHelper.putBoolean("NEVER_SHOW_HIDE_SPIRIT_DIALOG", true);
                    TaskManager.getInstance().getScreen().hideFloatViews();
                }
            };
            config.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 我知道了
                    TaskManager.getInstance().getScreen().hideFloatViews();
                }
            };

            // 显示弹窗
            TaskManager.getInstance().getScreen().show(100001, config);
        }else{
            TaskManager.getInstance().getScreen().hideFloatViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatViewEventReceived(final ServiceMessage msg){
        // Message values other than these two are ignored.
        switch (msg){
            case SCRIPT_STATUS_QUERY_RESULT_NOT_RUNNING:
                isScriptRunning = false;
                view.hideRunningState();
                view.showIdleState();
                LogUtils.Logger.debug("SmallPointPresenter","SCRIPT_STATUS_QUERY_RESULT_NOT_RUNNING is show");
                break;
            case VOLUME_CHANGE:
                boolean showByVolume = PreferenceHelper.getBoolean("IS_HIDE_VIEW_WHEN_RUNNING_AND_SHOW_BY_VOLUME_KEY_SWITCH_OPEN", false);
                // Stop-by-volume defaults to true, and while it is on, the show-by-volume setting
                // has no effect; with both on, a volume press stops a running script rather than
                // showing the view.
                boolean stopByVolume = PreferenceHelper.getBoolean("IS_STOP_SPIRIT_BY_VOLUME_KEY_OPEN", true);

                if(showByVolume && !stopByVolume){

                    view.showFloatView();
                }else if(stopByVolume){
                    if(isScriptRunning){
                        try{
                            ScriptRuntimeManager.getScriptClient().stopScript();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }
                        // The running state is reset locally right after stopScript instead of
                        // waiting for SCRIPT_RUN_END; if that event arrives, its handler skips the
                        // reset because the flag is already false.
                        isScriptRunning = false;
                        view.hideRunningState();
                        view.showIdleState();
                    }
                }
                LogUtils.Logger.debug("SmallPointPresenter","VOLUME_CHANGE is show");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptEventReceived(final ScriptEvent event){
        // A successful start hides the whole float view when the hide setting is on, and it still
        // switches the view to the running state.
        if(event.getState() == ScriptEvent.ScriptEventType.SCRIPT_RUN_SUCCESS){
            StatsReporter.getInstance().report(1802);
            // 脚本开始运行
            boolean isHide = PreferenceHelper.getBoolean("IS_HIDE_VIEW_WHEN_RUNNING_AND_SHOW_BY_VOLUME_KEY_SWITCH_OPEN", false);
            if(isHide){
                view.hideFloatView();
                LogUtils.Logger.debug("SmallPointPresenter","onScriptEventReceived is hide");
            }
            LogUtils.Logger.debug("SmallPointPresenter","run success");
            view.showRunning();
            isScriptRunning = true;
        }else if(event.getState() == ScriptEvent.ScriptEventType.SCRIPT_RUN_END){
            // 脚本结束运行时
            if(isScriptRunning){
                isScriptRunning = false;
                view.hideRunningState();
                view.showIdleState();
                LogUtils.Logger.debug("SmallPointPresenter","run end");
            }
        }
    }
}
