/*
 * Shows whether the advanced script environment is deployed and offers the steps to deploy it.
 * onCreate wires the views, tints the icons, and builds two setting rows by inflating a shared row
 * layout into the root container. It also hooks InjectDialog's callback so that both success and
 * failure run refreshState again. refreshState derives one of three states from
 * InjectDialog.checkInjected and a stored preference flag, then sets the texts and visibility to
 * match.
 */
package com.veltevio.script.setting.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.basic_lib.devicecheck.DrawableTinter;
import com.veltevio.config.ServerUrls;
import com.veltevio.router.Router;
import com.veltevio.script.R;
import com.veltevio.script.model.senior.InjectDialog;
import com.veltevio.script.model.senior.InjectHelper;
import com.veltevio.script.setting.permission.item.CommonSettingItem;
import com.veltevio.script.setting.view.holder.SettingItemHolder;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.prefs.PreferenceHelper;

import java.util.Locale;

public class SeniorPluginSettingActivity extends Activity {
    private ImageView closeButton;
    private TextView stateText;
    private TextView descriptionText;
    private View rootLayout;
    private View rootContainer;
    private TextView rootMoreText;
    private View emulatorTipsLayout;

    private TextView rootContentText;

    /**
     * Runs the authorize flow; its callback is set once in onCreate, and its onStart does nothing.
     */
    private InjectDialog injectDialog;

    /**
     * Both rows are plain holders around views inflated here, not RecyclerView items; they are
     * added to rootContainer after the layout's own children.
     */
    private SettingItemHolder permissionItem;
    private SettingItemHolder reauthItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.script_senior_plugin_setting_activity);

        rootContentText = (TextView) findViewById(R.id.text_root_content);
        rootContentText.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.setting_script_set_script_root_tips),
                AppUtils.getAppName()));

        closeButton = (ImageView) findViewById(R.id.button_close);
        stateText = (TextView) findViewById(R.id.text_state);
        descriptionText = (TextView) findViewById(R.id.text_state_description);
        rootLayout = findViewById(R.id.script_state_root_layout);
        rootContainer = findViewById(R.id.root);

        rootMoreText = (TextView) findViewById(R.id.text_script_state_root_more);
        // getCompoundDrawables returns four slots (left, top, right, bottom). Each slot is tinted
        // in place and all four are set back in the same order. setCompoundDrawables uses each
        // drawable's existing bounds.
        Drawable[] drawables = rootMoreText.getCompoundDrawables();
        for (int i = 0; i < drawables.length; ++i) {
            drawables[i] = DrawableTinter.tint(drawables[i], getResources().getColor(R.color.script_switch_color));
        }
        rootMoreText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

        emulatorTipsLayout = findViewById(R.id.layout_emulator_tips);

        Drawable backgroundDrawable = stateText.getBackground();
        backgroundDrawable = DrawableTinter.tint(backgroundDrawable, getResources().getColor(R.color.script_switch_color));
        stateText.setBackground(backgroundDrawable);

        // Passing rootContainer as parent with attachToRoot false resolves the row's layout params
        // against it without attaching the row; the addView calls below attach both rows.
        permissionItem = new SettingItemHolder(LayoutInflater.from(this).inflate(R.layout.script_item_script_common_setting, (ViewGroup) rootContainer, false));
        reauthItem = new SettingItemHolder(LayoutInflater.from(this).inflate(R.layout.script_item_script_common_setting, (ViewGroup) rootContainer, false));

        injectDialog = new InjectDialog();
        injectDialog.setCallback(new InjectHelper.InjectCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                refreshState();
            }

            @Override
            public void onFailure() {
                refreshState();
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.build("script_root_device_method_list").navigate(AppUtils.getContext());
            }
        });

        permissionItem.bind(new CommonSettingItem()
                .title("设备已root？点击申请授权").showArrow(true)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        injectDialog.showAuthorizeDialog();
                    }
                }));

        reauthItem.bind(new CommonSettingItem()
                .title("多次部署失败？查看其他解决办法").showArrow(true)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.build("web")
                                .withString("webview_title", "高级脚本部署失败-重试方法")
                                .withString("webview_url", ServerUrls.policyDocUrl)
                                .navigate(AppUtils.getCurrentActivity());
                    }
                }));

        ((ViewGroup) rootContainer).addView(permissionItem.rootView);
        ((ViewGroup) rootContainer).addView(reauthItem.rootView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshState();
    }

    /**
     * Resets visibility first: the reauth row is hidden, and the permission row and emulator tips
     * are shown. Deployed then hides the root-method entry and the permission row. Not deployed
     * but previously authorized shows the root entry and the reauth row. Never authorized shows
     * the root entry next to the permission row. The emulator tips stay visible in all three
     * states.
     */
    private void refreshState() {
        reauthItem.rootView.setVisibility(View.GONE);
        permissionItem.rootView.setVisibility(View.VISIBLE);
        emulatorTipsLayout.setVisibility(View.VISIBLE);

        boolean rootInjected = InjectDialog.checkInjected();
        if (rootInjected) {
            stateText.setText("已部署");
            descriptionText.setText("高级脚本环境已部署。");

            rootLayout.setVisibility(View.GONE);
            permissionItem.rootView.setVisibility(View.GONE);
        } else {
            // Defaults to false when the key was never written, which selects the not-deployed
            // state.
            boolean hasUserAuthorizeInject = PreferenceHelper.getBoolean("SPKEY_HAS_USER_AUTHORIZE_INJECT", false);
            if (hasUserAuthorizeInject) {
                stateText.setText("部署失败");
                descriptionText.setText("已获取Root权限，仍多次部署失败？建议将运行模式切换到通用模式。");

                rootLayout.setVisibility(View.VISIBLE);
                reauthItem.rootView.setVisibility(View.VISIBLE);
            } else {
                stateText.setText("未部署");
                descriptionText.setText("检测到您的设备未部署高级脚本环境。您可以尝试在获取Root权限后，开启高级脚本。");
                rootLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
