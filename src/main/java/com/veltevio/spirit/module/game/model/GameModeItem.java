package com.veltevio.spirit.module.game.model;

import com.common.recycler.adapter.base.entity.BaseItem;

/**
 * The script mode tile at the head of the game library.
 */
public class GameModeItem extends BaseItem {

    @Override
    public int getViewType() {
        return GameLibraryItem.TYPE_MODE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
