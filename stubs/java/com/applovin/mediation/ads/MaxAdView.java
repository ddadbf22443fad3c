// Stand-in for the AppLovin SDK (no ad network here): an empty banner view that fills at once.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fills synchronously and never fails, unlike AppLovin MAX, which loads over the network.
     */
    public void loadAd() {
        listener.onAdLoaded(new MaxAd());
    }
}
