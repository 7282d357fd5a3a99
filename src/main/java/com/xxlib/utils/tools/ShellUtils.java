package com.xxlib.utils.tools;

import com.xxlib.utils.FileUtils;

import java.io.OutputStream;

public class ShellUtils {

    /**
     * Runs the command in sh (or su); its standard output, null when it can't run.
     */
    public static String execCommand(String cmd, boolean su) {
        try {
            Process process = Runtime.getRuntime().exec(su ? "su" : "sh");
            OutputStream in = process.getOutputStream();
            in.write((cmd + "\nexit\n").getBytes());
            in.flush();
            in.close();
            String out = FileUtils.readToString(process.getInputStream(), "utf-8");
            process.waitFor();
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
