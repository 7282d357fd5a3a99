// Stand-in for the host script engine SDK's in-process engine. A local script plays at once; a
// network script goes to the licence check, which always refuses ("should pay"). Callbacks come
// on the caller's thread.
package com.xxtengine.core;

import java.util.HashMap;

public class TEngineAdapter implements ITEngineAdapter {

    private final ITEngineCallback initCallback;
    private final ITEngineCallback playCallback;
    private volatile boolean running;

    public TEngineAdapter(HashMap hosts, ITEngineCallback initCallback, ITEngineCallback playCallback) {
        this.initCallback = initCallback;
        this.playCallback = playCallback;
    }

    @Override
    public void init(boolean start) {
    }

    @Override
    public void runLocal(String path) {
        running = true;
        playCallback.OnCallback(3, 0, path);
    }

    @Override
    public void runNetwork(byte[] userInfo, long uin, String loginKey, String path, int scriptId, int pcid) {
        initCallback.OnCallback(8, 0, "");
    }

    @Override
    public void runNetworkXsp3(byte[] userInfo, long uin, String loginKey, String path, String smallPath, int scriptId) {
        initCallback.OnCallback(8, 0, "");
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            playCallback.OnCallback(5, 0, "");
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
