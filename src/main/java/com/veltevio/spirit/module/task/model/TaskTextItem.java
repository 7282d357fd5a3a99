package com.veltevio.spirit.module.task.model;

/**
 * The description text of a task list; taskId is the list's category.
 */
public class TaskTextItem {
    private long taskId;
    private String text;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
