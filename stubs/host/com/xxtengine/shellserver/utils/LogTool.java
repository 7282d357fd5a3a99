// Stand-in for the host script engine SDK's log switch.
package com.xxtengine.shellserver.utils;

public class LogTool {

    private static boolean sLogOpen;

    public static void setLogOpen(boolean open, int option) {
        sLogOpen = open;
    }
}
