package com.veltevio.script.setting.permission.item;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * View type 3 of SettingItemAdapter: the activation and root guide row (RootStateHolder).
 */
public class RuntimeItem extends BaseItem {
    @Override
    public int getViewType() {
        return 3;
    }
}
