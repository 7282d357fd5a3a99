package com.veltevio.script.model;

import com.proto.message.ScriptService;
import com.veltevio.config.ServerUrls;
import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * Script service requests (command 2101); the reply's data is a ScriptService.Response whose
 * response_type names the request type.
 */
public class ScriptRequest extends ReportBase {

    /**
     * Launch config (type 18): forbid state, download url, task entrance.
     */
    public static boolean requestScriptLaunch(int scriptId, ReportCallback callback) {
        return send(ScriptService.Request.newBuilder().setRequestType(18).setScriptId(scriptId), callback);
    }

    /**
     * Script detail (type 2).
     */
    public static boolean requestScriptDetail(int scriptId, ReportCallback callback) {
        return send(ScriptService.Request.newBuilder().setRequestType(2).setScriptId(scriptId), callback);
    }

    /**
     * A page of OCR libraries (type 3).
     */
    public static boolean requestOcrLibPage(int start, int count, ReportCallback callback) {
        return send(ScriptService.Request.newBuilder().setRequestType(3).setStart(start).setCount(count), callback);
    }

    private static boolean send(ScriptService.Request.Builder request, ReportCallback callback) {
        return ReportManager.getInstance().sendRequest(ServerUrls.scriptUrl,
                buildPacket(2101, request.build().toByteArray()).toByteArray(), callback);
    }
}
