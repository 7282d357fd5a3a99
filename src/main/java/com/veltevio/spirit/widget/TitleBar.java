/*
 * Builds a title bar from an inflated layout with a centre title, a left text and image, a right
 * text and two right images. All of them except the title start GONE. Each setter ignores a
 * resource id of 0 or less, or an empty string, and leaves the old content in place; otherwise it
 * sets the content and turns a GONE view VISIBLE. addItem creates extra text or image views in
 * code from an ItemConfig, appends them to the right-hand container in call order, and records
 * each one in viewMap under the config's id. Click listeners are attached only when non-null, so
 * passing null keeps any earlier listener.
 */
package com.veltevio.spirit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.xxlib.utils.ScreenUtils;

import java.util.HashMap;

public class TitleBar extends LinearLayout {

    private TextView titleText;

    private TextView leftText;

    private ImageView leftImage;
    private TextView rightText;

    private ImageView rightImage;
    private ImageView rightImageTwo;

    /**
     * Container that addItem appends to, after whatever views the inflated layout already placed
     * there.
     */
    private ViewGroup rightLayout;
    /**
     * Raw map from ItemConfig.id to the view addItem created. A repeated id, including the default
     * 0, replaces the map entry, while the earlier view stays in rightLayout.
     */
    private HashMap viewMap;

    public TitleBar(Context context) {
        // Each shorter constructor delegates down to the three-argument one, so initView runs
        // exactly once per instance.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (context == null)
            return;
        // Inflating with this as the root makes the bar's views children of this LinearLayout, so
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
        titleText = (TextView) findViewById(R.id.mid_title);
        leftText = (TextView) findViewById(R.id.left_text);
        // Hiding each optional view here means only the title shows until a setter supplies
        // content.
        leftText.setVisibility(GONE);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(GONE);
        leftImage = (ImageView) findViewById(R.id.left_img);
        leftImage.setVisibility(GONE);
        rightImage = (ImageView) findViewById(R.id.right_img);
        rightImage.setVisibility(GONE);
        rightImageTwo = (ImageView) findViewById(R.id.right_img2);
        rightImageTwo.setVisibility(GONE);

        rightLayout = ((ViewGroup) findViewById(R.id.title_bar_right_layout));

        viewMap = new HashMap();
    }

