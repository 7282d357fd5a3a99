/*
 * A list entry for the add-game screen: either an app paired with a view type, or a text hint with
 * a label. AddedGameAdapter uses the view type to choose the holder and layout.
 */
package com.veltevio.spirit.module.game.model;

import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.base.app.AppInfo;

public class GameItem extends BaseItem {

    public static final int TYPE_APP = 1;
    public static final int TYPE_ADDITION = 2;
    public static final int TYPE_HINT = 3;

    private AppInfo appInfo;
    private int viewType;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The hint constructor leaves appInfo null, so getAppInfo must not be dereferenced for hint
     * items.
     */
    public GameItem(String label) {
        this.label = label;
        this.viewType = TYPE_HINT;
    }

    /**
     * viewType is expected to be TYPE_APP or TYPE_ADDITION here. AddedGameAdapter throws for any
     * value other than the three constants.
     */
    public GameItem(AppInfo appInfo, int viewType) {
        this.appInfo = appInfo;
        this.viewType = viewType;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

}
