/*
 * Holder that binds nothing of its own and only wraps the given item view.
 */
package com.veltevio.script.setting.view.holder;

import android.view.View;

import com.common.adapter.base.holder.BaseHolder;

public class EmptyHolder extends BaseHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
