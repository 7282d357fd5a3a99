/*
 * Floating hint that warns the game will run sandboxed and need a new login. The constructor
 * inflates and binds the layout, builds two texts that each color one phrase blue, and wires both
 * buttons. The button clicks, back and outside taps all close through dismissWithCallback. Only
 * the do-not-prompt-again button also writes false to a preference before closing.
 */
package com.veltevio.spirit.module.game.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.spirit.R;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.xxlib.utils.ScreenUtils;

public class VirtualEnvironmentHintDialog extends BaseFloatView {

    @BindView(R.id.common_dialog_content)
    TextView mContentUpper;

    @BindView(R.id.text_hint_bottom)
    TextView mContentBottom;

    @BindView(R.id.common_dialog_btn_neg)
    TextView mButtonDoNotPromptAgain;

    @BindView(R.id.common_dialog_btn_pos)
    TextView mButtonIKnow;

    Unbinder unbinder;

    public VirtualEnvironmentHintDialog(Context context, FloatViewConfig.DialogConfig config) {
        super(context, config);

        setContentView(R.layout.dialog_virtual_environment_hint);
        unbinder = ButterKnife.bind(this, floatViewBase);

        // Each text is built as a plain prefix, then a colored SpannableString, then a plain
        // suffix, so only the middle phrase is blue.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("游戏将在沙盒中重新部署，以");

        SpannableString string = new SpannableString("分身");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#04a9ff"));
        // The span covers the whole phrase, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text appended after it, such as the suffix, from taking the color.
        string.setSpan(colorSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(string);

        stringBuilder.append("的形式运行，需重新登录游戏。");
        mContentUpper.setText(stringBuilder);

        // A fresh builder is needed so the bottom text does not start with the upper text.
        stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("如使用微信/QQ登录游戏，建议先从沙盒中打开");

        string = new SpannableString("登录分身版微信/QQ");
        colorSpan = new ForegroundColorSpan(Color.parseColor("#04a9ff"));
        string.setSpan(colorSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(string);

        stringBuilder.append("，再去启动游戏。");
        mContentBottom.setText(stringBuilder);

        mButtonIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithCallback();
            }
        });

        mButtonDoNotPromptAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before dismissing, so it is saved even though the view
                // goes away next; this class never reads the key itself.
                PreferenceHelper.putBoolean("SPKEY_NEED_SHOW_VIRTUAL_ENVIRONMENT_HINT_DIALOG", false);
                dismissWithCallback();
            }
        });
    }

    /**
     * The view is removed first, then the config's dismissListener runs, if one is set. Since
     * every close path ends here, the listener runs however the hint goes away.
     */
    private void dismissWithCallback() {
        removeFromManager();

        // The cast assumes config is a DialogConfig; a null dismissListener just skips the
        // callback.
        if (((FloatViewConfig.DialogConfig) config).dismissListener != null) {
            ((FloatViewConfig.DialogConfig) config).dismissListener.onDismiss();
        }
    }

    @Override
    protected void onBackPressed() {
        dismissWithCallback();
    }

    @Override
    protected void onOutsideClick() {
        dismissWithCallback();
    }

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        // Width is 300 dp converted to pixels for the current density; dimAmount 0.5 together with
        // FLAG_DIM_BEHIND darkens the content behind to half.
        layoutParams.width = ScreenUtils.dipToPx(getContext(), 300f);
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    public void unbindViews() {
        unbinder.unbind();
    }

    @Override
    public void onHide() {

    }
}