    public void setRightImageTwoVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE. Unlike the setters, this has
        // no null check.
        rightImageTwo.setVisibility(visibility);
    }

    public void showRightText() {
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTextEnable(boolean isEnable) {
        rightText.setEnabled(isEnable);
    }

    public void hideRightText() {
        rightText.setVisibility(GONE);
    }

    public void setTitle(int resId) {
        // A non-positive id is ignored; for example, setTitle(0) leaves the current title
        // unchanged.
        if (resId > 0 && titleText != null) {
            titleText.setText(resId);
        }
    }

    public void setTitle(String title) {
        // A null or empty string is ignored, so this overload cannot clear the title.
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setLeftImage(int resId, OnClickListener listener) {
        if (resId > 0 && leftImage != null) {
            leftImage.setImageResource(resId);
            // Only GONE is turned into VISIBLE; a view made INVISIBLE elsewhere stays invisible
            // even after its image is set.
            if (leftImage.getVisibility() == View.GONE) {
                leftImage.setVisibility(View.VISIBLE);
            }
            // A null listener leaves any listener set by an earlier call in place.
            if (listener != null) {
                leftImage.setOnClickListener(listener);
            }
        }
    }

    public void setRightImage(int resId, OnClickListener listener) {
        if (resId > 0 && rightImage != null) {
            rightImage.setImageResource(resId);
            if (rightImage.getVisibility() == View.GONE) {
                rightImage.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                rightImage.setOnClickListener(listener);
            }
        }
    }

    /**
     * Second right image; getRightImgTwo and setRightImageTwoVisibility give direct access to the
     * same view.
     */
    public void setRightImageTwo(int resId, OnClickListener listener) {
        if (resId > 0 && rightImageTwo != null) {
            rightImageTwo.setImageResource(resId);
            if (rightImageTwo.getVisibility() == View.GONE) {
                rightImageTwo.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                rightImageTwo.setOnClickListener(listener);
            }
        }
    }

    public void setLeftText(int resId) {
        if (resId > 0 && leftText != null) {
            leftText.setText(resId);
            if (leftText.getVisibility() == View.GONE) {
                leftText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text) && leftText != null) {
            leftText.setText(text);
            if (leftText.getVisibility() == View.GONE) {
                leftText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRightTextWithClick(int resId, OnClickListener listener) {
        // Same as setRightText(int), with a click listener that is attached only when non-null.
        if (resId > 0 && rightText != null) {
            rightText.setText(resId);
            if (rightText.getVisibility() == View.GONE) {
                rightText.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                rightText.setOnClickListener(listener);
            }
        }
    }

    public void setRightText(int resId) {
        if (resId > 0 && rightText != null) {
            rightText.setText(resId);
            if (rightText.getVisibility() == View.GONE) {
                rightText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRightText(String text) {
        if (!TextUtils.isEmpty(text) && rightText != null) {
            rightText.setText(text);
            if (rightText.getVisibility() == View.GONE) {
                rightText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitleBarBackgroundColor(int color) {
        // Looks the root up by id on each call rather than caching it.
        findViewById(R.id.title_bar_root).setBackgroundColor(color);
    }

    public ImageView getRightImgTwo() {
        return rightImageTwo;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void addItem(ItemType itemType, ItemConfig itemConfig) {
        // A null itemType throws NullPointerException in this switch, as Java does when switching
        // on a null enum.
        switch (itemType) {
            case TEXT:
                TextView textView = new TextView(getContext());
                // Wraps the text's width and fills the bar's height, so the gravity set below
                // centres the text vertically within the bar.
                LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textLp.rightMargin = ScreenUtils.dipToPx(getContext(), 15.0F);
                textView.setLayoutParams(textLp);
                textView.setGravity(Gravity.CENTER);
                // The dimension is already in pixels, so the text size uses COMPLEX_UNIT_PX to
                // avoid a second scaling.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.pt_26));
                // -1 is the marker for an unset colour, so a config that never sets textColor gets
                // common_text_third.
                if (itemConfig.textColor != -1) {
                    textView.setTextColor(itemConfig.textColor);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.common_text_third));
                }
                textView.setText(itemConfig.text);
                textView.setOnClickListener(itemConfig.getListener());
                viewMap.put(itemConfig.id, textView);
                rightLayout.addView(textView);
                break;
            case IMAGE:
                ImageView imageView = new ImageView(getContext());
                // Image items are square, with each side equal to the title bar height.
                // ScaleType.CENTER draws the icon at its own size in the middle of that square.
                int itemSize = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
                LinearLayout.LayoutParams imgVwLp = new LinearLayout.LayoutParams(itemSize,itemSize);
                imgVwLp.rightMargin = ScreenUtils.dipToPx(getContext(), 15.0F);
                imageView.setLayoutParams(imgVwLp);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageDrawable(itemConfig.getIcon());
                imageView.setOnClickListener(itemConfig.getListener());
                viewMap.put(itemConfig.id, imageView);
                rightLayout.addView(imageView);
                break;
        }
    }

    public enum ItemType {
        TEXT,
        IMAGE
    }

    /**
     * Fluent setters return this for chaining. icon and textColor have no setter and are assigned
     * through their public fields.
     */
    public static class ItemConfig {
        public int id;
        public String text;
        public Drawable icon;
        /**
         * The default of -1 makes addItem use the theme text colour for TEXT items.
         */
        public int textColor = -1;
        public OnClickListener listener;

        public ItemConfig() {

        }

        public ItemConfig setId(int id) {
            this.id = id;
            return this;
        }

        public ItemConfig setText(String text) {
            this.text = text;
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public OnClickListener getListener() {
            return listener;
        }

        public ItemConfig setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
