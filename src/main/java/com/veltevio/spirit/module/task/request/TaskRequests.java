/*
 * Builds the task-service requests as protocol-buffer messages and hands them to ReportManager for
 * sending. Each method except requestRecommendTask fills a sub-request, wraps it in a TaskMessage
 * with its own sub-command number, and packs the message bytes with buildPacket.
 * requestRecommendTask instead packs an empty payload under 1215. Every method returns the boolean
 * from ReportManager.sendRequest, which TaskReportManager reads as whether the request went out,
 * and the reply reaches the given callback.
 */
package com.veltevio.spirit.module.task.request;

import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;
import com.veltevio.config.ServerUrls;
import com.protocol.message.HoneyTaskService;
import com.protocol.message.PacketProto;
import com.protocol.message.TaskProto;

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
        // goalAchievedCount is a running total, so a report that counts as one more achievement
        // must already include it. For example, 2 earlier achievements plus this one are sent as 3
        // with currentGoalAchieved true.
        HoneyTaskService.ReportProgressReq progress = HoneyTaskService.ReportProgressReq.newBuilder().setTaskId(taskID)
                .setProgress(progressInSeconds).setGoalAchievedCount(goalAchievedCount)
                .setCurrentGoalAchieved(currentGoalAchieved)
                .build();

        // Every request here sets result 0 and a sub-command, is wrapped by buildPacket with 1214,
        // and is posted to honeyTaskUrl.
        HoneyTaskService.TaskMessage message = HoneyTaskService.TaskMessage.newBuilder().setResult(0).setSubCmd(3)
                .setReportProgressReq(progress).build();
        // Progress reports go out with sub-command 3.
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                message.toByteArray());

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
        // All ids go into one request under sub-command 5; TaskReportManager passes a one-element
        // list.
        HoneyTaskService.TaskInfoReq taskInfos = HoneyTaskService.TaskInfoReq.newBuilder()
                .addAllTaskIds(taskIds).build();

        HoneyTaskService.TaskMessage message = HoneyTaskService.TaskMessage.newBuilder().setResult(0).setSubCmd(5)
                .setTaskInfoReq(taskInfos).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                message.toByteArray());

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
            TaskProto.TaskState state, int error, ReportCallback callback) {
        // taskExecuteId is sent in the taskId field and the state as its enum number, under
        // sub-command 7. TaskReportManager always passes error 0.
        HoneyTaskService.UpdateStateReq report = HoneyTaskService.UpdateStateReq.newBuilder()
                .setTaskId(taskExecuteId).setState(state.getNumber()).setErrorCode(error)
                .build();

        HoneyTaskService.TaskMessage message = HoneyTaskService.TaskMessage.newBuilder().setResult(0).setSubCmd(7)
                .setUpdateStateReq(report).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                message.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(),
                callback);
    }

    /**
     * 获取任务列表
     *
     * @param category 任务分类
     * @param lastId   上一页最后一个任务ID，首页为0
     * @param count    每页条数
     * @param reset    是否从首页刷新
     * @param callback callback
     */
    public static boolean requestTaskList(long category, long lastId, int count, boolean reset,
            ReportCallback callback) {
        // Asks for the tasks of the category after lastId, at most count of them.
        HoneyTaskService.TaskListReq.Builder request = HoneyTaskService.TaskListReq.newBuilder()
                .setCategory(category).setLastId(lastId).setCount(count).setReset(reset);

        // The sub-request builder is passed as it is and built together with the message, under
        // sub-command 18.
        HoneyTaskService.TaskMessage message = HoneyTaskService.TaskMessage.newBuilder().setTaskListReq(request)
                .setResult(0).setSubCmd(18).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214,
                message.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(),
                callback);
    }

    public static boolean requestAllTasks(ReportCallback callback) {
        // The AllTasksReq carries no fields; only sub-command 20 distinguishes this request.
        HoneyTaskService.AllTasksReq request = HoneyTaskService.AllTasksReq.newBuilder()
                .build();

        HoneyTaskService.TaskMessage message = HoneyTaskService.TaskMessage.newBuilder()
                .setAllTasksReq(request).setResult(0).setSubCmd(20).build();
        PacketProto.RequestPacket requestBody = buildPacket(1214, message.toByteArray());

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(), callback);
    }

    /**
     * 获取推荐任务，回包为 TaskProto.RecommendTaskRes
     */
    public static boolean requestRecommendTask(ReportCallback callback) {
        // No TaskMessage wrapper or sub-command is used here; the packet carries an empty byte
        // array under 1215.
        PacketProto.RequestPacket requestBody = buildPacket(1215, new byte[0]);

        return ReportManager.getInstance().sendRequest(ServerUrls.honeyTaskUrl, requestBody.toByteArray(), callback);
    }
}
