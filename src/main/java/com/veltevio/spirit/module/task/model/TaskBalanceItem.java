package com.veltevio.spirit.module.task.model;

/**
 * The honey balance row of a task list; taskId is the list's category.
 */
public class TaskBalanceItem {
    private long taskId;
    private int honeyCount;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getHoneyCount() {
        return honeyCount;
    }

    public void setHoneyCount(int honeyCount) {
        this.honeyCount = honeyCount;
    }
}
