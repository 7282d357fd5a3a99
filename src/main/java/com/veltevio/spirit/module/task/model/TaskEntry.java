/*
 * Pairs a task id with its protocol TaskInfo for binding to a view; the two are set independently
 * and start as 0 and null.
 */
package com.veltevio.spirit.module.task.model;

import com.protocol.message.TaskProto;

/**
 * 绑定view的用于解封装数据类型
 */
public class TaskEntry {
    private long taskId;
    private TaskProto.TaskInfo task;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public TaskProto.TaskInfo getTask() {
        return task;
    }

    public void setTask(TaskProto.TaskInfo task) {
        this.task = task;
    }
}
