package com.veltevio.spirit.util.net;

import com.veltevio.config.ServerUrls;
import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * Splash screen ads (command 2201); the reply's data is an ApiProto.ApiResponse.
 */
public class ApiRequests extends ReportBase {

    public static boolean requestSplashScreen(ReportCallback callback) {
        return ReportManager.getInstance().sendRequest(ServerUrls.apiUrl, buildPacket(2201, new byte[0]).toByteArray(), callback);
    }
}
