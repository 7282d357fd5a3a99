/*
 * Shows a waiting panel that takes no input: a spinner above a line of text, on a dark translucent
 * background centred on screen. The constructor builds the content, and initLayoutParams shapes
 * the window it is added in.
 */
package com.veltevio.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;

/**
 * Float view 100002: a centred spinner with the config's message.
 */
public class ProgressFloatView extends BaseFloatView {

    public ProgressFloatView(Context context, FloatViewConfig.ProgressConfig config) {
        super(context, config);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels: at density 3 the padding is 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        // With no config or an empty message, the text view is still added, just left blank.
        if (config != null && !TextUtils.isEmpty(config.message)) {
            messageText.setText(config.message);
        }
        layout.addView(messageText);
        setContentView(layout);
    }

    @Override
    public void initLayoutParams() {
        // The superclass params are set first, and the fields below then override them.
        super.initLayoutParams();
        // The window takes neither focus nor touches, so input goes to whatever lies beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
