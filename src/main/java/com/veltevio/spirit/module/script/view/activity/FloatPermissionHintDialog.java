/*
 * Shows a floating dialog, through BaseFloatView, whose title, content and two button labels come
 * from a FloatViewConfig.DialogConfig. ButterKnife binds the four text views after the layout is
 * set, and onDestroy releases that binding. Every way of closing it (either button, back, or a tap
 * outside) goes through dismissAndCallback. That removes the top float view and then notifies the
 * optional dismiss listener; the buttons then also call their own listener. The window is 300dp
 * wide and dims what lies behind it at half strength.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.spirit.R;
import com.xxlib.utils.ScreenUtils;

public class FloatPermissionHintDialog extends BaseFloatView {

    Unbinder unbinder;
    @BindView(R.id.common_dialog_title)
    TextView mCommonDialogTitle;
    @BindView(R.id.common_dialog_content)
    TextView mContentBottom;
    @BindView(R.id.common_dialog_btn_neg)
    TextView mButtonCancel;
    @BindView(R.id.common_dialog_btn_pos)
    TextView mButtonGo;

    public FloatPermissionHintDialog(Context context, final FloatViewConfig.DialogConfig config) {
        super(context, config);
        setContentView(R.layout.dialog_float_permission_hint);
        // Binding must follow setContentView, since the views are looked up inside floatViewBase.
        unbinder = ButterKnife.bind(this, floatViewBase);
        mCommonDialogTitle.setText(config.title);
        mButtonCancel.setText(config.negativeText);
        mButtonGo.setText(config.positiveText);
        mContentBottom.setText(config.content);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the dismiss listener told before the button's own
                // listener runs.
                dismissAndCallback();
                config.negativeListener.onClick(v);
            }
        });
        mButtonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndCallback();
                config.positiveListener.onClick(v);
            }
        });
    }

    private void dismissAndCallback() {
        floatViewManager.dismissTop();
        // The dismiss listener is optional. The base config is cast back to DialogConfig to reach
        // it.
        if (((FloatViewConfig.DialogConfig) config).dismissListener != null)
            ((FloatViewConfig.DialogConfig) config).dismissListener.onDismiss();
    }

    @Override
    protected void onBackPressed() {
        dismissAndCallback();
    }

    @Override
    protected void onOutsideClick() {
        dismissAndCallback();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        layoutParams.width = ScreenUtils.dipToPx(getContext(), 300);
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
    }
}
