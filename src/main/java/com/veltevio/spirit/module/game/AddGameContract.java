/*
 * Defines the MVP contract for the add-game screen. The presenter loads, adds and removes GameItem
 * entries and pushes each rebuilt list to the view through showGames.
 */
package com.veltevio.spirit.module.game;

import com.veltevio.spirit.module.game.model.GameItem;

import java.util.List;

public interface AddGameContract {

    interface View {
        void showGames(List<GameItem> apps);
    }

    interface Presenter {
        void load(int type);
        void addGame(GameItem app);
        void removeGame(GameItem app);
        void postGameListEdit();
    }

}
