package com.veltevio.script.setting.permission.item;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * View type 2 of SettingItemAdapter: the emulator tips row (EmulatorTipsHolder).
 */
public class ShellServerItem extends BaseItem {
    @Override
    public int getViewType() {
        return 2;
    }
}
