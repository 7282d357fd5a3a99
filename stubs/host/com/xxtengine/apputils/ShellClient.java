// Stand-in for the host script engine SDK's shell-server client; it behaves as the in-process engine.
package com.xxtengine.apputils;

import com.xxtengine.core.ITEngineCallback;
import com.xxtengine.core.TEngineAdapter;

import java.util.HashMap;

public class ShellClient extends TEngineAdapter {

    public ShellClient(String serviceClass, HashMap hosts, int product, boolean root,
                       ITEngineCallback initCallback, ITEngineCallback playCallback) {
        super(hosts, initCallback, playCallback);
    }

    public static void setScriptEnvironmentMode(int mode) {
    }

    public void takeScreenShot(String path, int quality) {
    }
}
