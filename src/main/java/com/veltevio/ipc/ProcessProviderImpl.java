package com.veltevio.ipc;

import com.veltevio.base.app.event.AppInstallEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the sandbox's install and uninstall notices and tells the app through the EventBus.
 */
public class ProcessProviderImpl {

    public void onGameInstalled(String gameId) {
        EventBus.getDefault().post(new AppInstallEvent());
    }

    public void onGameUninstalled(String gameId) {
        EventBus.getDefault().post(new AppInstallEvent());
    }
}
