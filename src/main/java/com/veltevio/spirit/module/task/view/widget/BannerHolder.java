/*
 * Binds one banner row in a list. The constructor sizes the image to the full screen width at a
 * 2.25 width-to-height ratio. bind stores the banner and loads its image, and a click anywhere on
 * the row passes the stored banner to BannerClickHelper.
 */
package com.veltevio.spirit.module.task.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.game.proto.Protocol;
import com.veltevio.spirit.R;
import com.veltevio.spirit.util.BannerClickHelper;
import com.veltevio.spirit.widget.CommonImageView;
import com.xxlib.utils.ScreenUtils;

public class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CommonImageView bannerImage;
    private Protocol.Banner bannerInfo;

    public BannerHolder(View itemView) {
        super(itemView);
        bannerImage = (CommonImageView) itemView.findViewById(R.id.task_banner_img);
        ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        // The height follows the width. For example, a 1080-pixel-wide screen gives 1080 / 2.25 =
        // 480 pixels, and the int cast drops any fraction.
        layoutParams.height = (int) (ScreenUtils.getScreenWidth() / 2.25f);
        bannerImage.setLayoutParams(layoutParams);

        itemView.setOnClickListener(this);
    }

    public void bind(BannerItem banner) {
        if (banner == null || banner.getItem() == null) {
            return;
        }

        bannerInfo = banner.getItem();

        bannerImage.setImage(banner.getItem().getImage());
    }

    @Override
    public void onClick(View v) {
        // bannerInfo stays null until a bind with a non-null item, so a click before that passes
        // null.
        BannerClickHelper.onBannerClick(v.getContext(), bannerInfo);
    }

    public static class BannerItem {
        private Protocol.Banner item;

        public Protocol.Banner getItem() {
            return item;
        }

        public void setItem(Protocol.Banner item) {
            this.item = item;
        }
    }
}
