// Stand-in for Google Play in-app billing (not served here): a paid item.
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;

    /**
     * Takes fields directly, unlike the sample's class, which parses purchase JSON and a
     * signature.
     */
    Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String toString() {
        return "Purchase:" + sku + ";" + orderId;
    }
}
