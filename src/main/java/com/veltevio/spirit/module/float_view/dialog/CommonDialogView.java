/*
 * Renders a floating dialog from a FloatViewConfig.DialogConfig, casting the inherited config on
 * each access. The constructor inflates the common dialog layout, and initViews fills in the
 * title, content and button texts and wires the buttons to the config's listeners. Within this
 * class, dismissal goes through dismissDialog, which removes the view from its manager; onRemove
 * then notifies the config's dismiss listener unless the manager is removing every view. The
 * window parameters give a 300 dp wide dimmed window, and key and outside-touch handling follow
 * the config's cancelable and dismissOnTouchOutside flags.
 */
package com.veltevio.spirit.module.float_view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.spirit.R;
import com.xxlib.utils.ScreenUtils;

public class CommonDialogView extends BaseFloatView {

    private View rootView;

    private TextView negButton;
    private TextView posButton;

    private TextView contentText;

    public CommonDialogView(Context context, FloatViewConfig.DialogConfig config) {

        super(context, config);
        setContentView(R.layout.common_dialog);
        initViews(context);

    }

    private void initViews(Context context) {

        rootView = findViewById(R.id.common_dialog_root);
        negButton = findViewById(R.id.common_dialog_btn_neg);
        posButton = findViewById(R.id.common_dialog_btn_pos);

        contentText = rootView.findViewById(R.id.common_dialog_content);

        // A missing or empty title falls back to the common tips string.
        if (!TextUtils.isEmpty(((FloatViewConfig.DialogConfig) config).title)) {
            ((TextView) rootView.findViewById(R.id.common_dialog_title)).setText(((FloatViewConfig.DialogConfig) config).title);
        } else {
            ((TextView) rootView.findViewById(R.id.common_dialog_title)).setText(R.string.common_tips);
        }

        // Empty content hides the text view entirely; otherwise a scrolling movement method lets
        // long text scroll inside the fixed-width dialog.
        if(TextUtils.isEmpty(((FloatViewConfig.DialogConfig) config).content)){
            contentText.setVisibility(GONE);
        }else{
            contentText.setText(((FloatViewConfig.DialogConfig) config).content);
            contentText.setMovementMethod(ScrollingMovementMethod.getInstance());    //滚动
        }

        if (((FloatViewConfig.DialogConfig) config).hideNegative) {
            negButton.setVisibility(GONE);
        } else {
            negButton.setVisibility(VISIBLE);
        }

        negButton.setText(((FloatViewConfig.DialogConfig) config).negativeText);
        posButton.setText(((FloatViewConfig.DialogConfig) config).positiveText);

        negButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoDismiss set, the dialog is removed before the listener runs.
                if (((FloatViewConfig.DialogConfig) config).autoDismiss) {
                    dismissDialog();
                }

                if (((FloatViewConfig.DialogConfig) config).negativeListener != null) {
                    ((FloatViewConfig.DialogConfig) config).negativeListener.onClick(v);
                }
            }
        });

        posButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((FloatViewConfig.DialogConfig) config).autoDismiss) {
                    dismissDialog();
                }

                if (((FloatViewConfig.DialogConfig) config).positiveListener != null) {
                    ((FloatViewConfig.DialogConfig) config).positiveListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onShow() {}

    @Override
    public void onRemove() {
        // isRemovingAll suppresses the dismiss callback during a bulk removal, so the listener
        // fires only when this dialog is removed on its own.
        if(!floatViewManager.isRemovingAll && ((FloatViewConfig.DialogConfig) config).dismissListener != null){
            ((FloatViewConfig.DialogConfig) config).dismissListener.onDismiss();
        }
    }

    @Override
    public void initLayoutParams(){
        super.initLayoutParams();
        // Sets a fixed 300 dp width and half-strength dimming. FLAG_DIM_BEHIND is added to the
        // flags from the base class so that dimAmount takes effect.
        layoutParams.width = ScreenUtils.dipToPx(getContext(), 300.0F);
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    protected void onOutsideClick() {
        super.onOutsideClick();
        // Outside taps dismiss only when the config allows it; the base handling runs first in
        // both cases.
        if(((FloatViewConfig.DialogConfig) config).dismissOnTouchOutside){
            dismissDialog();
        }
    }

    public void dismissDialog(){
        removeFromManager();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键弹窗是否可取消
        if(!((FloatViewConfig.DialogConfig) config).cancelable){
            return true;
        }

        // Only the back key's down event dismisses; its up event and all other keys go through
        // normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissDialog();
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }
}
