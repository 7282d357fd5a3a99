package com.veltevio.spirit.module.task.model;

/**
 * The claim line of a task list: the honey still to be had and the places left; taskId is the
 * list's category.
 */
public class TaskActionItem {
    private long taskId;
    private int honeyCount;
    private int remainCount;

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

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }
}
