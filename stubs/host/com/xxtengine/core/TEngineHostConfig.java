// Stand-in for the host script engine SDK's product setting.
package com.xxtengine.core;

public class TEngineHostConfig {

    private static int sProduct;

    public static void setProduct(int product) {
        sProduct = product;
    }
}
