/*
 * Boots the application: attachBaseContext installs multidex and wires the float-view IPC client
 * into the virtual environment, and only then does onCreate hand off to the app initializer.
 */
package com.veltevio.spirit;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.veltevio.spirit.module.AppInitializer;
import com.veltevio.spirit.module.float_view.model.FloatViewIpcClient;
import com.xxtengine.virtual.bootstrap.VirtualBootstrap;

/**
 * 应用启动时的Application
 *
 */
public class SpiritApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(base);
        VirtualBootstrap.bindFloatClient(base, FloatViewIpcClient.getInstance());
        VirtualBootstrap.initVirtualEnvironment(base);
    }
}
