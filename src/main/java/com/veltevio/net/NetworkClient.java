package com.veltevio.net;

import com.veltevio.config.ServerUrls;
import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * Player info of the logged-in user (command 2002; the packet carries uin and login key).
 */
public class NetworkClient extends ReportBase {

    public static boolean requestPlayerInfo(ReportCallback callback) {
        return ReportManager.getInstance().sendRequest(ServerUrls.playerUrl, buildPacket(2002, new byte[0]).toByteArray(), callback);
    }
}
