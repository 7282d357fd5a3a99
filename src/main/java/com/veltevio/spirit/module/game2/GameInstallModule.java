/*
 * Keeps one process-wide ProcessProviderImpl instance, created lazily with double-checked locking
 * in getInstance; the install and uninstall hooks only forward to the superclass, and the private
 * constructor prevents other instances.
 */
package com.veltevio.spirit.module.game2;

import com.veltevio.ipc.ProcessProviderImpl;

public class GameInstallModule extends ProcessProviderImpl {

    private static GameInstallModule sInstance;

    public static GameInstallModule getInstance() {
        if (sInstance == null) {
            synchronized (GameInstallModule.class) {
                if (sInstance == null) {
                    sInstance = new GameInstallModule();
                }
            }
        }
        return sInstance;
    }

    private GameInstallModule() {
        super();
    }

    @Override
    public void onGameUninstalled(String gameId) {
        super.onGameUninstalled(gameId);
    }

    @Override
    public void onGameInstalled(String gameId) {
        super.onGameInstalled(gameId);
    }
}
