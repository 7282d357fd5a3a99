package com.veltevio.script.setting.permission.item;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * View type 5 of SettingItemAdapter: the mode state row (AuthStateHolder).
 */
public class BasicModeItem extends BaseItem {
    @Override
    public int getViewType() {
        return 5;
    }
}
