/*
 * Process-wide cache of the current script's server details. requestScriptInfo answers from the
 * cache when it can. Otherwise it queues the listener and calls refreshScriptInfo, which notifies
 * and clears every queued listener after the request ends. The cached info drives the state
 * queries below. getRemainingMinutes uses the network time of its own first call as the start of a
 * countdown that every successful refresh resets.
 */
package com.veltevio.spirit.module.script.manager;

import com.app.protocol.ScriptDetailProtocol;
import com.proto.message.ScriptService;
import com.proto.model.ScriptProto;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.script.model.ScriptDao;
import com.veltevio.script.model.ScriptEvent;
import com.veltevio.script.model.ScriptItem;
import com.veltevio.script.model.ScriptRequest;
import com.veltevio.spirit.module.StateListener;
import com.veltevio.spirit.module.common.time.NetTimeSync;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 脚本信息存储
 */
public class ScriptInfoRepository {

    /**
     * Not volatile, unlike ScriptConfig.instance; getInstance uses the same double-checked
     * pattern.
     */
    private static ScriptInfoRepository instance;

    /**
     * Last computed remaining time; it is set to -1 on each successful refresh and recomputed by
     * getRemainingMinutes.
     */
    private long remainingMinutes = 0;
    /**
     * Network time in ms when the countdown began; 0 means it has not started and the next
     * getRemainingMinutes call sets it.
     */
    private long startTime = 0;

    /**
     * While true, new requestScriptInfo calls join pendingCallbacks instead of starting another
     * request.
     */
    private boolean loading = false;
    private ScriptProto.ScriptInfo scriptInfo;
    /**
     * Copy-on-write, so listeners added while a callback loop is running do not break that loop's
     * iteration.
     */
    private CopyOnWriteArrayList<StateListener> pendingCallbacks = new CopyOnWriteArrayList<>();

    private ScriptInfoRepository() {

    }

