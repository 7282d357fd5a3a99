/*
 * Groups a single-method completion Callback with an empty marker interface Tag.
 */
package com.veltevio.spirit.module.script;

public interface ScriptListener {

    interface Callback {
        void onFinish();
    }

    interface Tag {
    }
}
