/*
 * Floating notice shown while a script stops: a centered, wrap-content card that takes neither
 * focus nor touches. Its message can be supplied through StoppingParams, and it has no show or
 * dismiss behavior of its own.
 */
package com.veltevio.script.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.script.R;

public class ScriptStoppingView extends BaseFloatView {
    public ScriptStoppingView(Context context, StoppingParams options) {
        super(context, options);

        setContentView(R.layout.script_dialog_script_stopping);

        TextView messageText = findViewById(R.id.content);

        // The layout's own text stays when options are null or the message is empty, which
        // includes the default empty string.
        if (options != null && !TextUtils.isEmpty(options.message))
            messageText.setText(options.message);
    }

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        // Touches pass through to the windows behind, and the notice never takes keyboard focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Float options plus the message text; message defaults to an empty string, which leaves the
     * layout text unchanged.
     */
    public static class StoppingParams extends FloatViewConfig.FloatOptions {
        public String message = "";
    }
}
