/*
 * Holds the platform, app id and version name that requests report about this app. init fills the
 * static fields; until it runs, getAppInfo reports app id 0 and an empty version name.
 */
package com.veltevio.core.app;

import android.content.Context;

import com.proto.message.CommonProto;
import com.protocol.base.Common;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.FileUtils;

import org.json.JSONObject;

/**
 * Who this app is to the server: its platform, app id (asset spirit_config.json, key app_id)
 * and version name.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();

    public static String versionName = "";
    private static int appId;

    public static AppContext getInstance() {
        return instance;
    }

    public static void init(Context context) {
        versionName = AppUtils.getVersionName();
        try {
            // optInt gives 0 when the key is absent; if the asset cannot be read or parsed, appId
            // keeps its previous value.
            appId = new JSONObject(FileUtils.readAssetFile(context, "spirit_config.json")).optInt("app_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Common.PlatformId getPlatform() {
        return Common.PlatformId.PI_XX_SPIRIT;
    }

    public CommonProto.AppInfo getAppInfo() {
        // A null version name is sent as an empty string.
        return CommonProto.AppInfo.newBuilder().setAppId(appId).setVersionName(versionName == null ? "" : versionName).build();
    }
}
