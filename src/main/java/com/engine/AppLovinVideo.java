/*
 * Wraps the MaxRewardedAd for a unit id as an AdUnit: once made it starts loading, Load and Show
 * run on the UI thread, and onAdHidden reloads for the next ShowVideoAd. When the user earns the
 * reward, the game receives OnVideoAdReward with the unit id as its parameter.
 */
package com.engine;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

// AppLovin's rewarded video: loads when made and again after it was shown; the reward reaches the game.
public class AppLovinVideo extends AdUnit implements MaxRewardedAdListener {

    final String mUnitId;
    final MaxRewardedAd mAd;

    public AppLovinVideo(String unitId, AdManager admgr, Activity activity) {
        super(admgr, activity);
        mUnitId = unitId;
        mAd = MaxRewardedAd.getInstance(unitId, activity);
        mAd.setListener(this);
        Load();
    }

    public boolean IsReady() {
        return mAd.isReady();
    }

    public void Load() {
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

    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The unit id is kept for this call so the game can tell which unit rewarded; no data
        // bytes are sent.
        admgr.activity.CallJni("OnVideoAdReward", mUnitId, null);
    }
}
