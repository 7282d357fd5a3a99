package com.fenbevik.noroot;

import android.os.Environment;

import com.xxlib.utils.AppUtils;
import com.xxlib.utils.FileUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NoRootActivator {

    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public static String activateFilePath = Environment.getExternalStorageDirectory().getPath() + "/nr_activate.json";

    /**
     * 写入激活文件
     */
    public static void writeActivateFile() {
        // If the put fails, the object stays empty and the write below still stores "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("no_root_pkg", AppUtils.getContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A write failure is only logged; the caller gets no signal.
            FileUtils.writeFile(jsonObject.toString().getBytes(), activateFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
