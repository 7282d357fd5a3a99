/*
 * Shows one tile in the game library grid, with views bound by ButterKnife through the generated
 * GameLibraryHolder_ViewBinding. A shared footer sentinel item is drawn as an add-game tile. Every
 * other item shows its app icon and a name cut to six characters. A click on the root view opens
 * the edit_game route for the footer, and launches the script for the app of any other item.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.router.Router;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.util.DefaultIconPicker;
import com.veltevio.spirit.widget.CommonImageView;

public class GameLibraryHolder extends BaseHolder {

    @BindView(R.id.root_game) View mRootView;
    @BindView(R.id.image_game_icon) CommonImageView mIcon;
    @BindView(R.id.text_app_name) TextView mTextName;

    public GameLibraryHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(BaseItem data) {
        bind((GameLibraryItem) data);
    }

    public void bind(GameLibraryItem data) {
        super.bind(data);
        // Compares by identity with the shared static footerItem, so only that exact instance is
        // treated as the add tile.
        if (data == GameLibraryItem.footerItem) {
            mIcon.setImageResource(R.drawable.icon_add_game);
            mTextName.setText("添加游戏");
        } else {
            // The picked default resource is replaced at once by the app's own drawable on the
            // next line. DefaultIconPicker.nextResId() is still called on each bind.
            mIcon.setImageResource(DefaultIconPicker.nextResId());
            mIcon.setImageDrawable(data.getAppInfo().getIcon());
            mIcon.setBackground(null);
            // Names over six characters are cut and given an ellipsis, e.g. "ABCDEFGH" (8 chars)
            // becomes "ABCDEF...". Names of six or fewer are shown as they are.
            if (data.getAppInfo().appName.length() > 6) {
                mTextName.setText(data.getAppInfo().appName.substring(0,6) +"...");
            } else {
                mTextName.setText(data.getAppInfo().appName);
            }

        }
    }


    @OnClick(R.id.root_game)
    public void onClickRoot() {
        // item is the value stored by super.bind, so this reflects the last bound data.
        if (item == GameLibraryItem.footerItem) {
            Router.build("edit_game").navigate(mRootView.getContext());
        } else {
            ScriptRuntimeManager.launchScript(((GameLibraryItem) item).getAppInfo());
        }
    }
}
