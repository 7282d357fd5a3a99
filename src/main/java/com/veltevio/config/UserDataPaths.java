package com.veltevio.config;

import com.xxlib.utils.AppUtils;

/**
 * Files of the signed-in player and the script log (userLogFile takes the script id).
 */
public class UserDataPaths {

    public static String coolUserFile;
    public static String userLogFile;

    static {
        String base = AppUtils.getContext().getFilesDir() + "/spirit/";
        coolUserFile = base + "cool_user";
        userLogFile = base + "log/script_%d.log";
    }
}
