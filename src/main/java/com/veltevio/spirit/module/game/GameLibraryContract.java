/*
 * Defines the MVP contract for the game library screen. The presenter fills a caller-supplied
 * ItemBinder with games, and calls back into the view to reload scripts or games, or refresh the
 * mode, when events arrive.
 */
package com.veltevio.spirit.module.game;

import android.content.Context;
import android.content.Intent;

import com.listlib.recycler.adapter.base.ItemBinder;

public interface GameLibraryContract {

    interface View {
        Context getContext();
        void reloadScripts();
        void reloadGames();
        void refreshMode();
    }

    interface Presenter {
        void start(Intent intent);
        void destroy();
        void loadGames(int type, int isLoadMore, ItemBinder itemBinder);
        void saveMode();
    }

}
