/*
 * Keeps an in-memory map from task id to the latest TaskInfo seen, filled from task list responses
 * and from VersionHolder events on EventBus. Entries are only added or replaced, never removed, so
 * a later report for the same id overwrites the earlier one.
 */
package com.veltevio.spirit.module.task.list;

import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.module.common.UpdateHolder.VersionHolder;
import com.protocol.message.HoneyTaskService;
import com.protocol.message.TaskProto;
import com.xxlib.utils.LogUtils.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用来提供对于新任务状态的监控
 */
public class TaskListManager {

    private volatile static TaskListManager instance;
    /**
     * Raw concurrent map from getTaskId values to TaskInfo, written both by the main-thread event
     * handler and by the network callbacks.
     */
    private ConcurrentHashMap taskMap = new ConcurrentHashMap<>();

    /**
     * Events posted before the first getInstance call are missed, since registration happens here.
     */
    private TaskListManager() {
        // 监听一次性任务执行结果
        EventBus.getDefault().register(this);
    }

    public static TaskListManager getInstance() {
        if (instance == null) {
            synchronized (TaskListManager.class) {
                if (instance == null) {
                    instance = new TaskListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both callbacks pass successful responses to handleResponse and ignore failures and progress;
     * only their log label differs.
     */
    private ReportCallback juniorListener = new ReportCallback() {
        @Override
        public void onSuccess(NetworkResponse networkResponse) {
            handleResponse(networkResponse);
            Logger.log("GPTaskListManager", "juniorTask map size = " + taskMap.size());
        }

        @Override
        public void onFailure(NetworkResponse networkResponse) {

        }

        @Override
        public void onProgress(int i, int i2) {

        }
    };

    private ReportCallback experienceListener = new ReportCallback() {
        @Override
        public void onSuccess(NetworkResponse networkResponse) {
            handleResponse(networkResponse);
            Logger.log("GPTaskListManager", "experience map size = " + taskMap.size());

        }

        @Override
        public void onFailure(NetworkResponse networkResponse) {

        }

        @Override
        public void onProgress(int i, int i2) {

        }
    };


    private void cacheTask(TaskProto.TaskInfo task) {
        if (task == null || taskMap == null) {
            return;
        }
        taskMap.put(task.getTaskId(), task);
    }

    public void cacheTasks(List tasks) {
        if (tasks == null || tasks.size() <= 0 || taskMap == null) {
            return;
        }
        // The raw list is cast while iterating, so elements of another type throw
        // ClassCastException here. Null elements are skipped by cacheTask.
        for (TaskProto.TaskInfo task : (List<TaskProto.TaskInfo>) tasks) {
            cacheTask(task);
        }
    }

    /**
     * Stops, logging and caching nothing, on a null response, code 1001 (logged as no login), a
     * non-zero result or missing list info. Otherwise every task in the list is stored.
     */
    private void handleResponse(NetworkResponse responses) {
        if (responses == null) {
            Logger.log("GPTaskListManager", "handleResSuccess--result=null");
            return;
        }
        if (responses.code == 1001) {
            Logger.log("GPTaskListManager", "handleResSuccess--no login");
            return;
        }
        final HoneyTaskService.TaskMessage message = (HoneyTaskService.TaskMessage) responses.data;
        if (message.getResult() != 0) {
            Logger.log("GPTaskListManager", "requestTaskInfo--error code:" + message.getResult() + " | error msg:" + message.getErrorMsg());
            return;
        }
        TaskProto.TaskListInfo response = message.getTaskListInfo();
        if (response == null) {
            Logger.log("GPTaskListManager", "handleResSuccess--response=null");
            return;
        }
        for (TaskProto.TaskInfo task : response.getTaskList()) {
            taskMap.put(task.getTaskId(), task);
        }
    }


    /**
     * Runs on the main thread for each VersionHolder posted. A holder without a version is
     * skipped; otherwise its TaskInfo replaces any cached task with the same id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoneyTaskEvent(VersionHolder holder) {
        if (holder == null || holder.version == null) {
            return;
        }

        Logger.log("GPTaskListManager", "taskId:" + holder.version.getTaskId() + "  taskState:" + holder.version.getState());
        cacheTask(holder.version);
    }
}
