package com.veltevio.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.veltevio.script.setting.view.RootDeviceMethodListActivity;
import com.veltevio.script.setting.view.ScriptModeSettingActivity;
import com.veltevio.script.setting.view.SeniorPluginSettingActivity;
import com.veltevio.spirit.module.account.view.activity.LoginBaseActivity;
import com.veltevio.spirit.module.common.view.activity.EmptyNoNetActivity;
import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;
import com.veltevio.spirit.module.game.view.activity.AddGameActivity;
import com.veltevio.spirit.module.game.view.activity.GameLibraryActivity;
import com.veltevio.spirit.module.script.view.activity.BuyWebViewActivity;
import com.veltevio.spirit.module.setting.view.activity.RootToolListActivity;
import com.xxlib.utils.LogUtils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the Activity registered under a route name, with the extras given.
 */
public class Router {

    private static final String TAG = "Router";
    private static final Map<String, Class<?>> sRoutes = new HashMap<>();

    static {
        sRoutes.put("login_single_instance", LoginBaseActivity.class);
        sRoutes.put("game_library", GameLibraryActivity.class);
        sRoutes.put("edit_game", AddGameActivity.class);
        sRoutes.put("web", SimpleWebViewActivity.class);
        sRoutes.put("web_buy", BuyWebViewActivity.class);
        sRoutes.put("special_no_net", EmptyNoNetActivity.class);
        sRoutes.put("root_tool_list", RootToolListActivity.class);
        sRoutes.put("script_mode_setting", ScriptModeSettingActivity.class);
        sRoutes.put("senior_plugin_setting", SeniorPluginSettingActivity.class);
        sRoutes.put("script_root_device_method_list", RootDeviceMethodListActivity.class);
    }

    public static Request build(String route) {
        return new Request(route);
    }

    /**
     * The Activity of a route, null when the route is not registered.
     */
    public static Class<?> getRouteInfo(String route) {
        return sRoutes.get(route);
    }

    public static class Request {
        private final String route;
        private final Bundle extras = new Bundle();

        Request(String route) {
            this.route = route;
        }

        public Request withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Request withExtra(String key, IBinder value) {
            extras.putBinder(key, value);
            return this;
        }

        public boolean navigate(Context context) {
            Class<?> target = getRouteInfo(route);
            if (target == null || context == null) {
                Logger.error(TAG, "no route: " + route);
                return false;
            }
            Intent intent = new Intent(context, target);
            intent.putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
