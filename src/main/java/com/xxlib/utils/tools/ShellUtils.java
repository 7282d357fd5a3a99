package com.xxlib.utils.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
            InputStream out = process.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = out.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            process.waitFor();
            return buf.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
