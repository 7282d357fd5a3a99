package com.veltevio.script.setting.view.holder;

import android.view.View;

import com.c.a.a.a.b_2;

public class EmptyHolder extends b_2 {

    /**
     * Binds no views of its own; only the base constructor runs.
     */
    public EmptyHolder(View itemView) {
        super(itemView);
    }
}
