/*
 * Backs the root tool list. RootToolListActivity creates it from the first page, appends load-more
 * pages with addItems, and swaps in refreshed pages with replaceItems. Each change is followed by
 * a range notification, so RecyclerView updates only the affected rows.
 */
package com.veltevio.spirit.module.setting.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.view.holder.AppViewHolder;
import com.protocol.model.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Protocol.AppItem rows through AppViewHolder. It keeps its own copy of the list it was
 * given.
 */
public class SoftDataAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppViewHolder) holder, position);
    }

    public SoftDataAdapter(Context context, List items) {
        this.context = context;
        this.items = new ArrayList(items);
    }

    public AppViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.common_holder_soft_data_list, parent, false);
        AppViewHolder holder = new AppViewHolder(itemView);
        return holder;
    }

    public void bindHolder(AppViewHolder holder, int position) {
        // Every element must be a Protocol.AppItem, or this cast fails.
        holder.bind((Protocol.AppItem) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void addItems(List data) {
        if (data != null && data.size() > 0) {
            // Example: 15 rows plus a page of 15 notify 15 rows inserted starting at position 15.
            // A null or empty page is skipped.
            int curSize = items.size();
            items.addAll(data);
            notifyItemRangeInserted(curSize, data.size());
        }
    }

    public void replaceItems(List data) {
        // A null or empty list leaves the old rows in place, so a replace never empties the
        // adapter. Example: replacing 30 rows with 15 notifies removal of positions 0 to 29, then
        // insertion of 15 rows at 0.
        if (data != null && data.size() > 0) {
            int size = items.size();
            items.clear();
            // Removal is notified before the new rows are added, so each notification matches the
            // list as it stands at that moment.
            notifyItemRangeRemoved(0, size);
            items.addAll(data);
            notifyItemRangeInserted(0, data.size());
        }
    }

}
