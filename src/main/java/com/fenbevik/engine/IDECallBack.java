package com.fenbevik.engine;

/**
 * An init-stage engine callback, posted on the EventBus.
 */
public class IDECallBack {

    public final int type;
    public final int code;
    public final String msg;

    public IDECallBack(int type, int code, String msg) {
        this.type = type;
        this.code = code;
        this.msg = msg;
    }
}
