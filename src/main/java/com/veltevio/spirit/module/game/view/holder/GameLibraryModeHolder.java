/*
 * Shows the row that displays the current script runtime mode. The mode label is chosen from
 * ScriptRuntimeManager.getRuntimeMode() each time the row is bound, with a switch icon on the
 * right. A click on the label asks ActionReporter to show action 110003. Views and the click are
 * wired by the generated GameLibraryModeHolder_ViewBinding.
 */
package com.veltevio.spirit.module.game.view.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.model.GameModeItem;

public class GameLibraryModeHolder extends BaseHolder {

    @BindView(R.id.mode) TextView mMode;

    /**
     * Kept only to reach a Context for loading the switch drawable in bind.
     */
    View view;

    public GameLibraryModeHolder(View view) {
        super(view);
        this.view = view;
        ButterKnife.bind(this, view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(BaseItem data) {
        bind((GameModeItem) data);
    }

    public void bind(GameModeItem data) {
        super.bind(data);
        // The arguments are left, top, right, bottom, so the switch icon is drawn to the right of
        // the text.
        mMode.setCompoundDrawablesWithIntrinsicBounds(null,null, view.getContext().getResources().getDrawable(R.drawable.icon_switch),null);
        // The mode is read once per bind, so the label changes only when the row is bound again.
        switch (ScriptRuntimeManager.getRuntimeMode()) {
            case IN_GAME:
                mMode.setText(R.string.in_game);
                break;

            case SHELL_SERVER:
                mMode.setText(R.string.shell_server);
                break;

            case HYBRID:
                mMode.setText(R.string.hybrid);
                break;

            // Any other mode, including one added later to the enum, falls back to the generic
            // mode label.
            default:
                mMode.setText(R.string.mode);
                break;
        }
    }

    @OnClick(R.id.mode)
    public void onClickMode() {
        // Passes null as the config, so the action's own defaults decide what is shown.
        ActionReporter.getInstance().show(110003, null);
    }
}
