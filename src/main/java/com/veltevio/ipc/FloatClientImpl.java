/*
 * Turns engine callbacks into app-side signals. A run starting or ending becomes a ScriptEvent on
 * the default EventBus, a volume key becomes a ServiceMessage, and a failure becomes a toast
 * followed by a stop event.
 */
package com.veltevio.ipc;

import android.os.Process;

import com.veltevio.runtime.ServiceMessage;
import com.veltevio.script.model.ScriptEvent;
import com.xxlib.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The float side of the engine host: turns run results into ScriptEvents, toasts and messages.
 */
public class FloatClientImpl {

    protected static FloatClientImpl sInstance;

    public void onScriptRunSuccess(int error) {
        EventBus.getDefault().post(new ScriptEvent().setState(ScriptEvent.ScriptEventType.SCRIPT_RUN_SUCCESS));
    }

    public void onScriptStop(int reason) {
        EventBus.getDefault().post(new ScriptEvent().setState(ScriptEvent.ScriptEventType.SCRIPT_RUN_END));
    }

    public void showToast(String toast) {
        ToastUtil.show(toast);
    }

    public void onVolumeChange(boolean volumeUp) {
        EventBus.getDefault().post(ServiceMessage.VOLUME_CHANGE);
    }

    public void onScriptForbidden(int err) {
        // The toast ends with the error code in parentheses; the run is then reported as ended,
        // like any other stop.
        showToast("脚本剩余时间不足或已停用，请续费后再运行（" + err + "）");
        onScriptStop(err);
    }

    public void onScriptError(String error) {
        showToast(error);
        // Passes stop reason 0, not an error code.
        onScriptStop(0);
    }

    public int getSeniorPluginTargetPid() {
        // Returns this process's own id.
        return Process.myPid();
    }
}
