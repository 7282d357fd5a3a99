/*
 * Sends task state changes to the server and turns each reply into toasts, a local balance update
 * and EventBus posts that tell the UI to refresh. reportTaskState is the entry point: it can show
 * a loading dialog, stores a completion report in pendingRequest, and sends the update through
 * TaskRequests.updateTaskState. When the server answers with code 1001, the login state is cleared
 * and a dialog offers re-login. A successful login resends the stored report, so pendingRequest is
 * shared between the response callbacks and the login callback. It is dropped once a reply is
 * handled, the send cannot start, the user cancels, or login returns code 2. requestTaskInfo
 * refetches a single task and posts its fresh state.
 */
package com.veltevio.spirit.module.task.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.task.honey.HoneyManager;
import com.veltevio.spirit.module.task.request.TaskRequests;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.LoginCallback;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.protocol.message.HoneyTaskService;
import com.protocol.message.TaskProto;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 任务事件上报管理类
 */
public class TaskReportManager {
    /**
     * Holds the arguments of one completion report so it can be resent after re-login. At most one
     * is held at a time, and only a report whose state is XXHoneyTaskState_CompleteTask is stored.
     */
    private PendingRequest pendingRequest;

    private static TaskReportManager instance;

    private TaskReportManager() {

    }

    /**
     * Creates the single shared instance on first use; the method is synchronized, so concurrent
     * first calls all get the same object.
     */
    public static synchronized TaskReportManager getInstance() {
        if (instance == null) {
            synchronized (TaskReportManager.class) {
                if (instance == null) {
                    instance = new TaskReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 任务状态更新
     *
     * @param task       任务信息
     * @param state      上报状态
     * @param showDialog 是否弹dialog
     * @param callback   上报回调
     */
    public void reportTaskState(final TaskProto.TaskInfo task,
            TaskProto.TaskState state, final boolean showDialog,
            final ReportCallback callback) {
        // A null task, or a user whose uin is not positive, is ignored silently: no dialog, no
        // request and no callback.
        if (task == null) {
            return;
        }
        if (UserManager.getUserInfo().getUin() <= 0) {
            return;
        }
        if (showDialog) {
            showProgressDialog();
        }

        // An existing entry is kept. A resend from the login callback passes the stored fields
        // back in, so it reuses the same entry instead of replacing it. Reports of other states
        // are never stored and are therefore not resent after login.
        if (pendingRequest == null
                && state == TaskProto.TaskState.XXHoneyTaskState_CompleteTask) {
            pendingRequest = new PendingRequest(task, state, showDialog,
                    callback);
        }
        // The error code is always sent as 0. A false return means the request did not go out, so
        // the pending entry and dialog are undone here and neither of the caller's callbacks runs.
        if (!TaskRequests.updateTaskState(task.getTaskId(),
                state, 0, new ReportCallback() {

                    @Override
                    public void onFailure(NetworkResponse result) {
                        dismissProgressDialog();
                        // Code 1001 keeps pendingRequest so the login dialog can resend it; every
                        // other failure drops it. The caller's onFailure runs in both cases, after
                        // the toast or dialog.
                        if (result != null && result.code == 1001) {
                            // 登录过期
                            UserManager.clearLoginState();
                            showExpireLoginDialog();
                        } else {
                            clearPendingRequest();
                            if (result != null && result.data != null) {
                                LogUtils.Logger.log("GPTaskReportManager", "result.data : " + result.data);
                                HoneyTaskService.TaskMessage response = (HoneyTaskService.TaskMessage) result.data;
                                // A server-supplied error message is preferred; an empty one falls
                                // back to the generic failure text.
                                if (!TextUtils.isEmpty(response.getErrorMsg())) {
                                    ToastUtil.show(response.getErrorMsg());
                                } else {
                                    ToastUtil.show(R.string.task_get_task_failed);
                                }
                            } else {
                                ToastUtil.show(R.string.task_get_task_failed);
                            }
                        }
                        if (callback != null) {
                            callback.onFailure(result);
                        }
                    }

                    @Override
                    public void onSuccess(NetworkResponse result) {
                        // The entry is dropped before any checks, so the paths below that fall
                        // back to onFailure find nothing pending. onFailure(null) then shows the
                        // generic failure toast and passes null on to the caller.
                        clearPendingRequest();

                        if (result == null) {
                            onFailure(null);
                            return;
                        }

                        if (result.data == null) {
                            onFailure(result);
                            return;
                        }

                        HoneyTaskService.TaskMessage response = (HoneyTaskService.TaskMessage) result.data;

                        // A nonzero result ends here without calling the caller's callback. Codes
                        // 1101 to 1105 also refetch the task without a dialog, and the EmptyHolder
                        // post asks listeners to refresh.
                        if (response.getResult() != 0) {
                            dismissProgressDialog();
                            ToastUtil.show(response.getErrorMsg());
                            if (response.getResult() == 1101 || response.getResult() == 1102
                                    || response.getResult() == 1103
                                    || response.getResult() == 1104
                                    || response.getResult() == 1105) {
                                // 重新拉取任务信息
                                requestTaskInfo(task.getTaskId(), false);
                            }

                            // 发送返回结果，通知更新UI
                            UpdateHolder.EmptyHolder holder = new UpdateHolder.EmptyHolder();
                            EventBus.getDefault().post(holder);
                            return;
                        }

                        HoneyTaskService.UpdateStateRes responseBody = response.getUpdateStateRes();
                        if (responseBody == null) {
                            onFailure(result);
                            return;
                        }

                        // Only a reply that carries a task dismisses the dialog, shows a toast and
                        // posts the new task; the caller's onSuccess runs either way.
                        if (responseBody.getTask() != null) {
                            dismissProgressDialog();
                            TaskProto.TaskInfo newTask = responseBody.getTask();

                            LogUtils.Logger.log("GPTaskReportManager", "reportTaskState--taskId:" + newTask.getTaskId()
                                    + "|taskName:" + newTask.getTaskName() + "|taskState:" + newTask.getState());
                            // State 3 credits the reward locally. The new balance is the stored
                            // HONEY_MONEY_BALANCE preference plus the task's honey count, e.g. 50
                            // stored and 10 earned gives setBalance(60). Task type 1 picks the
                            // trial-task text, and any other type picks the normal text.
                            if (newTask.getState() == 3) {
                                // 已完成状态弹框 // 更新用户钱数
                                String tips = AppUtils.getContext().getString(R.string.gp_game_task_get_honey_by_normal_task, newTask.getTaskName());
                                if (newTask.getTaskType() == 1) {
                                    tips = AppUtils.getContext().getString(R.string.gp_game_task_get_honey_by_game_trial_task,
                                            newTask.getTaskName());
                                }

                                HoneyManager.getInstance().setBalance(
                                        PreferenceHelper.getInt("HONEY_MONEY_BALANCE") + newTask.getHoneyCount());
                                ViewJumpManager.showTaskToast(
                                        AppUtils.getContext(),
                                        tips, newTask.getHoneyCount(),
                                        AppUtils.getContext().getResources()
                                                .getDrawable(
                                                        R.drawable.gp_game_icon_toast_honey));
                            } else if (newTask.getState() == 1) { // 领取状态弹框
                                // In state 1, task type 3 gets the charge-task toast and any other
                                // type gets the generic one. States other than 1 and 3 show no
                                // toast but still post the VersionHolder below.
                                if (newTask.getTaskType() == 3) {
                                    // 充值任务
                                    ToastUtil.show(R.string.task_get_charge_task_success);
                                } else {
                                    ToastUtil.show(R.string.gp_game_task_get_task_success_toast);
                                }
                            }

                            // Carries the task as returned by the server, so listeners can replace
                            // their copy with the updated state.
                            UpdateHolder.VersionHolder holder = new UpdateHolder.VersionHolder();
                            holder.version = newTask;
                            EventBus.getDefault().post(holder);
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onProgress(int curSize, int totalSize) {

                    }

                })) {
            clearPendingRequest();
            dismissProgressDialog();
            ToastUtil.show(R.string.common_no_net);
        }
    }

    /**
     * Snapshot of one reportTaskState call. clear blanks every field, resetting the state to
     * XXHoneyTaskState_NotGotTask, before clearPendingRequest drops the reference.
     */
    private class PendingRequest {
        private TaskProto.TaskInfo task;
        private TaskProto.TaskState state;
        private boolean showDialog;
        public ReportCallback callback;

        private PendingRequest(TaskProto.TaskInfo task,
                TaskProto.TaskState state,
                boolean showDialog,
                ReportCallback callback) {
            this.task = task;
            this.state = state;
            this.showDialog = showDialog;
            this.callback = callback;
        }

        public void clear() {
            task = null;
            state = TaskProto.TaskState.XXHoneyTaskState_NotGotTask;
            showDialog = false;
            callback = null;
        }
    }


    /**
     * Holds the most recent loading dialog. showProgressDialog replaces the reference, so
     * dismissProgressDialog closes only the latest one.
     */
    private Dialog progressDialog;

    private void showProgressDialog() {
        // The host comes from ActionReporter's activity reference and is cast to Activity.
        progressDialog = DialogUtils.createLoadingDialog((Activity) ActionReporter.getInstance().getActivityRef().get());
    }

    private void dismissProgressDialog() {
        // If dismiss throws IllegalArgumentException, the reference is still dropped, so later
        // calls do nothing.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog = null;
            }
        }
    }

    /**
     * Builds a non-cancelable tips dialog with OK and Cancel. Both buttons dismiss it and finish
     * the hosting context when that context is an Activity.
     */
    private void showExpireLoginDialog() {
        Context context = AppUtils.getContext();
        DialogBuilder builder = new DialogBuilder();
        builder.setHideNegative(false);
        builder.setTitle(context.getString(R.string.common_tips));
        builder.setCancelable(false);
        builder.setNegativeText(context.getString(R.string.common_cancel));
        builder.setPositiveText(context.getString(R.string.common_ok));
        builder.setContent(context.getString(R.string.common_expire_msg));
        builder.setCallback(new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog d, final Context c) {
                // Login is started before the dialog is dismissed and the activity finished, and
                // its callback runs later. Code 0 resends the stored report, if any, and posts an
                // IntHolder with value 100. Code 2 drops the report, and any other code leaves it
                // stored.
                LoginManager.getInstance().loginWithCallback(c, new LoginCallback() {

                    @Override
                    public void onLoginResult(int code) {
                        if (code == 0) {
                            LogUtils.Logger.log("GPTaskReportManager", "login success");

                            if (pendingRequest != null) {
                                LogUtils.Logger.log("GPTaskReportManager", "have catch");
                                // 登录后，重新发报
                                reportTaskState(pendingRequest.task,
                                        pendingRequest.state,
                                        pendingRequest.showDialog,
                                        pendingRequest.callback);
                            }

                            UpdateHolder.IntHolder holder = new UpdateHolder.IntHolder();
                            holder.value = 100;

                            EventBus.getDefault().post(holder);
                        } else if (code == 2) {
                            clearPendingRequest();
                        }
                    }

                });
                d.dismiss();
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }

            @Override
            public void onNegative(Dialog d, Context c) {
                // Declining login drops the stored report, so it is never resent.
                clearPendingRequest();
                d.dismiss();
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
        DialogUtils.showGpDialog(builder);
    }

    /**
     * Fetches one task by id and posts its current state. showDialog only controls the reward
     * toast for a completed task; no loading dialog or caller callback is involved, and failures
     * are at most logged.
     */
    public void requestTaskInfo(long taskId, final boolean showDialog) {
        ArrayList<Long> taskIds = new ArrayList<Long>();
        taskIds.add(taskId);

        TaskRequests.requestTaskInfos(taskIds, new ReportCallback() {

            @Override
            public void onFailure(NetworkResponse result) {
                if (result.code == 1001) {
                    // 登录过期
                    LogUtils.Logger.log("GPTaskReportManager", "requestTaskInfo--no login");
                }
            }

            @Override
            public void onSuccess(NetworkResponse result) {
                if (result == null || result.data == null) {
                    LogUtils.Logger.log("GPTaskReportManager", "requestTaskInfo--result=null");
                    return;
                }

                HoneyTaskService.TaskMessage response = (HoneyTaskService.TaskMessage) result.data;
                if (response.getResult() != 0) {
                    LogUtils.Logger.log("GPTaskReportManager", "requestTaskInfo--error code:" + response.getResult()
                            + " | error msg:" + response.getErrorMsg());
                    return;
                }

                HoneyTaskService.TaskInfoRes responseBody = response.getTaskInfoRes();
                if (responseBody == null) {
                    LogUtils.Logger.log("GPTaskReportManager", "requestTaskInfo--response=null");
                    return;
                }

                // Only the first task in the reply is used, and only when the list is non-empty.
                if (responseBody.getTaskList() != null
                        && responseBody.getTaskCount() > 0) {
                    LogUtils.Logger.log("GPTaskReportManager", "requestTaskInfo--taskId:" + responseBody.getTask(0).getTaskId()
                            + "|taskName:" + responseBody.getTask(0).getTaskName() + "|taskState:" + responseBody.getTask(0).getState());
                    if (responseBody.getTask(0).getState() == 3) {
                        // The toast text follows the same type-1 rule as in reportTaskState.
                        if (showDialog) {
                            // 已完成状态弹框 // 更新用户钱数
                            String tips = AppUtils.getContext().getString(R.string.gp_game_task_get_honey_by_normal_task,
                                    responseBody.getTask(0).getTaskName());
                            if (responseBody.getTask(0).getTaskType() == 1) {
                                tips = AppUtils.getContext().getString(R.string.gp_game_task_get_honey_by_game_trial_task,
                                        responseBody.getTask(0).getTaskName());
                            }

                            ViewJumpManager.showTaskToast(
                                    AppUtils.getContext(),
                                    tips, responseBody.getTask(0).getHoneyCount(),
                                    AppUtils.getContext().getResources()
                                            .getDrawable(
                                                    R.drawable.gp_game_icon_toast_honey));
                        }
                        // A fetched task may have been credited before, so the balance is
                        // fetched from the server rather than bumped locally.
                        HoneyManager.getInstance().requestBalance();
                    }
                    // 发送返回结果，通知更新UI
                    UpdateHolder.VersionHolder holder = new UpdateHolder.VersionHolder();
                    // The VersionHolder is posted for any state of the first task, not only state
                    // 3.
                    holder.version = responseBody.getTask(0);
                    EventBus.getDefault().post(holder);
                }

            }

            @Override
            public void onProgress(int curSize, int totalSize) {
            }

        });
    }

    /**
     * Does nothing when no report is stored, so the many callers above can call it without
     * checking first.
     */
    private void clearPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.clear();
            pendingRequest = null;
            LogUtils.Logger.log("GPTaskReportManager", "clearCache");
        }
    }

}
