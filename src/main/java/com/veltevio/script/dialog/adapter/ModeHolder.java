package com.veltevio.script.dialog.adapter;

import android.view.View;

import com.common.recycler.adapter.base.BaseViewHolder;

public class ModeHolder extends BaseViewHolder {

    public ModeHolder(View view) {
        super(view);
    }
}
