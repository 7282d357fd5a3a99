/*
 * Turns a click on a protocol banner into navigation: web-type banners open a simple web view with
 * the banner's title and URL, and every other type is only logged. Any exception thrown while
 * reading the banner or opening the view is caught and shown to the user as the lower_version_tip
 * string.
 */
package com.veltevio.spirit.util;

import android.content.Context;

import com.game.proto.Protocol;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;

public class BannerClickHelper {

    public static void onBannerClick(Context context, Protocol.Banner bannerItem) {
        // Passes -1 as the banner index.
        onBannerClick(context, bannerItem, -1);
    }

    public static void onBannerClick(Context context, Protocol.Banner bannerItem, int bannerIndex) {
        // A null banner does nothing.
        if (bannerItem == null) {
            return;
        }
        try {
            Logger.debug("BannerClickEvent", "dataType==>" + bannerItem.getDataType().getNumber());
            Logger.debug("BannerClickEvent", "BannerId==>" + bannerItem.getBannerId());
            switch (bannerItem.getDataType().getNumber()) {
                case Protocol.BannerDataType.BDT_WEB_VALUE:
                    //打开webview界面
                    ViewJumpManager.startSimpleWebView(context, bannerItem.getTitle(), bannerItem.getUrl());
                    break;
                default:
                    Logger.debug("BannerClickEvent", "banner dataType 解析不了");
                    break;
            }
        } catch (Exception e) {
            Logger.debug("BannerClickEvent", "Banner click Exception");
            ToastUtil.show(R.string.lower_version_tip);
            e.printStackTrace();
        }
    }

}
