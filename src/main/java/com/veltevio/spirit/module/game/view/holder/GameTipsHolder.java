/*
 * Shows a tips row. bind casts the item to GameItem and writes its label into tv_game_tips.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.view.View;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameItem;

public class GameTipsHolder extends BaseHolder {

    public GameTipsHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(BaseItem data) {
        // Any item that is not a GameItem makes this cast throw ClassCastException.
        bind((GameItem) data);
    }

    public void bind(GameItem data) {
        super.bind(data);
        setText(R.id.tv_game_tips, data.getLabel());
    }
}
