// Stand-in for the host script engine SDK's in-game environment set-up; it always succeeds.
package com.xxtengine.core;

import java.util.HashMap;

public class TEngineEnv {
    public static boolean init(HashMap env) {
        return true;
    }
}
