package com.listlib.recycler.adapter.base;

/**
 * Asked for the rows of a page; answers through the binder, now or later.
 */
public interface OnItemBindListener {
    void onItemBind(int page, int size, ItemBinder binder);
}
