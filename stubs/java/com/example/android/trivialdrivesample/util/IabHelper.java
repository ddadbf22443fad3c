// Stand-in for Google Play in-app billing (not served here). Nothing is paid: a purchase fails unless
// a test's own call to setPaid has paid for that sku, and the inventory holds only what was paid that
// way and not yet consumed.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final HashMap<String, Purchase> owned = new HashMap<String, Purchase>();
    private static int orders = 0;
    private boolean debug = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the user has paid for sku. */
    public static synchronized void setPaid(String sku) {
        orders++;
        owned.put(sku, new Purchase(sku, "order." + orders, "token." + orders));
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Reports success at once, unlike the real helper, which first binds to the Play billing
     * service and can fail.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        synchronized (IabHelper.class) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                    new Inventory(owned));
        }
    }

    public void flagEndAsync() {
    }

    /**
     * Answers synchronously from the paid map, with no Play purchase screen, whereas the real
     * helper answers through handleActivityResult and throws if setup has not finished.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = owned.get(sku);
        }
        if (debug) Log.d("IabHelper", "Purchase " + sku + ": " + (purchase == null ? "not paid" : "paid"));
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        synchronized (IabHelper.class) {
            owned.remove(purchase.getSku());
        }
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    /** No result belongs to this stand-in: the purchase flow answers at once. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
