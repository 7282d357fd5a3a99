/*
 * Shows the script runtime's authorization state row. bind reads root support and the root grant
 * status from RootManager and folds them into one granted flag. It then picks the label,
 * description and bottom divider from the runtime mode that ScriptRuntimeManager returns. HYBRID
 * and SHELL_SERVER share the same three outcomes: no root support, root supported but not granted,
 * and granted. IN_GAME only hides the divider.
 */
package com.veltevio.script.setting.view.holder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.basic_lib.devicecheck.DrawableTinter;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.script.R;
import com.xxlib.utils.root.RootManager;

public class AuthStateHolder extends BaseHolder {

    private View dividerBottom;
    private TextView stateText;
    private TextView stateDescriptionText;

    public AuthStateHolder(View itemView) {
        super(itemView);
        dividerBottom = itemView.findViewById(R.id.divider_bottom);
        stateText = itemView.findViewById(R.id.text_state);
        // Tinted once per holder here rather than in bind, so rebinding never recolors the
        // background drawable again.
        stateText.setBackground(DrawableTinter.tint(
                stateText.getBackground(),
                getColor(R.color.script_switch_color)
        ));
        stateDescriptionText = itemView.findViewById(R.id.text_state_description);
    }

    @Override
    public void bind(BaseItem item) {
        super.bind(item);


        // Both values are read again on every bind, so the row reflects the root status as of its
        // latest bind.
        boolean supportRoot = RootManager.getInstance().isRootSupported();
        int rootGrantStatusCode = RootManager.getInstance().getRootMode();


        // Granted only when root is supported and the status code is 2. For example, supportRoot
        // true with status 1 gives false, and supportRoot false gives false whatever the code.
        boolean hasGrantedRoot = false;

        if (!supportRoot) {

            hasGrantedRoot = false;

        } else {

            // status 2 means root access has been granted
            if (rootGrantStatusCode == 2) {

                hasGrantedRoot = true;

            } else {

                hasGrantedRoot = false;

            }
        }

        ScriptRuntimeManager.RuntimeMode mode = ScriptRuntimeManager.getRuntimeMode();
        // With no default branch, a mode other than these three leaves every view as an earlier
        // bind set it.
        switch (mode) {
            case IN_GAME:
                // IN_GAME sets no text, so the state and description views keep whatever was
                // inflated or set by a previous bind.
                dividerBottom.setVisibility(View.GONE);



                break;
            case HYBRID:


                if (!supportRoot) {

                    // not support ROOT


                    dividerBottom.setVisibility(View.GONE);

                    stateText.setText("未授权");
                    // The description joins two sentences. The first is appended with no span and
                    // keeps the view's default color. The second carries a red foreground span
                    // from 0 to its full length. Appending copies that span into the builder.
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString normalString = new SpannableString("安卓5.0以下手机，需部署环境后才能使用普通脚本。");
                    builder.append(normalString);
                    SpannableString importantString = new SpannableString("您可选择以下任一方法部署环境，开启普通脚本服务。");
                    importantString.setSpan(new ForegroundColorSpan(Color.parseColor("#fd4557")), 0, importantString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(importantString);

                    stateDescriptionText.setText(builder);

                } else {

                    // support ROOT


                    if (!hasGrantedRoot) {

                        // not support super user


                        dividerBottom.setVisibility(View.GONE);

                        // Supported but not granted shows this label. It uses the same two-part
                        // description, with a red recommendation appended after the plain
                        // sentence.
                        stateText.setText("已激活");
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        SpannableString normalString = new SpannableString("已成功部署运行环境，可以使用普通脚本。");
                        builder.append(normalString);
                        SpannableString importantString = new SpannableString("推荐ROOT手机，获得更稳定顺畅的脚本体验。");
                        importantString.setSpan(new ForegroundColorSpan(Color.parseColor("#fd4557")), 0, importantString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(importantString);

                        stateDescriptionText.setText(builder);

                    } else {

                        // support super user


                        dividerBottom.setVisibility(View.VISIBLE);

                        // Only the granted case shows the bottom divider, and its description is
                        // plain text with no colored part.
                        stateText.setText("已授权");
                        stateDescriptionText.setText("已成功部署运行环境，可以使用普通脚本。");
                    }
                }
                break;
            case SHELL_SERVER:


                // The divider is hidden up front; only the granted branch below turns it back on.
                dividerBottom.setVisibility(View.GONE);

                if (!supportRoot) {

                    // not support ROOT


                    dividerBottom.setVisibility(View.GONE);

                    // The text and span layout match the HYBRID branch exactly, so wording changed
                    // in one branch must also be changed in the other to keep both modes alike.
                    stateText.setText("未授权");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString normalString = new SpannableString("安卓5.0以下手机，需部署环境后才能使用普通脚本。");
                    builder.append(normalString);
                    SpannableString importantString = new SpannableString("您可选择以下任一方法部署环境，开启普通脚本服务。");
                    importantString.setSpan(new ForegroundColorSpan(Color.parseColor("#fd4557")), 0, importantString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(importantString);

                    stateDescriptionText.setText(builder);

                } else {

                    // support ROOT


                    if (!hasGrantedRoot) {

                        // not support super user


                        dividerBottom.setVisibility(View.GONE);

                        stateText.setText("已激活");
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        SpannableString normalString = new SpannableString("已成功部署运行环境，可以使用普通脚本。");
                        builder.append(normalString);
                        SpannableString importantString = new SpannableString("推荐ROOT手机，获得更稳定顺畅的脚本体验。");
                        importantString.setSpan(new ForegroundColorSpan(Color.parseColor("#fd4557")), 0, importantString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(importantString);

                        stateDescriptionText.setText(builder);

                    } else {

                        // support super user


                        dividerBottom.setVisibility(View.VISIBLE);

                        stateText.setText("已授权");
                        stateDescriptionText.setText("已成功部署运行环境，可以使用普通脚本。");
                    }
                }
                break;
        }

    }
}
