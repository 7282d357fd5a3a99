// Stand-in for the back end's honey task server (commands 1214 and 1215): trial tasks by
// category, each user's task states, the places left on each task and each user's honey. A taken
// task reaches its goal once its trial time has passed on the stand-in's clock.
package com.veltevio.stub;

import com.protocol.message.HoneyTaskService;
import com.protocol.message.Protocol;
import com.protocol.message.TaskProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HoneyTaskState {
    static final long TRIAL_CATEGORY = 103;
    private static final long DAY = 24 * 3600;

    private static class Task {
        long id;
        long category;
        int honey = 10;
        int remain = 100;
        int targetMinutes = 10;
        long endTime;
    }

    private static class User {
        final Map<Long, Integer> states = new HashMap<>();
        final Map<Long, Long> takenAt = new HashMap<>();
        int current;
        int total;
    }

    private final List<Task> tasks = new ArrayList<>();
    private final Map<Long, User> users = new HashMap<>();

    HoneyTaskState() {
        long now = StandInServer.now();
        for (int i = 1; i <= 18; i++) {
            Task task = new Task();
            task.id = i;
            task.category = TRIAL_CATEGORY;
            task.endTime = now + 7 * DAY;
            tasks.add(task);
        }
    }

    synchronized HoneyTaskService.TaskMessage handle(long uin, byte[] data) throws Exception {
        HoneyTaskService.TaskMessage request = HoneyTaskService.TaskMessage.parseFrom(data);
        HoneyTaskService.TaskMessage.Builder reply = HoneyTaskService.TaskMessage.newBuilder().setSubCmd(request.getSubCmd());
        User user = user(uin);
        switch (request.getSubCmd()) {
            case 18: {
                HoneyTaskService.TaskListReq req = request.getTaskListReq();
                int count = req.getCount() > 0 ? req.getCount() : 15;
                TaskProto.TaskListInfo.Builder list = TaskProto.TaskListInfo.newBuilder()
                        .addBanner(StandInServer.catalog.bannerInfo(1)).setText("试玩游戏，赚取蜂蜜");
                int places = 0;
                int honey = 0;
                boolean any = false;
                for (Task task : tasks) {
                    if (task.category != req.getCategory()) {
                        continue;
                    }
                    any = true;
                    places += task.remain;
                    honey += obtainable(task, user) ? task.honey : 0;
                    // A refresh (reset) comes with last_id 0, so it starts at the first task too.
                    if (task.id > req.getLastId() && list.getTaskCount() < count) {
                        list.addTask(info(task, user));
                    }
                }
                if (!any) {
                    return reply.setResult(1000).setErrorMsg("暂无任务").build();
                }
                list.setRewardInfo(TaskProto.RewardInfo.newBuilder().setHoneyCount(honey).setRemainCount(places));
                return reply.setTaskListInfo(list).build();
            }
            case 7: {
                HoneyTaskService.UpdateStateReq req = request.getUpdateStateReq();
                Task task = find(req.getTaskId());
                if (task == null) {
                    return reply.setResult(1105).setErrorMsg("任务不存在").build();
                }
                int state = state(task, user);
                if (req.getState() == 1 && state == 0) {
                    if (task.endTime <= StandInServer.now()) {
                        return reply.setResult(1103).setErrorMsg("任务已结束").build();
                    }
                    if (task.remain <= 0) {
                        return reply.setResult(1102).setErrorMsg("名额已满").build();
                    }
                    task.remain--;
                    user.takenAt.put(task.id, StandInServer.now());
                } else if (req.getState() == 3 && state == 2) {
                    user.current += task.honey;
                    user.total += task.honey;
                } else if (!(req.getState() == 2 && state == 1)) {
                    return reply.setResult(1101).setErrorMsg("任务状态已变化").build();
                }
                user.states.put(task.id, req.getState());
                return reply.setUpdateStateRes(HoneyTaskService.UpdateStateRes.newBuilder().setTask(info(task, user))).build();
            }
            case 5: {
                HoneyTaskService.TaskInfoRes.Builder res = HoneyTaskService.TaskInfoRes.newBuilder();
                for (long id : request.getTaskInfoReq().getTaskIdsList()) {
                    Task task = find(id);
                    if (task != null) {
                        res.addTask(info(task, user));
                    }
                }
                return reply.setTaskInfoRes(res).build();
            }
            case 20:
                return reply.setHoney(TaskProto.HoneyInfo.newBuilder().setCurrent(user.current).setTotal(user.total)).build();
            case 3: {
                HoneyTaskService.ReportProgressReq req = request.getReportProgressReq();
                Task task = find(req.getTaskId());
                if (task == null) {
                    return reply.setResult(1105).setErrorMsg("任务不存在").build();
                }
                if (state(task, user) == 1
                        && (req.getCurrentGoalAchieved() || req.getProgress() >= task.targetMinutes * 60L)) {
                    user.states.put(task.id, 2);
                }
                return reply.build();
            }
            default:
                return reply.setResult(1).setErrorMsg("未知命令").build();
        }
    }

    /**
     * The user's first task not yet taken, as a type-1 recommendation; empty when none is left.
     */
    synchronized TaskProto.RecommendTaskRes recommend(long uin) {
        User user = user(uin);
        for (Task task : tasks) {
            if (state(task, user) == 0 && task.remain > 0) {
                return TaskProto.RecommendTaskRes.newBuilder().setRecommendTaskData(TaskProto.RecommendTaskData.newBuilder()
                        .setRecommend(TaskProto.Recommend.newBuilder().setType(1).setTask(info(task, user)))).build();
            }
        }
        return TaskProto.RecommendTaskRes.getDefaultInstance();
    }

    private User user(long uin) {
        User user = users.get(uin);
        if (user == null) {
            user = new User();
            users.put(uin, user);
        }
        return user;
    }

    private Task find(long id) {
        for (Task task : tasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    private int state(Task task, User user) {
        Integer state = user.states.get(task.id);
        if (state != null && state == 1 && user.takenAt.get(task.id) + task.targetMinutes * 60L <= StandInServer.now()) {
            user.states.put(task.id, state = 2);
        }
        return state == null ? 0 : state;
    }

    /**
     * Whether the user can still earn the task's honey: not taken while places are left and it
     * has not ended, taken before its end, or reached and not expired.
     */
    private boolean obtainable(Task task, User user) {
        long now = StandInServer.now();
        switch (state(task, user)) {
            case 0:
                return task.remain > 0 && task.endTime > now;
            case 1:
                return task.endTime > now;
            case 2:
                return task.endTime + DAY > now;
            default:
                return false;
        }
    }

    private TaskProto.TaskInfo info(Task task, User user) {
        String base = StandInServer.baseUrl();
        String game = "game" + task.id;
        return TaskProto.TaskInfo.newBuilder().setTaskId(task.id).setTaskName("试玩游戏" + task.id)
                .setState(state(task, user)).setTaskType(1).setDesc("试玩" + task.targetMinutes + "分钟即可领取蜂蜜")
                .setIcon(TaskProto.Image.newBuilder().setUrl(base + "/files/img/" + game + ".png"))
                .setHoneyCount(task.honey).setRemainCount(task.remain).setEndTime(task.endTime)
                .setExpireTime(task.endTime + DAY).setTargetValue(task.targetMinutes)
                .setGame(Protocol.Game.newBuilder().setApp(Protocol.GameApp.newBuilder().setName("示例游戏" + task.id)
                        .setSize("1KB").setDetail(Protocol.AppDetail.newBuilder()
                                .setPackageName("com.veltevio.demo." + game).setFileName(game + ".apk")
                                .setDownload(Protocol.FileUrl.newBuilder().setUrl(base + "/files/apk/" + game + ".apk")))))
                .setResource(TaskProto.Resource.newBuilder().setResType(1)).build();
    }
}
