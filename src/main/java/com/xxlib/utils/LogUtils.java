/*
 * Wraps android.util.Log: info and debug output obey the sLogOpen switch, while errors and
 * exceptions are always logged.
 */
package com.xxlib.utils;

import android.util.Log;

public class LogUtils {

    public static class Logger {
        public static boolean sLogOpen = true;

        public static int getLogOption() {
            return 0;
        }

        public static void log(String tag, String msg) {
            if (sLogOpen) {
                // String.valueOf turns a null message into the text "null".
                Log.i(tag, String.valueOf(msg));
            }
        }

        public static void debug(String tag, String msg) {
            if (sLogOpen) {
                Log.d(tag, String.valueOf(msg));
            }
        }

        public static void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public static void logException(String tag, Throwable e) {
            Log.e(tag, String.valueOf(e), e);
        }
    }
}
