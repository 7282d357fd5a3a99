/*
 * Wraps an EditText together with a clear button, a right-side label and an arrow icon inside one
 * RelativeLayout. The constructor inflates and binds the children, then applies the XML
 * attributes. An internal TextWatcher shows the clear button only while the field has text, then
 * forwards every callback to an optional caller watcher. Focus changes also toggle the button and
 * hide it whenever the field loses focus. Arrow clicks do nothing themselves and are handed to a
 * listener the parent page sets.
 */
package com.veltevio.spirit.module.account.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltevio.spirit.R;

/**
 * 包含用户账号输入的组件
 * 优势：
 * 1、具有隐藏、显示用户账号列表的功能，由父页面处理点击之后的显示逻辑
 * Customized game input view.
 * Features included:
 * 0. Can specify a hint, and will be applied to edit view's hint.
 * 1. Can specify any text on this view's right side.
 * 2. Can specify a click listener for text on right side.
 */
public class GameInputView extends RelativeLayout {
    @BindView(R.id.widget_game_input_arrow)
    ImageView mArrow;
    @BindView(R.id.widget_game_input_btn_clear_text)
    ImageView mBtnClearText;
    @BindView(R.id.widget_game_input_right_text)
    TextView mRightText;
    @BindView(R.id.widget_game_input_edit)
    EditText mEditText;
    /**
     * Optional caller watcher that the internal watcher forwards to. Replacing it takes effect on
     * the next text change, with no need to re-register anything on the EditText.
     */
    private TextWatcher userTextWatcher;

    /**
     * Receives arrow clicks through onClickedArrow; the view attaches no other behaviour to the
     * arrow.
     */
    private OnClickListener arrowListener;

    public GameInputView(Context context) {
        this(context, null);
    }

    public GameInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and binding must come before applyAttributes, because setHint, setText and
        // setRightText write into the bound child views.
        initView(context);
        applyAttributes(context, attrs);
    }

    private void initView(Context context) {
        // Inflates with this layout as root, so the children become direct children here and the
        // binding can find them by id on this view.
        LayoutInflater.from(context).inflate(R.layout.widget_game_input_view, this);
        ButterKnife.bind(this);

        // Starts hidden because the field is empty until the user types or an initial text
        // attribute is applied.
        mBtnClearText.setVisibility(GONE);

        // Disable the clear text button when it's not necessary
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (userTextWatcher != null) {
                    userTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userTextWatcher != null) {
                    userTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows content: typing one character shows the button and deleting
                // it hides it again. Unlike the focus listener, this branch does not check focus,
                // so setText called from code shows the button even on an unfocused field. The
                // caller watcher runs after this update.
                if ((s != null) && (0 < s.toString().length())) {
                    mBtnClearText.setVisibility(VISIBLE);
                } else {
                    mBtnClearText.setVisibility(GONE);
                }
                if (userTextWatcher != null) {
                    userTextWatcher.afterTextChanged(s);
                }
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the button hides even if text remains. On gaining focus it
                // reappears only when the field is non-empty.
                if (hasFocus && !mEditText.getText().toString().isEmpty()) {
                    mBtnClearText.setVisibility(VISIBLE);
                } else {
                    mBtnClearText.setVisibility(GONE);
                }
            }
        });
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        // Reads the GameInputView styleable; the array is recycled once all three attributes have
        // been read.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.GameInputView);
        // EditText hint
        String hint = typedArray.getString(R.styleable.GameInputView_hint);
        // A missing or empty hint attribute leaves whatever hint the inflated layout already set.
        if (!TextUtils.isEmpty(hint)) {
            setHint(hint);
        }

        // EditText initial text
        String text = typedArray.getString(R.styleable.GameInputView_text);
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }

        // Right side text
        String rightText = typedArray.getString(R.styleable.GameInputView_rightText);
        // Without a rightText attribute the label is hidden at creation; setRightText can show it
        // later.
        if (!TextUtils.isEmpty(rightText)) {
            setRightText(rightText);
        } else {
            mRightText.setVisibility(View.GONE);
        }

        typedArray.recycle();
    }

    @OnClick(R.id.widget_game_input_btn_clear_text)
    public void onClickClearText() {
        // Setting empty text fires the internal watcher, which then hides this button.
        mEditText.setText("");
    }


    public void setTextWatcher(TextWatcher textWatcher) {
        this.userTextWatcher = textWatcher;
    }

    public boolean requestEditFocus() {
        return mEditText.requestFocus();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void setHint(int resId) {
        mEditText.setHint(resId);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    /**
     * 设置最大输入的字符个数
     *
     * @param maxLength
     */
    public void setInputMaxLength(int maxLength) {
        // Replaces every existing input filter with a single length filter, so any filter set
        // earlier is dropped.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        mEditText.setFilters(filters);
    }


    public void setRightTextEnabled(boolean enable) {
        mRightText.setEnabled(enable);
    }

    public void setRightText(CharSequence text) {
        // Null or empty text hides the label instead of showing an empty one.
        if (TextUtils.isEmpty(text)) {
            mRightText.setVisibility(GONE);
        } else {
            mRightText.setVisibility(VISIBLE);
            mRightText.setText(text);
        }
    }

    public void setRightTextClickListener(OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public void setArrowListener(OnClickListener listener) {
        this.arrowListener = listener;
    }

    public ImageView getArrow() {
        return mArrow;
    }

    @OnClick(R.id.widget_game_input_arrow)
    public void onClickedArrow() {
        // Passes the arrow view as the click source to the parent's listener.
        arrowListener.onClick(mArrow);
    }
}
