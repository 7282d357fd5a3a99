package com.veltevio.script.model;

import android.content.Context;

import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;

/**
 * Re-reads the script detail; the repository posts SCRIPT_INFO_UPDATE.
 */
public class ScriptUpdateHelper {

    public static void checkScriptUpdate(Context context) {
        ScriptInfoRepository.getInstance().refreshScriptInfo();
    }
}
