// Stand-in for Google Play in-app billing (not served here): what the user owns.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;

public class Inventory {
    private final HashMap<String, Purchase> purchases;

    Inventory(HashMap<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
