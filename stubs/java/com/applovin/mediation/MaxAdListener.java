// Stand-in for the AppLovin SDK (no ad network here).
package com.applovin.mediation;

/**
 * Lacks AppLovin's onAdClicked, onAdLoadFailed and onAdDisplayFailed callbacks.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
