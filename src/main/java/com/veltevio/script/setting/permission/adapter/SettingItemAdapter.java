/*
 * Recycler adapter for the script settings screens that maps each integer item type to its holder
 * class and layout. Type 1 is a thick divider, 2 emulator tips, 3 the no-root or no-activation
 * guide, 4 a common setting row, 5 the mode state and 6 the mode switch. Binding and list handling
 * come from BaseItemAdapter.
 */
package com.veltevio.script.setting.permission.adapter;

import android.view.ViewGroup;

import com.veltevio.script.R;
import com.veltevio.script.setting.view.holder.AuthStateHolder;
import com.veltevio.script.setting.view.holder.EmptyHolder;
import com.veltevio.script.setting.view.holder.EmulatorTipsHolder;
import com.veltevio.script.setting.view.holder.ModeHolder;
import com.veltevio.script.setting.view.holder.RootStateHolder;
import com.veltevio.script.setting.view.holder.SettingItemHolder;
import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.common.adapter.base.holder.BaseHolder;

public class SettingItemAdapter extends BaseItemAdapter {

    @Override
    protected BaseHolder createItemHolder(ViewGroup viewGroup, int type) {
        // The types are distinct, so the order of the checks does not matter. Any type outside 1
        // to 6 reaches the IllegalStateException below.
        if (type == 1) {
            return new EmptyHolder(inflate(R.layout.script_item_divider_thick, viewGroup));
        } else if (type == 4) {
            return new SettingItemHolder(inflate(R.layout.script_item_script_common_setting, viewGroup));
        } else if (type == 3) {
            return new RootStateHolder(inflate(R.layout.script_item_guide_for_no_root_or_no_activation, viewGroup));
        } else if (type == 5) {
            return new AuthStateHolder(inflate(R.layout.script_item_script_mode_state, viewGroup));
        } else if (type == 6) {
            return new ModeHolder(inflate(R.layout.script_item_switch_script_mode, viewGroup));
        } else if (type == 2) {
            return new EmulatorTipsHolder(inflate(R.layout.script_item_emulator_tips, viewGroup));
        }
        throw new IllegalStateException("invalid type");
    }
}
