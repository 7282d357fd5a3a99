package com.veltevio.spirit.module;

/**
 * Answer of a request: data, a code, or plain done. Override the ones needed.
 */
public abstract class StateListener<T> {

    public void onEvent() {
    }

    public void onEventCode(int code) {
    }

    public void onEventData(T data) {
    }
}
