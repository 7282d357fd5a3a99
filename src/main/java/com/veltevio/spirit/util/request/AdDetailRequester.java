package com.veltevio.spirit.util.request;

import com.protocol.message.Protocol;
import com.veltevio.config.ServerUrls;
import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * A banner's detail (command 2202); the reply's data is a Protocol.BannerDetailResponse.
 */
public class AdDetailRequester extends ReportBase {

    public static boolean request(int bannerId, ReportCallback callback) {
        Protocol.BannerDetailRequest request = Protocol.BannerDetailRequest.newBuilder().setBannerId(bannerId).build();
        return ReportManager.getInstance().sendRequest(ServerUrls.bannerUrl,
                buildPacket(2202, request.toByteArray()).toByteArray(), callback);
    }
}
