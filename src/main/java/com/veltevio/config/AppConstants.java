package com.veltevio.config;

public class AppConstants {

    /**
     * The product's platform number (PlatformId.PI_XX_SPIRIT).
     */
    public static final int productType = 3;
}
