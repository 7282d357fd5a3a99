/*
 * Computes MD5 digests of strings and files as lowercase hex, returning "" on any failure.
 */
package com.xxlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from sign-extending and %02x pads to two
            // digits, so -1 becomes "ff" and 10 becomes "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getMd5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empty when the file can't be read.
     */
    public static String getFileMd5(File file) {
        // Streams the file in 8 KB chunks so large files need not fit in memory.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}
