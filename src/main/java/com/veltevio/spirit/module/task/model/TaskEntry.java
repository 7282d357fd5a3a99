package com.veltevio.spirit.module.task.model;

import com.protocol.message.HoneyTask;

/**
 * 绑定view的用于解封装数据类型
 */
public class TaskEntry {
    /**
     * The id is stored separately from the task, and the setters do not keep the two in sync.
     */
    private long taskId;
    private HoneyTask.Task task;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public HoneyTask.Task getTask() {
        return task;
    }

    public void setTask(HoneyTask.Task task) {
        this.task = task;
    }
}
