/*
 * Holds the views of one row: bind keeps the row's item, and addChildClick collects ids of child
 * views whose clicks BaseItemAdapter forwards. The helpers set text and read strings and colors
 * through the context of the item view.
 */
package com.common.adapter.base.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.recycler.adapter.base.entity.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of one BaseItem row. Child views named by addChildClick report their clicks to the
 * adapter's OnItemChildClickListener.
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected BaseItem item;

    /**
     * BaseItemAdapter reads these ids once, right after createItemHolder returns, so an id added
     * later gets no click listener; a duplicate id only sets the same listener twice.
     */
    private final List<Integer> childClickIds = new ArrayList<>();

    public BaseHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public void bind(BaseItem item) {
        this.item = item;
    }

    public void addChildClick(int id) {
        childClickIds.add(id);
    }

    public List<Integer> getChildClickIds() {
        return childClickIds;
    }

    /**
     * Throws if the id is not found in this row or is not a TextView.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public int getColor(int id) {
        return context.getResources().getColor(id);
    }
}
