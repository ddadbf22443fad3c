// Stand-in for the AppLovin SDK (no ad network here): like the interstitial, and the user is rewarded
// for each ad shown.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Rewards on every show, whereas AppLovin rewards only when the user earns it.
     */
    @Override
    protected void onShown(MaxAd shown) {
        ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward());
    }
}
