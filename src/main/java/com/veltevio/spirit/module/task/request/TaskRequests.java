package com.veltevio.spirit.module.task.request;

import com.veltevio.net.ReportBase;
import com.veltevio.net.request.ReportCallback;
import com.veltevio.net.request.ReportManager;
import com.veltevio.net.request.ResponseCallback;
import com.veltevio.spirit.config.ServerUrls;
import com.protocol.message.HoneyTask;
import com.protocol.message.HoneyTaskService;
import com.protocol.message.PacketProto;

import java.util.List;

/**
 * call network
 */
public class TaskRequests extends ReportBase {

    /**
     * 发送任务进度上报报文
     *
     * @param taskID              任务ID
     * @param progressInSeconds   任务时长(s)
     * @param goalAchievedCount   完成的总次数，包括历史达成次数和当前达成次数
     * @param currentGoalAchieved 当前的上报事件，是否算一次达成
     * @param callback            回调
     */
    public static boolean reportTaskProgress(long taskID, long progressInSeconds,
            int goalAchievedCount, boolean currentGoalAchieved,
            ReportCallback callback) {
        // progressInSeconds is a duration in seconds. goalAchievedCount includes past achievements
        // as well as the current one.
        HoneyTaskService.ReportProgressReq progress = HoneyTaskService.ReportProgressReq.newBuilder().setTaskId(taskID)
                .setProgress(progressInSeconds).setGoalAchievedCount(goalAchievedCount)
                .setCurrentGoalAchieved(currentGoalAchieved)
                .build();

        // Despite its name, this is the outgoing message. Every request here sets result 0 and a
        // sub-command, is wrapped by buildPacket with 1214, and is posted to honeyTaskUrl.
        HoneyTaskService.TaskMessage response = HoneyTaskService.TaskMessage.newBuilder().setResult(0).setSubCmd(3)
                .setReportProgressReq(progress).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                response.toByteArray());

        // Returns false when the request was not sent, which TaskReportManager treats as no
        // network.
        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(),
                callback);
    }

    /**
     * 获取任务信息
     *
     * @param taskIds   任务ID
     * @param callback  回调
     */
    public static boolean requestTaskInfos(List<Long> taskIds,
            ReportCallback callback) {
        // An empty list sends a request with no ids. A null list makes the protobuf builder throw.
        HoneyTaskService.TaskInfoReq taskInfos = HoneyTaskService.TaskInfoReq.newBuilder()
                .addAllTaskIds(taskIds).build();

        HoneyTaskService.TaskMessage response = HoneyTaskService.TaskMessage.newBuilder().setResult(0).setSubCmd(5)
                .setTaskInfoReq(taskInfos).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                response.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(),
                callback);
    }

    /**
     * 状态更新
     *
     * @param taskExecuteId 任务ID
     * @param state         任务状态
     * @param error         错误码
     * @param callback      回调
     */
    public static boolean updateTaskState(long taskExecuteId,
            HoneyTask.TaskState state, int error, ReportCallback callback) {
        // taskExecuteId goes into the task id field, and the state is sent as its enum number.
        HoneyTaskService.UpdateStateReq report = HoneyTaskService.UpdateStateReq.newBuilder()
                .setTaskId(taskExecuteId).setState(state.getNumber()).setErrorCode(error)
                .build();

        HoneyTaskService.TaskMessage response = HoneyTaskService.TaskMessage.newBuilder().setResult(0).setSubCmd(7)
                .setUpdateStateReq(report).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                response.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(),
                callback);
    }

    /**
     * 获取任务列表
     *
     * @param callback callback
     */
    public static boolean requestTaskList(ResponseCallback callback) {
        // Sends an empty list request. Unlike the others, this one takes a ResponseCallback.
        HoneyTaskService.TaskListReq.Builder task = HoneyTaskService.TaskListReq.newBuilder();

        HoneyTaskService.TaskMessage response = HoneyTaskService.TaskMessage.newBuilder().setTaskListReq(task)
                .setResult(0).setSubCmd(18).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                response.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(),
                callback);
    }

    public static boolean requestAllTasks(ReportCallback callback) {
        // Sends an empty all-tasks request with sub-command 20.
        HoneyTaskService.AllTasksReq request = HoneyTaskService.AllTasksReq.newBuilder()
                .build();

        HoneyTaskService.TaskMessage response = HoneyTaskService.TaskMessage.newBuilder()
                .setAllTasksReq(request).setResult(0).setSubCmd(20).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214, response.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(), callback);
    }
}
