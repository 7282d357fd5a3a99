/*
 * Binds a CommonSettingItem into a settings row: name, optional description, optional hint,
 * optional right arrow, and the item's own click listener on the root view. Each optional view is
 * shown or hidden on every bind, so a reused holder never keeps a previous item's visibility.
 */
package com.veltevio.script.setting.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.script.setting.permission.item.CommonSettingItem;
import com.script.R;

public class SettingItemHolder extends BaseHolder {

    public View rootView;
    private TextView nameText;
    private TextView descriptionText;
    private View arrowIcon;
    private TextView hintText;

    /**
     * Casts to CommonSettingItem, so binding any other item type here throws ClassCastException.
     */
    @Override
    public void bind(BaseItem item) {
        bind((CommonSettingItem) item);
    }

    public SettingItemHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.root);
        nameText = itemView.findViewById(R.id.text_setting_name);
        descriptionText = itemView.findViewById(R.id.text_setting_description);
        arrowIcon = itemView.findViewById(R.id.icon_right_arrow);
        hintText = itemView.findViewById(R.id.text_hint);

    }

    public void bind(CommonSettingItem item) {
        super.bind(item);

        // Setting the listener on every bind replaces any listener left by an earlier item.
        rootView.setOnClickListener(item.clickListener);

        nameText.setText(item.name);

        // TextUtils.isEmpty treats null and empty alike, so a missing description hides the view
        // instead of leaving blank space.
        if (TextUtils.isEmpty(item.description)) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(item.description);
        }

        if (TextUtils.isEmpty(item.hint)) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(item.hint);
            // The highlight color applies only when the hint matches this literal exactly. Any
            // other hint uses the third-level common text color, set each time so a reused row
            // doesn't keep the highlight.
            if ("已开启".equals(hintText.getText().toString())) {
                hintText.setTextColor(getColor(R.color.script_runtime_setting_highlight_text_color));
            } else {
                hintText.setTextColor(getColor(R.color.script_common_text_third));
            }
        }


        if (item.showArrow) {
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.GONE);
        }

    }
}
