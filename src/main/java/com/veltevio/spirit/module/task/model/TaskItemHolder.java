/*
 * Per-row container for a task list. rowType is fixed at construction and has no setter, while the
 * banner, text, balance, action and entry parts are plain fields that can be replaced at any time.
 */
package com.veltevio.spirit.module.task.model;

import com.veltevio.spirit.module.task.view.widget.BannerHolder;

/**
 * Groups the views and data for one task row. Every part except rowType starts null and is set
 * later.
 */
public class TaskItemHolder {

    private BannerHolder.BannerItem banner;

    private TaskTextItem taskItem;

    private TaskBalanceItem balanceItem;

    private TaskActionItem rewardInfo;

    private TaskEntry entry;

    private int rowType;

    /**
     * The constructor is the only place the row type is set, so a row that needs another type
     * needs a new holder.
     */
    public TaskItemHolder(int rowType) {
        this.rowType = rowType;
    }

    public BannerHolder.BannerItem getBanner() {
        return banner;
    }

    public void setBanner(BannerHolder.BannerItem banner) {
        this.banner = banner;
    }

    public TaskTextItem getTaskItem() {
        return taskItem;
    }

    public void setTaskItem(TaskTextItem taskItem) {
        this.taskItem = taskItem;
    }

    public TaskBalanceItem getBalanceItem() {
        return balanceItem;
    }

    public void setBalanceItem(TaskBalanceItem balanceItem) {
        this.balanceItem = balanceItem;
    }

    public TaskActionItem getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(TaskActionItem rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public TaskEntry getEntry() {
        return entry;
    }

    public void setEntry(TaskEntry entry) {
        this.entry = entry;
    }

    public int getRowType() {
        return rowType;
    }
}
