// Stand-in for the host script engine SDK's adapter interface.
package com.xxtengine.core;

public interface ITEngineAdapter {
    void init(boolean start);

    void runLocal(String path);

    void runNetwork(byte[] userInfo, long uin, String loginKey, String path, int scriptId, int pcid);

    void runNetworkXsp3(byte[] userInfo, long uin, String loginKey, String path, String smallPath, int scriptId);

    void stop();

    boolean isRunning();
}
