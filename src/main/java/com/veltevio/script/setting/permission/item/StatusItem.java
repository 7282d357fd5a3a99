package com.veltevio.script.setting.permission.item;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * View type 6 of SettingItemAdapter: the current mode row (ModeHolder).
 */
public class StatusItem extends BaseItem {
    @Override
    public int getViewType() {
        return 6;
    }
}
