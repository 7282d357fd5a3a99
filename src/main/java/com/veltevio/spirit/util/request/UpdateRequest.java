package com.veltevio.spirit.util.request;

import com.proto.model.UpdateProto;
import com.veltevio.config.ServerUrls;
import com.veltevio.core.app.AppContext;
import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * The app's update check (command 2301) with its app id and version; the reply's data is an
 * UpdateProto.UpdateResponse.
 */
public class UpdateRequest extends ReportBase {

    public static boolean checkUpdate(ReportCallback callback) {
        UpdateProto.CheckUpdateRequest request = UpdateProto.CheckUpdateRequest.newBuilder()
                .setAppInfo(AppContext.getInstance().getAppInfo()).build();
        return ReportManager.getInstance().sendRequest(ServerUrls.updateUrl,
                buildPacket(2301, request.toByteArray()).toByteArray(), callback);
    }
}
