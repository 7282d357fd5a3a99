/*
 * Connects a GameInputView to its inflated children. It looks up each required view by id, casts
 * it into the matching field of the target, and wires the clear and arrow views to the target's
 * click methods through debouncing listeners. The two clickable views are kept so that unbind can
 * detach their listeners and null the target's fields. unbind can be called only once.
 */
package com.veltevio.spirit.module.account.view.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;

public class GameInputView_ViewBinding implements Unbinder {
    private GameInputView target;

    private View clearTextView;

    private View arrowView;

    public GameInputView_ViewBinding(final GameInputView target, View source) {
        this.target = target;

        View view;
        // The description string appears in the error thrown when the id is missing from the
        // layout or the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.widget_game_input_btn_clear_text, "field 'mBtnClearText' and method 'onClickClearText'");
        target.mBtnClearText = Utils.castView(view, R.id.widget_game_input_btn_clear_text, "field 'mBtnClearText'", ImageView.class);
        clearTextView = view;
        // The debouncing listener collapses rapid repeat taps before calling onClickClearText.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClearText();
            }
        });
        target.mRightText = Utils.findRequiredViewAsType(source, R.id.widget_game_input_right_text, "field 'mRightText'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.widget_game_input_edit, "field 'mEditText'", EditText.class);

        view = Utils.findRequiredView(source, R.id.widget_game_input_arrow, "field 'mArrow' and method 'onClickedArrow'");
        target.mArrow = Utils.castView(view, R.id.widget_game_input_arrow, "field 'mArrow'", ImageView.class);
        arrowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedArrow();
            }
        });
    }

    @Override
    public void unbind() {
        GameInputView target = this.target;
        // A second call throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.mBtnClearText = null;
        target.mRightText = null;
        target.mEditText = null;
        target.mArrow = null;

        // Removing the listeners drops the anonymous listeners, which hold a reference to the
        // target.
        clearTextView.setOnClickListener(null);
        clearTextView = null;

        arrowView.setOnClickListener(null);
        arrowView = null;
    }
}
