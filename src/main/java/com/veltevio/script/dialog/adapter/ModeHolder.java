/*
 * Plain BaseHolder wrapper for a mode row view, adding no binding of its own.
 */
package com.veltevio.script.dialog.adapter;

import android.view.View;

import com.common.adapter.base.holder.BaseHolder;

public class ModeHolder extends BaseHolder {

    public ModeHolder(View view) {
        super(view);
    }
}
