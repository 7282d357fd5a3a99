package com.veltevio.script.model.adapter;

import android.view.ViewGroup;

import com.common.adapter.base.holder.BaseHolder;
import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.veltevio.script.R;
import com.veltevio.script.dialog.adapter.ModeItemViewHolder;

/**
 * Rows of the mode switch float; every item is a ModeItem.
 */
public class ScriptModeAdapter extends BaseItemAdapter {

    @Override
    protected BaseHolder createItemHolder(ViewGroup parent, int type) {
        return new ModeItemViewHolder(inflate(R.layout.script_item_mode, parent));
    }
}
