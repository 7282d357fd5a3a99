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
}
