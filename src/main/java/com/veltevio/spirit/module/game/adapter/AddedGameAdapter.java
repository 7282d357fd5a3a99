/*
 * Maps each GameItem view type to a holder and layout for the add-game list: added app rows,
 * addable app rows, and text hints.
 */
package com.veltevio.spirit.module.game.adapter;

import android.view.ViewGroup;

import com.common.adapter.base.holder.BaseHolder;
import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.module.game.view.holder.GameAddHolder;
import com.veltevio.spirit.module.game.view.holder.GameItemHolder;
import com.veltevio.spirit.module.game.view.holder.GameTipsHolder;

public class AddedGameAdapter extends BaseItemAdapter {

    @Override
    protected BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case GameItem.TYPE_APP:
                return new GameItemHolder(inflate(R.layout.item_added_game, parent));
            case GameItem.TYPE_ADDITION:
                return new GameAddHolder(inflate(R.layout.item_no_added_game, parent));
            case GameItem.TYPE_HINT:
                return new GameTipsHolder(inflate(R.layout.item_game_tips, parent));
        }
        // Reached only for a view type outside the three GameItem constants. That means an item
        // was constructed with an unexpected viewType.
        throw new IllegalArgumentException("invail view type");
    }

}
