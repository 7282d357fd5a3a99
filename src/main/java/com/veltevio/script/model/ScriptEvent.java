package com.veltevio.script.model;

import android.os.Bundle;

/**
 * A script state posted on the event bus; extras hold "total", "current" and "isUpdate".
 */
public class ScriptEvent {

    public enum ScriptEventType {
        SCRIPT_INFO_UPDATE,
        SCRIPT_RUN_SUCCESS,
        SCRIPT_RUN_END,
        SCRIPT_GRANT_ROOT_START,
        SCRIPT_CHECK_UPDATE,
        SCRIPT_UPDATE_START,
        SCRIPT_UPDATE_SUCCESS
    }

    private ScriptEventType state;
    private Bundle extras;

    public ScriptEvent setState(ScriptEventType state) {
        this.state = state;
        return this;
    }

    public ScriptEventType getState() {
        return state;
    }

    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }
}
