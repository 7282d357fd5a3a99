package com.veltevio.spirit.module.game.adapter;

import android.view.ViewGroup;

import com.c.a.a.a.a_2;
import com.c.a.a.a.b_2;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.module.game.view.holder.GameAddHolder;
import com.veltevio.spirit.module.game.view.holder.GameItemHolder;
import com.veltevio.spirit.module.game.view.holder.GameTipsHolder;

/**
 * Creates holders for the three GameItem types. Any other type throws, so a new GameItem type
 * needs its own case here.
 */
public class AddedGameAdapter extends a_2 {

    @Override
    protected b_2 d(ViewGroup parent, int i) {
        switch (i) {
            case GameItem.TYPE_APP:
                return new GameItemHolder(a(R.layout.item_added_game, parent));
            case GameItem.TYPE_ADDITION:
                return new GameAddHolder(a(R.layout.item_no_added_game, parent));
            case GameItem.TYPE_HINT:
                return new GameTipsHolder(a(R.layout.item_game_tips, parent));
        }
        throw new IllegalArgumentException("invail view type");
    }

}
