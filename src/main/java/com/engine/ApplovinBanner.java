/*
 * Adds a hidden MaxAdView over the activity's content, full width, and starts loading it;
 * onAdLoaded marks it ready and makes it visible. Load and Show run on the UI thread, and nothing
 * here hides the banner again.
 */
package com.engine;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;

// AppLovin's banner, laid over the activity's content at the bottom (at the top when top is true);
// it shows itself once loaded.
public class ApplovinBanner extends AdUnit implements MaxAdViewAdListener {

    final MaxAdView mAdView;
    /**
     * Set only by onAdLoaded and never cleared, so after the first load the unit stays ready.
     */
    boolean mLoaded = false;

    public ApplovinBanner(String unitId, AdManager admgr, Activity activity, boolean top) {
        super(admgr, activity);
        mAdView = new MaxAdView(unitId, activity);
        mAdView.setListener(this);
        mAdView.setVisibility(View.GONE);
        // Fifty density-independent pixels converted to device pixels: at density 2.0 the height
        // is 100, and the cast truncates any fraction.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                top ? Gravity.TOP : Gravity.BOTTOM));
        Load();
    }

    public boolean IsReady() {
        return mLoaded;
    }

    public void Load() {
        activity.runOnUiThread(mAdView::loadAd);
    }

    public void Show() {
        activity.runOnUiThread(() -> mAdView.setVisibility(View.VISIBLE));
    }

    public void onAdLoaded(MaxAd ad) {
        // Showing straight from the load callback is why no one needs to call Show on a banner.
        mLoaded = true;
        Show();
    }

    public void onAdDisplayed(MaxAd ad) {
    }

    public void onAdHidden(MaxAd ad) {
    }
}
