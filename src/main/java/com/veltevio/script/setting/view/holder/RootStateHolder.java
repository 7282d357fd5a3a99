/*
 * Shows a row of setup entry points: an activation panel that opens a web tutorial and a root
 * panel that opens the root method list. bind resets the layout, then uses RootManager's root
 * support and grant status to choose one of three layouts. These are both panels when root is
 * unsupported, a lone centered root panel when root is supported but not granted, and a hidden row
 * once root is granted. Click handlers and tints are set once in the constructor.
 */
package com.veltevio.script.setting.view.holder;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.basic_lib.devicecheck.DrawableTinter;
import com.veltevio.config.ServerUrls;
import com.veltevio.router.Router;
import com.script.R;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.root.RootManager;

import java.util.Locale;

public class RootStateHolder extends BaseHolder {

    private View activationLayout;
    private View placeHolderMiddle;
    private View placeHolderRight;
    private View rootLayout;
    private TextView activationMoreText;
    private TextView rootMoreText;
    private TextView rootContentText;

    public RootStateHolder(View itemView) {
        super(itemView);
        activationLayout = itemView.findViewById(R.id.script_state_activation_layout);
        placeHolderMiddle = itemView.findViewById(R.id.place_holder_middle);
        placeHolderRight = itemView.findViewById(R.id.place_holder_right);
        rootLayout = itemView.findViewById(R.id.script_state_root_layout);
        activationMoreText = itemView.findViewById(R.id.text_script_state_activation_more);
        rootMoreText = itemView.findViewById(R.id.text_script_state_root_more);
        rootContentText = itemView.findViewById(R.id.text_root_content);

        // The tips resource is a format string filled with the app name; Locale.ENGLISH keeps the
        // formatting independent of the device locale.
        rootContentText.setText(String.format(Locale.ENGLISH, getString(R.string.setting_script_set_script_root_tips), AppUtils.getAppName()));

        activationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web route with a title and the tutorial base URL as extras, navigating
                // from the application context.
                Router.build("web")
                        .withString("webview_title", context.getResources().getString(R.string.setting_script_noroot_active_guide))
                        .withString("webview_url", ServerUrls.tutorialBaseUrl)
                        .navigate(AppUtils.getContext());
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.build("script_root_device_method_list").navigate(AppUtils.getContext());
            }
        });


        // getCompoundDrawables returns four entries in left, top, right, bottom order, which is
        // why indices 0 to 3 are passed back in that order after tinting.
        Drawable[] activationDrawables = activationMoreText.getCompoundDrawables();
        for (int i = 0; i < activationDrawables.length; i++) {
            activationDrawables[i] = DrawableTinter.tint(activationDrawables[i], context.getResources().getColor(R.color.script_switch_color));
        }
        activationMoreText.setCompoundDrawables(activationDrawables[0], activationDrawables[1],
                activationDrawables[2], activationDrawables[3]);

        Drawable[] rootDrawables = rootMoreText.getCompoundDrawables();
        for (int i = 0; i < rootDrawables.length; i++) {
            rootDrawables[i] = DrawableTinter.tint(rootDrawables[i], context.getResources().getColor(R.color.script_switch_color));
        }
        rootMoreText.setCompoundDrawables(rootDrawables[0], rootDrawables[1],
                rootDrawables[2], rootDrawables[3]);
    }

    @Override
    public void bind(BaseItem item) {
        super.bind(item);

        // Everything is reset to the default layout first because the branches below change only
        // some views. Otherwise a hidden row or centered gravity from an earlier bind would stay.
        activationLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);
        placeHolderMiddle.setVisibility(View.VISIBLE);
        placeHolderRight.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) rootLayout.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
        itemView.setVisibility(View.VISIBLE);


        boolean supportRoot = RootManager.getInstance().isRootSupported();
        int rootGrantStatusCode = RootManager.getInstance().getRootMode();


        boolean shouldShowRootPanel = false;
        boolean hasGrantedRoot = false;

        // For example, unsupported root keeps the default two-panel layout, supported with status
        // 1 centers the root panel, and supported with status 2 hides the row.
        if (!supportRoot) {

            shouldShowRootPanel = false;

        } else {

            shouldShowRootPanel = true;

            // status 2 means root access has been granted
            if (rootGrantStatusCode == 2) {

                hasGrantedRoot = true;

            } else {

                hasGrantedRoot = false;

            }
        }

        if (shouldShowRootPanel) {
            if (!hasGrantedRoot) {

                // With placeholders on both sides and center gravity, the lone root panel sits in
                // the middle once the activation panel is gone.
                placeHolderMiddle.setVisibility(View.VISIBLE);
                placeHolderRight.setVisibility(View.VISIBLE);
                activationLayout.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) rootLayout.getLayoutParams()).gravity = Gravity.CENTER;

            } else {

                itemView.setVisibility(View.GONE);

            }
        }

        // Gravity was changed on the existing LayoutParams without calling setLayoutParams, so
        // requestLayout is needed for the change to take effect.
        rootLayout.requestLayout();
    }
}
