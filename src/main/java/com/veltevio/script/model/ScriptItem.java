package com.veltevio.script.model;

import com.proto.model.ScriptProto;
import com.veltevio.spirit.module.script.manager.ScriptConfig;

/**
 * One stored script info: the configured script id, the info's bytes and when it was saved.
 */
public class ScriptItem {

    public final int scriptId;
    public final byte[] data;
    public final long saveTime;

    public ScriptItem(ScriptProto.ScriptInfo info) {
        scriptId = ScriptConfig.getInstance().getScriptId();
        data = info.toByteArray();
        saveTime = System.currentTimeMillis();
    }
}
