package com.xxlib.utils.common;

/**
 * XOR of the first len bytes with the key (the same call both ways).
 */
public class CryptoUtils {

    public static byte[] encrypt(byte[] data, int len, byte[] key) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, int len, byte[] key) {
        return encrypt(data, len, key);
    }
}
