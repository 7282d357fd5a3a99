package com.veltevio.spirit.model;

import java.io.Serializable;

/**
 * The stored form of one splash ad: its local state and the ad message's bytes.
 */
public class SplashAdRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public int showCount;
    public long expireTime;
    public String localPath;
    public byte[] adData;
}
