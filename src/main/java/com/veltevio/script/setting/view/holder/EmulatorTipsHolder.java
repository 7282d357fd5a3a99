/*
 * Shows the emulator tips row and collapses it on one platform. When the app platform is
 * PI_XX_SPIRIT, bind shrinks the layout and hides its text and image. On other platforms the row
 * stays as inflated.
 */
package com.veltevio.script.setting.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.protocol.base.Common;
import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;
import com.veltevio.core.app.AppContext;
import com.script.R;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ScreenUtils;

public class EmulatorTipsHolder extends BaseHolder {

    public EmulatorTipsHolder(View itemView) {
        super(itemView);
        tipsLayout = itemView.findViewById(R.id.emulator_tips_layout);
        tipsText = itemView.findViewById(R.id.emulator_tips_txt);
        tipsImage = itemView.findViewById(R.id.emulator_tips_image);
    }

    LinearLayout tipsLayout;
    TextView tipsText;
    ImageView tipsImage;

    @Override
    public void bind(BaseItem item) {
        super.bind(item);

        if (AppContext.getInstance().getPlatform() == Common.PlatformId.PI_XX_SPIRIT) {
            // The height is 10 dp converted to pixels for the screen density. INVISIBLE keeps the
            // text and image in layout but draws nothing, so only a small gap remains.
            tipsLayout.getLayoutParams().height = ScreenUtils.dipToPx(AppUtils.getContext(), 10.0F);
            tipsText.setVisibility(View.INVISIBLE);
            tipsImage.setVisibility(View.INVISIBLE);
        }

    }


}
