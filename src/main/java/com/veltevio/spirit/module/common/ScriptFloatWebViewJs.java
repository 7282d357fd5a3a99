/*
 * Handles the page's jump-to-task-list call inside the floating web view. It parses the JSON
 * message and, for taskType 3, opens the trial task screen and then stops the running script.
 * Other task types do nothing, and malformed JSON is only printed.
 */
package com.veltevio.spirit.module.common;

import android.os.RemoteException;

import com.veltevio.ipc.ScriptRuntimeManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.widget.webview.WebViewNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class ScriptFloatWebViewJs extends WebViewJsHandler {

    public ScriptFloatWebViewJs(WebViewNotifier notifier, String url) {
        super(notifier, url);
    }

    @Override
    protected void jsCallback_jumpToTaskList(String message) {
        try {
            JSONObject object = new JSONObject(message);
            int taskType = object.getInt("taskType");
            Logger.log("ScriptFloatWebViewJSMan", "jsCallback_jumpToTaskList--taskType:" + taskType);
            switch (taskType) {
                case 3:
                    ViewJumpManager.startTaskGameTrial();
                    try {
                        // In SHELL_SERVER mode the script is stopped only when the current process
                        // is the package name plus ":float"; any other process returns after the
                        // jump. In other runtime modes the stop always follows the jump.
                        if (ScriptRuntimeManager.getRuntimeMode() == ScriptRuntimeManager.RuntimeMode.SHELL_SERVER
                                && !AppUtils.isSameProcess(AppUtils.getProcessName(), AppUtils.getPackageName() + ":float")) {
                            return;
                        }
                        // A RemoteException from this call is printed; the activity launch has
                        // already been issued by then.
                        ScriptRuntimeManager.getScriptClient().stopScript();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