    public static ScriptInfoRepository getInstance() {
        if (instance == null) {
            synchronized (ScriptInfoRepository.class) {
                if (instance == null) {
                    instance = new ScriptInfoRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 服务端请求刷新脚本信息
     */
    public void refreshScriptInfo() {
        // Set before the request so callers arriving meanwhile are queued; every exit path below
        // sets it back to false.
        loading = true;
        if (!ScriptRequest.requestScriptDetail(
            ScriptConfig.getInstance().getScriptId(),
            new ReportCallback() {
                @Override
                public void onSuccess(NetworkResponse networkResponse) {
                    ScriptService.Response response = (ScriptService.Response) networkResponse.data;
                    int ret = response.getResultCode();
                    // Only result code 0 with response type 2 counts as success. Anything else
                    // passes the code to every waiting listener.
                    if (ret == 0 && response.getResponseType() == 2) {
                        ScriptDetailProtocol.ScriptInfoList result = response.getScriptList();
                        if (result != null && result.getCount() > 0) {
                            // Only the first script of the list is kept.
                            ScriptProto.ScriptInfo info = result.getScript(0);
                            scriptInfo = info;
                            ScriptDao.getInstance().insertScript(new ScriptItem(scriptInfo));
                            // A fresh info restarts the countdown: startTime 0 makes the next
                            // getRemainingMinutes take a new start time.
                            remainingMinutes = -1;
                            startTime = 0;
                            EventBus.getDefault().post(
                                new ScriptEvent().setState(ScriptEvent.ScriptEventType.SCRIPT_INFO_UPDATE)
                            );
                            // Listeners are told after the cache and the database copy are updated
                            // and the EventBus event is posted, so they see the new info.
                            for (StateListener item : pendingCallbacks) {
                                item.onEventData(info);
                            }
                            pendingCallbacks.clear();
                        } else {
                            // An empty or null list is reported through onEvent, with no error
                            // code, and the cache is left unchanged.
                            for (StateListener item : pendingCallbacks) {
                                item.onEvent();
                            }
                            pendingCallbacks.clear();
                        }
                    } else {
                        for (StateListener item : pendingCallbacks) {
                            item.onEventCode(ret);
                        }
                        pendingCallbacks.clear();
                    }
                    loading = false;
                }

                @Override
                public void onFailure(NetworkResponse networkResponse) {
                    for (StateListener item : pendingCallbacks) {
                        item.onEventCode(networkResponse.code);
                    }
                    pendingCallbacks.clear();
                    loading = false;
                }

                @Override
                public void onProgress(int progress, int max) {

                }
            }
        )) {
            // requestScriptDetail returning false means nothing was sent; queued listeners get
            // onEvent instead of a code.
            for (StateListener item : pendingCallbacks) {
                item.onEvent();
            }
            pendingCallbacks.clear();
            loading = false;
        }
    }

    /**
     * 请求脚本信息
     *
     * @param callback 请求回调对象
     */
    public void requestScriptInfo(final StateListener callback) {
        // Joins the request in flight. The listener is answered when that request completes.
        if (loading) {
            pendingCallbacks.add(callback);
            return;
        }

        // A cached info answers at once. Otherwise the listener is queued first so
        // refreshScriptInfo notifies it too.
        if (scriptInfo != null) {
            callback.onEventData(scriptInfo);
        } else {
            pendingCallbacks.add(callback);
            refreshScriptInfo();
        }
    }

    /**
     * Clearing the cache makes the next requestScriptInfo call go to the server.
     */
    public void clearScriptInfo() {
        scriptInfo = null;
    }

    public ScriptProto.ScriptInfo getScriptInfo() {
        return scriptInfo;
    }

    public boolean isStopped() {
        // Life state 1 counts as stopped; with no info loaded the script is not stopped.
        return scriptInfo != null && scriptInfo.getLifeState() == 1;
    }

    public boolean isEnabled() {
        // With no info loaded the script counts as enabled; otherwise any enable state other than
        // 0 counts.
        if (scriptInfo != null) {
            return scriptInfo.getEnableState() != 0;
        } else {
            return true;
        }
    }

    public boolean hasDuration() {
        if (scriptInfo != null) {
            return scriptInfo.getDuration() > 0;
        }

        return false;
    }

    public boolean isPermanent() {
        if (scriptInfo != null) {
            // Time type 2 counts as permanent.
            return scriptInfo.getTimeType() == 2;
        }

        return false;
    }

    public boolean hasTimedAccess() {
        if (scriptInfo != null) {
            return scriptInfo.getHours() > 0 || scriptInfo.getMinutes() > 0;
        }

        return false;
    }

    /**
     * 获取剩余时长
     *
     * @return long
     */
    public long getRemainingMinutes() {
        // No info yields 0, and startTime is left unset.
        if (scriptInfo == null) {
            return 0;
        }

        // The first call after a refresh anchors the countdown at the current network time.
        if (startTime == 0) {
            //记录下开始时间
            startTime = NetTimeSync.getNetTime();
        }

        // When enabled, only time type 2 counts down from leftMinutes; other types give 0.
        if (isEnabled()) {
            if (scriptInfo.getTimeType() == 2) {
                if (scriptInfo.getLeftMinutes() > 0) {
                    // Elapsed ms are turned into whole minutes by integer division. E.g.
                    // leftMinutes 120 with 1,800,000 ms elapsed gives 120 - 30 = 90.
                    remainingMinutes = scriptInfo.getLeftMinutes() - (NetTimeSync.getNetTime() - startTime) / 1000 / 60;
                } else {
                    remainingMinutes = 0;
                }
            } else {
                remainingMinutes = 0;
            }
        } else {
            if (scriptInfo.getTimeType() == 2) {
                if (scriptInfo.getLeftMinutes() > 0) {
                    remainingMinutes = scriptInfo.getLeftMinutes() - (NetTimeSync.getNetTime() - startTime) / 1000 / 60;
                } else {
                    remainingMinutes = 0;
                }
            } else if (scriptInfo.getHours() > 0 || scriptInfo.getMinutes() > 0) {
                if (scriptInfo.getTimeType() == 0) {
                    // Type 0 uses a fixed length: hours times 60 when hours > 0, otherwise
                    // minutes. E.g. hours 2 and minutes 15 gives 120, with the minutes ignored.
                    remainingMinutes = scriptInfo.getHours() > 0 ? scriptInfo.getHours() * 60 : scriptInfo.getMinutes();
                } else if (scriptInfo.getTimeType() == 1) {
                    if (scriptInfo.getLeftMinutes() > 0) {
                        remainingMinutes = scriptInfo.getLeftMinutes() - (NetTimeSync.getNetTime() - startTime) / 1000 / 60;
                    } else {
                        remainingMinutes = 0;
                    }
                }
            } else {
                remainingMinutes = 0;
            }
        }

        // A negative result, such as -1 left by a refresh or an overrun countdown, is reported as
        // 0.
        return remainingMinutes >= 0 ? remainingMinutes : 0;
    }

    public boolean isUnlimited() {
        if (scriptInfo != null) {
            // Unlimited only when the time type is 2 and leftMinutes equals exactly 52704000.
            return scriptInfo.getTimeType() == 2 && scriptInfo.getLeftMinutes() == 52704000;
        }

        return false;
    }
}
