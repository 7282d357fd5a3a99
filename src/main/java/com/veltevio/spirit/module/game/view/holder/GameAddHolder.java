/*
 * Shows one game row in a list of games that can be added. The constructor finds the icon view and
 * registers the add text as a child click target. bind casts the generic item to GameItem, then
 * fills the icon and name from its AppInfo.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.view.View;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.base.app.AppInfo;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.widget.CommonImageView;

public class GameAddHolder extends BaseHolder {

    private CommonImageView gameIcon;

    public GameAddHolder(View view) {
        super(view);
        gameIcon = (CommonImageView) view.findViewById(R.id.icon_game);
        addChildClick(R.id.text_add);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(BaseItem data) {
        // The cast throws ClassCastException if the adapter hands this holder any item that is not
        // a GameItem.
        bind((GameItem) data);
    }

    public void bind(GameItem data) {
        super.bind(data);
        AppInfo appInfo = data.getAppInfo();
        gameIcon.setImageDrawable(appInfo.getIcon());

        setText(R.id.text_game_name, appInfo.appName);
    }
}
