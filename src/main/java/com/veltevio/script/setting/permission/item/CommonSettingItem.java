package com.veltevio.script.setting.permission.item;

import android.view.View;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * One row of SettingItemHolder (view type 4). The setters return this for chaining.
 */
public class CommonSettingItem extends BaseItem {
    public String name;
    public String description;
    public String hint;
    public boolean showArrow;
    public View.OnClickListener clickListener;

    public CommonSettingItem title(String name) {
        this.name = name;
        return this;
    }

    public CommonSettingItem description(String description) {
        this.description = description;
        return this;
    }

    public CommonSettingItem hint(String hint) {
        this.hint = hint;
        return this;
    }

    public CommonSettingItem showArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public CommonSettingItem onClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
