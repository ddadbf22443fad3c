// Stand-in for the AppLovin SDK (no ad network here): loadAd fills at once; showAd writes the unit to
// the log under "AppLovinSdk" and tells the listener that the ad was displayed, then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    protected MaxAdListener listener;
    protected MaxAd ad;
    private final String adUnitId;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ad = new MaxAd();
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * Shows nothing: onAdDisplayed and onAdHidden fire at once, whereas AppLovin MAX opens a
     * full-screen ad first.
     */
    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        Log.i("AppLovinSdk", "showAd " + adUnitId);
        listener.onAdDisplayed(shown);
        onShown(shown);
        listener.onAdHidden(shown);
    }

    protected void onShown(MaxAd shown) {
    }
}
