/*
 * Builds one page request for a module's resource list and passes it to ReportManager, which posts
 * it to ServerUrls.moduleDataUrl and reports the outcome through the given callback.
 */
package com.veltevio.spirit.module.setting.orclib.request;

import com.veltevio.network.ReportBase;
import com.veltevio.core.app.AppContext;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;
import com.veltevio.config.ServerUrls;
import com.proto.message.CommonProto;
import com.proto.message.Protocol;

public class ModuleDataRequest extends ReportBase {

    /**
     * 请求模块资源列表，每次请求15条
     *
     * @param moduleId 模块类型，root 工具为 1
     */
    public static boolean requestModuleData(int moduleId, int startId, ReportCallback callback) {
        // The command config is used in two places: inside the request body and as the command
        // argument to sendRequest.
        CommonProto.CommandConfig cmdCfg = createCommandConfig("REQUEST_XXMODULEDATA_LIST");
        Protocol.ModuleDataListRequest request = Protocol.ModuleDataListRequest.newBuilder()
                .setModuleId(moduleId)
                .setCommandConfig(cmdCfg)
                .setAppInfo(AppContext.getInstance().getAppInfo())
                .setStartId(startId)
                .setCount(15)
                .build();
        // startId is passed through unchanged, and callers use it as an offset. The boolean from
        // sendRequest is returned as is, and RootToolListActivity treats false as the request not
        // being sent.
        return ReportManager.getInstance().sendRequest(ServerUrls.moduleDataUrl, request.toByteArray(), callback, cmdCfg.getCommand());
    }
}
