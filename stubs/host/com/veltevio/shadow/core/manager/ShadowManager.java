// Stand-in for the host sandbox program's manager of sandboxed apps; it runs none, so both calls do nothing.
package com.veltevio.shadow.core.manager;

public class ShadowManager {

    private static final ShadowManager sInstance = new ShadowManager();

    public static ShadowManager getInstance() {
        return sInstance;
    }

    public void stopAll() {
    }

    public void clearAll() {
    }
}
