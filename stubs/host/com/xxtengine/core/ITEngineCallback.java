// Stand-in for the host script engine SDK's callback interface.
package com.xxtengine.core;

public interface ITEngineCallback {
    int OnCallback(int type, int code, String msg);
}
