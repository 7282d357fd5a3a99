/*
 * Binds one runtime-mode row. The check mark and title color come from whether the row's mode is
 * the current runtime mode, followed by the per-mode name, description, picture and an optional
 * tag. The tag marks a mode as recommended for the device type and Android version, or as not
 * applicable. A not-applicable IN_GAME row shows a toast on tap, and a not-applicable HYBRID row
 * is disabled. Otherwise a tap sets the runtime mode and notifies ScriptRuntimeManager of the
 * change.
 */
package com.veltevio.script.dialog.adapter;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.basic_lib.widget.shape.ShapeBuilder;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.script.R;
import com.veltevio.script.model.item.ModeItem;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.ToastUtil;

public class ModeItemViewHolder extends BaseHolder {


    private View checkStateView;
    private TextView modeNameText;
    private TextView modeTagText;
    private TextView modeDescText;
    private ImageView modeImage;

    @Override
    public void bind(BaseItem item) {
        // Casts without checking: any item bound here must be a ModeItem, or a ClassCastException
        // is thrown.
        bind((ModeItem) item);
    }

    public ModeItemViewHolder(View view) {
        super(view);
        checkStateView = view.findViewById(R.id.view_check_state);
        modeNameText = view.findViewById(R.id.text_mode_name);
        modeTagText = view.findViewById(R.id.text_mode_tag);
        modeDescText = view.findViewById(R.id.text_mode_description);
        modeImage = view.findViewById(R.id.image_mode);

    }

    public void bind(final ModeItem mode) {
        super.bind(mode);
        // Rows are recycled, so on every bind the tag is hidden, the row enabled and the click
        // listener set again; the branches below only turn things on.
        modeTagText.setVisibility(View.GONE);

        itemView.setEnabled(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the chosen mode first, then notifies of the change.
                ScriptRuntimeManager.setRuntimeMode(mode.getMode());
                ScriptRuntimeManager.notifyModeChanged();
            }
        });

        // Checked look only for the row matching the current runtime mode. For example, with
        // SHELL_SERVER selected, that row gets the checked drawable and the selected title color,
        // and the other rows get the unchecked ones.
        if (ScriptRuntimeManager.getRuntimeMode() != mode.getMode()) {
            checkStateView.setBackgroundResource(R.drawable.script_mode_check_state_unchecked);
            modeNameText.setTextColor(getColor(R.color.script_select_mode_title_unselected));
        } else {
            checkStateView.setBackgroundResource(R.drawable.script_mode_check_state_checked);
            modeNameText.setTextColor(getColor(R.color.script_select_mode_title_selected));
        }
        if (mode.getMode() == ScriptRuntimeManager.RuntimeMode.IN_GAME) {
            modeNameText.setText("通用模式");
            // On Android 5.0 and above, IN_GAME is tagged recommended only on phones; other device
            // types get no tag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (ScriptRuntimeManager.getDeviceType() == ScriptRuntimeManager.DeviceType.MOBILE_PHONE) {
                    modeTagText.setVisibility(View.VISIBLE);
                    modeTagText.setText("推荐");
                    modeTagText.setBackground(
                            new ShapeBuilder(context)
                                    .setCornerRadius(ScreenUtils.dipToPx(context, 2.0F))
                                    .setColor(Color.parseColor("#ff6271")));
                }
            } else {
                // Below Android 5.0 IN_GAME is tagged not applicable. The toast listener replaces
                // the mode-switching listener, so a tap cannot select this mode.
                modeTagText.setVisibility(View.VISIBLE);
                modeTagText.setText("不适用");
                modeTagText.setBackground(
                        new ShapeBuilder(context)
                                .setCornerRadius(ScreenUtils.dipToPx(context, 2.0F))
                                .setColor(Color.parseColor("#00cd98")));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show("请先升级系统版本至5.0以上");
                    }
                });
            }
            modeDescText.setText("无需ROOT，无需授权，安卓5.0以上手机适用");
            modeImage.setImageResource(R.drawable.script_image_mode_in_game);

        } else if (mode.getMode() == ScriptRuntimeManager.RuntimeMode.HYBRID) {
            modeNameText.setText("低版本兼容模式");
            // HYBRID mirrors IN_GAME: recommended on phones below Android 5.0, and not applicable
            // from 5.0 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (ScriptRuntimeManager.getDeviceType() == ScriptRuntimeManager.DeviceType.MOBILE_PHONE) {
                    modeTagText.setVisibility(View.VISIBLE);
                    modeTagText.setText("推荐");
                    modeTagText.setBackground(
                            new ShapeBuilder(context)
                                    .setCornerRadius(ScreenUtils.dipToPx(context, 2.0F))
                                    .setColor(Color.parseColor("#ff6271")));
                }
            }
            else {
                modeTagText.setVisibility(View.VISIBLE);
                modeTagText.setText("不适用");
                modeTagText.setBackground(
                        new ShapeBuilder(context)
                                .setCornerRadius(ScreenUtils.dipToPx(context, 2.0F))
                                .setColor(Color.parseColor("#00cd98")));
                // Disabled instead of given a toast, so taps on this row do nothing; the enable at
                // the top of bind restores the row when the holder is reused.
                itemView.setEnabled(false);
            }
            modeDescText.setText("无需悬浮窗、后台权限，需ROOT/激活才能使用普通脚本，适用于安卓5.0以下低版本手机");
            modeImage.setImageResource(R.drawable.script_image_mode_hybrid);

        } else if (mode.getMode() == ScriptRuntimeManager.RuntimeMode.SHELL_SERVER) {
            modeNameText.setText("极客模式");

            // SHELL_SERVER is tagged recommended on emulators only and is never tagged not
            // applicable.
            if (ScriptRuntimeManager.getDeviceType() == ScriptRuntimeManager.DeviceType.EMULATOR) {
                modeTagText.setVisibility(View.VISIBLE);
                modeTagText.setText("推荐");
                modeTagText.setBackground(
                        new ShapeBuilder(context)
                                .setCornerRadius(ScreenUtils.dipToPx(context, 2.0F))
                                .setColor(Color.parseColor("#ff6271")));
            }
            modeDescText.setText("需ROOT/激活，以及悬浮窗等权限，适用于模拟器及主流手机系统，适合极客使用");
            modeImage.setImageResource(R.drawable.script_image_mode_shell_server);
        }
    }
}
