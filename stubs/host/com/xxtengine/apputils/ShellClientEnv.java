// Stand-in for the host script engine SDK's shell-server set-up: the server needs root, so it
// runs the device's su (in the Android su folders) for real; without one it fails.
package com.xxtengine.apputils;

import java.io.File;

public class ShellClientEnv {

    public static boolean init(String serverClass, String jarPath, boolean root) {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                try {
                    return Runtime.getRuntime().exec(new String[]{dir + "su", "-c", "true"}).waitFor() == 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean init(String serverClass, String jarPath, boolean root, boolean globalUi) {
        return init(serverClass, jarPath, root);
    }

    public static String getVersion() {
        return "stand-in engine 1.0.0";
    }
}
