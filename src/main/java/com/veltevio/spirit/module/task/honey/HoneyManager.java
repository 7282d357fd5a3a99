/*
 * Process-wide holder of the user's honey balance. On each login-state change it first publishes
 * the cached balance from preferences, then asks the server for the current one. On success the
 * value is stored, sent to HoneyBalanceListener instances and posted as a HoneyEvent on EventBus.
 * On failure an event carrying the last known numbers is posted. The requesting flag keeps at most
 * one request in flight.
 */
package com.veltevio.spirit.module.task.honey;

import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.module.task.request.TaskRequests;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserStateListener;
import com.protocol.message.HoneyTaskService;
import com.protocol.message.TaskProto;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.CopyOnWriteArraySet;

public class HoneyManager implements UserStateListener {

    /**
     * Double-checked locking; volatile makes the constructed instance visible to threads that skip
     * the lock.
     */
    private volatile static HoneyManager instance = null;

    /**
     * Set inside the synchronized requestBalance and cleared in callbacks outside that lock;
     * volatile makes the cleared value visible to the next caller.
     */
    private volatile boolean requesting = false;
    private int balance;
    /**
     * Last server result kept between requests; its action becomes 1001 after a success and 1002
     * after a failure.
     */
    private HoneyEvent record;
    private CopyOnWriteArraySet<HoneyBalanceListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The first getInstance call is what subscribes the manager to login changes.
     */
    private HoneyManager() {
        LoginManager.getInstance().addListener(this);
        record = new HoneyEvent();
    }

    public static HoneyManager getInstance() {
        if (instance == null) {
            synchronized (HoneyManager.class) {
                if (instance == null) {
                    instance = new HoneyManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onUserStateChanged(int status) {
        // 蜂蜜提取为本地缓存的蜂蜜数量
        balance = PreferenceHelper.getInt("HONEY_MONEY_BALANCE", 0);
        notifyBalanceChanged(balance);
        // 网络获取最新的蜂蜜数量
        requestBalance();
    }

    private void notifyBalanceChanged(int balance) {
        if (listeners != null && listeners.size() > 0) {
            for (HoneyBalanceListener l : listeners) {
                l.onBalanceChanged(balance);
            }
        }
    }

    /**
     * Writes through to the HONEY_MONEY_BALANCE preference, which onUserStateChanged and the task
     * list builder read back.
     */
    public void setBalance(int balance) {
        this.balance = balance;
        PreferenceHelper.putInt("HONEY_MONEY_BALANCE", this.balance);
        notifyBalanceChanged(this.balance);
    }

    public synchronized void requestBalance() {
        // A call made while a request is outstanding is dropped, not queued.
        if (requesting) {
            return;
        }
        requesting = true;
        TaskRequests.requestAllTasks(new ReportCallback() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                HoneyTaskService.TaskMessage allTask = (HoneyTaskService.TaskMessage) networkResponse.data;
                TaskProto.HoneyInfo honey = allTask.getHoney();
                if (null == record) {
                    record = new HoneyEvent();
                }
                record.setAction(1001);
                record.setCurrent(honey.getCurrent());
                record.setTotal(honey.getTotal());
                setBalance(honey.getCurrent());
                EventBus.getDefault().post
                        (new HoneyEvent().setAction(1001).setCurrent(record.getCurrent()).setTotal(record.getTotal()));
                requesting = false;
                Logger.log("HoneyManager", "Get Honey Suc:" + honey.getCurrent() + ",  " + honey.getTotal());

            }

            @Override
            public void onFailure(NetworkResponse networkResponse) {
                // A failure keeps the previous current and total, so the posted event repeats the
                // last known numbers, or zeroes before any success.
                requesting = false;
                record.setAction(1002);
                EventBus.getDefault().post
                        (new HoneyEvent().setAction(1002).setCurrent(record.getCurrent()).setTotal(record.getTotal()));
                Logger.log("HoneyManager", "Get Honey Failed:" + record.getCurrent() + ",  " + record.getTotal());
            }

            @Override
            public void onProgress(int total, int progress) {

            }
        });
    }

    public HoneyEvent getRecord() {
        return record;
    }
}
