package com.veltevio.script.model.item;

import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.ipc.ScriptRuntimeManager;

/**
 * One runtime mode row of the mode switch float (ModeItemViewHolder).
 */
public class ModeItem extends BaseItem {
    private ScriptRuntimeManager.RuntimeMode mode;

    public ModeItem setMode(ScriptRuntimeManager.RuntimeMode mode) {
        this.mode = mode;
        return this;
    }

    public ScriptRuntimeManager.RuntimeMode getMode() {
        return mode;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
