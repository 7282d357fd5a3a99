/*
 * A fluent-built tile for the game library list that carries an app and a column position. It is
 * set through withAppInfo and withPosition, which each return the same item.
 */
package com.veltevio.spirit.module.game.model;

import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.base.app.AppInfo;

public class GameLibraryItem extends BaseItem {

    public static final int TYPE_MODE = 100;
    public static final int TYPE_GAME = 101;

    /**
     * Shared static instances. GameLibraryPresenter appends footerItem to the end of every list it
     * builds. Both have a null appInfo and report TYPE_GAME like every other item.
     */
    public static GameLibraryItem footerItem = new GameLibraryItem();
    public static GameLibraryItem emptyItem = new GameLibraryItem();

    public AppInfo appInfo;
    /**
     * GameLibraryPresenter sets this to a running counter mod 4, which gives 1, 2, 3, 0 and then
     * repeats within each section.
     */
    public int position = 0;

    public AppInfo getAppInfo() {
        return this.appInfo;
    }

    public GameLibraryItem withAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public GameLibraryItem withPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public int getViewType() {
        return TYPE_GAME;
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
