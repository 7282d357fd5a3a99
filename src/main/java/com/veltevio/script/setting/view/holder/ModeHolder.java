/*
 * Shows the current script runtime mode as a tappable row. bind maps the mode from
 * ScriptRuntimeManager to a fixed name, description and divider state. Tapping the row asks
 * ActionReporter to show the mode switch float.
 */
package com.veltevio.script.setting.view.holder;

import android.view.View;
import android.widget.TextView;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.basic_lib.devicecheck.DrawableTinter;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.script.R;

public class ModeHolder extends BaseHolder {

    private TextView modeNameText;
    private TextView modeDescriptionText;
    private View modeLayout;
    private View dividerBottom;
    private View switchIcon;

    public ModeHolder(View itemView) {
        super(itemView);
        modeNameText = itemView.findViewById(R.id.text_mode_name);
        modeDescriptionText = itemView.findViewById(R.id.text_mode_description);
        modeLayout = itemView.findViewById(R.id.layout_mode);
        dividerBottom = itemView.findViewById(R.id.divider_bottom);
        switchIcon = itemView.findViewById(R.id.icon_switch);

        // Tinted once per holder in the constructor, so repeated binds never recolor the icon
        // again.
        switchIcon.setBackground(DrawableTinter.tint(
                switchIcon.getBackground(),
                getColor(R.color.script_switch_color)
        ));

        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only opens the mode switch float (110003); the float changes the mode.
                ActionReporter.getInstance().show(110003, null);
            }
        });
    }

    @Override
    public void bind(BaseItem item) {
        super.bind(item);


        ScriptRuntimeManager.RuntimeMode mode = ScriptRuntimeManager.getRuntimeMode();
        // With no default branch, a mode other than these three keeps the previous texts and
        // divider state.
        switch (mode) {
            case IN_GAME:

                // The texts are hard-coded per mode rather than read from the bound item, which
                // only reaches super.bind.
                modeNameText.setText("通用模式");
                modeDescriptionText.setText("无需ROOT，无需授权，安卓5.0以上适用");



                // Only IN_GAME shows the bottom divider; the other two modes hide it.
                dividerBottom.setVisibility(View.VISIBLE);
                break;
            case HYBRID:

                modeNameText.setText("低版本兼容模式");
                modeDescriptionText.setText("无需悬浮窗、后台权限，可直接使用高级脚本");



                dividerBottom.setVisibility(View.GONE);
                break;
            case SHELL_SERVER:

                modeNameText.setText("极客模式");
                modeDescriptionText.setText("需ROOT/激活，适用于模拟器及主流手机系统");



                dividerBottom.setVisibility(View.GONE);
                break;
        }
    }
}
