package com.listlib.recycler.adapter.base;

import com.common.recycler.adapter.base.entity.BaseItem;

import java.util.List;

/**
 * Hands the rows of a page to the adapter; they replace the shown rows on the main thread.
 */
public interface ItemBinder {
    void setItems(List<? extends BaseItem> items);
}
