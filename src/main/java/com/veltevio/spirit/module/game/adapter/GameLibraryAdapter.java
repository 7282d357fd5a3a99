/*
 * Creates holders for the game library list by view type: either a mode row or a game tile.
 */
package com.veltevio.spirit.module.game.adapter;

import android.view.ViewGroup;

import com.common.adapter.base.holder.BaseHolder;
import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.module.game.view.holder.GameLibraryHolder;
import com.veltevio.spirit.module.game.view.holder.GameLibraryModeHolder;

public class GameLibraryAdapter extends BaseItemAdapter {

    @Override
    protected BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case GameLibraryItem.TYPE_MODE:
                return new GameLibraryModeHolder(inflate(R.layout.item_game_mode, parent));
            case GameLibraryItem.TYPE_GAME:
                return new GameLibraryHolder(inflate(R.layout.item_game_library, parent));
        }
        // TYPE_MODE rows must come from items other than GameLibraryItem, because its getViewType
        // always returns TYPE_GAME. Any other type throws.
        throw new IllegalStateException("invalid view type");
    }

}
