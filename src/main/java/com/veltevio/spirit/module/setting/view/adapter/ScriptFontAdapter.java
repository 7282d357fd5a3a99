/*
 * Shows OCR font library entries in a RecyclerView, inflating holder_script_font rows into
 * FontViewHolder and binding each entry by position. It copies the list given to its constructor,
 * and addItems appends later pages with a range-insert notification.
 */
package com.veltevio.spirit.module.setting.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.setting.view.font.FontViewHolder;
import com.proto.model.OcrLibProto;

import java.util.ArrayList;
import java.util.List;

/**
 * 脚本字体adapter
 */

public class ScriptFontAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FontViewHolder)holder, position);
    }

    public ScriptFontAdapter(Context context, List data) {
        this.context = context;
        // Copying means later changes to the caller's list do not change the rows. A null list
        // makes this ArrayList constructor throw.
        items = new ArrayList(data);
    }

    public FontViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.holder_script_font, parent, false);
        FontViewHolder holder = new FontViewHolder(itemView);
        return holder;
    }

    public void bindHolder(FontViewHolder holder, int position) {
        // Every element must be an OcrLibProto.OcrLib, or this cast fails.
        holder.bindFont((OcrLibProto.OcrLib)items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void addItems(List data) {
        // Example: 15 rows plus a page of 10 notify 10 rows inserted at position 15. A null or
        // empty page is ignored and sends no notification.
        if (data != null && data.size() > 0) {
            int curSize = items.size();
            items.addAll(data);
            notifyItemRangeInserted(curSize, data.size());
        }
    }
}
