/*
 * Holds the ScriptListener.Tag view given to its constructor and answers ScriptListener.Callback
 * with an onFinish that does nothing.
 */
package com.veltevio.spirit.module.script.presenter;

import com.veltevio.spirit.module.script.ScriptListener;

public class ScriptPresenter implements ScriptListener.Callback {

    private ScriptListener.Tag view;

    public ScriptPresenter(ScriptListener.Tag view) {
        this.view = view;
    }


    @Override
    public void onFinish() {

    }
}
