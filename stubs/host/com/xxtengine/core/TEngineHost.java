// Stand-in for the host script engine SDK's host keys.
package com.xxtengine.core;

public class TEngineHost {
    public static final String HOST_VERIFY = "verify";
    public static final String HOST_HEARTBREAK = "heartbreak";
    public static final String HOST_FEEDBACK = "feedback";
}
