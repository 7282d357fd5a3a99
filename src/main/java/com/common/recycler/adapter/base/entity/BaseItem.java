package com.common.recycler.adapter.base.entity;

/**
 * One row of a BaseItemAdapter list; the view type picks the holder.
 */
public abstract class BaseItem {

    public abstract int getViewType();

    public boolean isEnabled() {
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }
}
