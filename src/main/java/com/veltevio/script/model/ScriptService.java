package com.veltevio.script.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenbevik.engine.IScriptEngineRunner;
import com.fenbevik.engine.ScriptEngineRunnerListener;
import com.fenbevik.engine.ScriptEngineRunnerParam;
import com.fenbevik.engine.ScriptEngineRunnerProxy;
import com.fenbevik.support.EngineBroadcastActions;
import com.veltevio.ipc.FloatClientImpl;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.user.model.UserInfo;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.root.RootManager;

/**
 * 脚本引擎宿主：启动、停止脚本，并把引擎回调转给浮窗
 */
public class ScriptService extends Service {

    public static final String ACTION_START = "com.veltevio.script.action.START";
    public static final String ACTION_STOP = "com.veltevio.script.action.STOP";
    public static final String EXTRA_SCRIPT_ID = "script_id";

    private IScriptEngineRunner runner;
    private ScriptEngineRunnerListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        runner = ScriptEngineRunnerProxy.newInstance(getApplication());
        runner.setService(this);
        listener = new ScriptEngineRunnerListener(this, true) {
            @Override
            public void onCallback(int cmd, OnCallbackListener callbackListener, Object... params) {
                FloatClientImpl client = ScriptRuntimeManager.getFloatClient();
                switch (cmd) {
                    case 1:
                        runner.doRun();
                        break;
                    case 307:
                        client.onScriptRunSuccess(0);
                        break;
                    case 13:
                    case 14:
                    case 117:
                    case 202:
                    case 203:
                    case 205:
                    case 207:
                    case 208:
                    case 211:
                    case 212:
                    case 305:
                        client.onScriptError(params.length > 0 && params[0] instanceof String
                                ? (String) params[0] : "脚本启动失败（" + cmd + "）");
                        break;
                    case 206:
                    case 213:
                    case 215:
                        client.onScriptForbidden(cmd);
                        break;
                    case 306:
                    case 308:
                    case 309:
                    case 312:
                        client.onScriptStop(cmd);
                        break;
                }
            }

            @Override
            public void onCallback(Intent intent) {
                if (runner.isRunning()) {
                    runner.doStop();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            int id = intent.getIntExtra(EXTRA_SCRIPT_ID, 0);
            runner.doGentRoot(listener, buildParam(id), getRunningMode(), ScriptService.class);
        } else if (ACTION_STOP.equals(action) && runner.isRunning()) {
            runner.doStop();
        }
        return START_NOT_STICKY;
    }

    private int getRunningMode() {
        if (ScriptRuntimeManager.getRuntimeMode() == ScriptRuntimeManager.RuntimeMode.IN_GAME) {
            return 4;
        }
        return RootManager.getInstance().getRootMode() == 2 ? 5 : 6;
    }

    private ScriptEngineRunnerParam buildParam(int id) {
        String smallPath = EngineBroadcastActions.getScriptExtraFilePath(id);
        UserInfo user = UserManager.getUserInfo();
        return new ScriptEngineRunnerParam(id, EngineBroadcastActions.getScriptFilePath(id),
                FileUtils.exists(smallPath) ? smallPath : "", user.toJson().toString().getBytes(),
                user.getUin(), user.getLoginKey(), ScriptConfig.getInstance().getChannelId());
    }

    @Override
    public void onDestroy() {
        runner.doStop();
        listener.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
