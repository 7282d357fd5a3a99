package com.xxlib.utils;

/**
 * Encodes passwords the way the account server stores them: the MD5 of the text, in hex.
 */
public class PasswordEncoder {

    public static String encode(String s) {
        return Md5Utils.getMd5(s);
    }
}
