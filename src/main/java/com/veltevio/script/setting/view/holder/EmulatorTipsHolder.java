package com.veltevio.script.setting.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.proto.AppProto;
import com.c.a.a.a.b_2;
import com.c.a.a.a.c.b;
import com.veltevio.core.app.AppContext;
import com.script.R;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ScreenUtils;

public class EmulatorTipsHolder extends b_2 {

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
    public void a(b item) {
        super.a(item);

        // For this product the tips row shrinks to a fixed 10dp strip, converted to pixels, e.g.
        // 30px at density 3.
        if (AppContext.getInstance().getProductId() == AppProto.ProductId.PI_XX_SPIRIT) {
            tipsLayout.getLayoutParams().height = ScreenUtils.dp2px(AppUtils.getContext(), 10.0F);
            // INVISIBLE views still take part in layout, unlike GONE ones.
            tipsText.setVisibility(View.INVISIBLE);
            tipsImage.setVisibility(View.INVISIBLE);
        }

    }


}
