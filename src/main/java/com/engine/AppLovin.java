/*
 * Wraps a MaxInterstitialAd as an AdUnit. The constructor starts the first load, and Load and Show
 * pass the SDK calls to the UI thread. onAdHidden reloads so the next ShowFullAd can find it
 * ready, and IsReady asks the SDK directly.
 */
package com.engine;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

// AppLovin's full-screen ad: loads when made and again after it was shown.
public class AppLovin extends AdUnit implements MaxAdListener {

    final MaxInterstitialAd mAd;

    public AppLovin(String unitId, AdManager admgr, Activity activity) {
        super(admgr, activity);
        mAd = new MaxInterstitialAd(unitId, activity);
        mAd.setListener(this);
        Load();
    }

    public boolean IsReady() {
        return mAd.isReady();
    }

    public void Load() {
        // Posted to the UI thread, so Load returns at once and may be called from any thread.
        activity.runOnUiThread(mAd::loadAd);
    }

    public void Show() {
        activity.runOnUiThread(mAd::showAd);
    }

    public void onAdLoaded(MaxAd ad) {
    }

    public void onAdDisplayed(MaxAd ad) {
    }

    public void onAdHidden(MaxAd ad) {
        Load();
    }
}
