package com.veltevio.spirit.module.game.adapter;

import android.view.ViewGroup;

import com.c.a.a.a.a_2;
import com.c.a.a.a.b_2;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.module.game.view.holder.GameLibraryHolder;
import com.veltevio.spirit.module.game.view.holder.GameLibraryModeHolder;

/**
 * Covers only TYPE_MODE and TYPE_GAME. Any other view type throws IllegalStateException.
 */
public class GameLibraryAdapter extends a_2 {

    @Override
    protected b_2 d(ViewGroup parent, int i) {
        switch (i) {
            case GameLibraryItem.TYPE_MODE:
                return new GameLibraryModeHolder(a(R.layout.item_game_mode, parent));
            case GameLibraryItem.TYPE_GAME:
                return new GameLibraryHolder(a(R.layout.item_game_library, parent));
        }
        throw new IllegalStateException("invalid view type");
    }

}
