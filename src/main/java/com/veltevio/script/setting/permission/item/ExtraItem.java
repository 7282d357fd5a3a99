package com.veltevio.script.setting.permission.item;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * View type 1 of SettingItemAdapter: a thick divider (EmptyHolder).
 */
public class ExtraItem extends BaseItem {
    @Override
    public int getViewType() {
        return 1;
    }
}
