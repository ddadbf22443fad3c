/*
 * Keeps ad units in three lists by kind, filled by the Add methods in call order, and that order
 * is the show priority: a full or video show walks its list and shows the first ready unit. Banner
 * units are only held here, because AdManager never calls their Show. Each banner shows itself
 * once loaded.
 */
package com.engine;

import java.util.ArrayList;

// The ad units by kind; the game calls ShowFullAd and ShowVideoAd.
public class AdManager {

    /**
     * Units reach the game through this activity's CallJni (AppLovinVideo's reward), and Wedo1Full
     * retries its load through its m_Handler.
     */
    public final EngineActive activity;
    final ArrayList<AdUnit> full_ads = new ArrayList<AdUnit>();
    final ArrayList<AdUnit> banner_ads = new ArrayList<AdUnit>();
    final ArrayList<AdUnit> video_ads = new ArrayList<AdUnit>();

    public AdManager(EngineActive activity) {
        this.activity = activity;
    }

    public void AddFullAd(AdUnit ad) {
        full_ads.add(ad);
    }

    public void AddBannerAd(AdUnit ad) {
        banner_ads.add(ad);
    }

    public void AddVideoAd(AdUnit ad) {
        video_ads.add(ad);
    }

    public boolean ShowFullAd() {
        return ShowFirstReady(full_ads);
    }

    public boolean ShowVideoAd() {
        return ShowFirstReady(video_ads);
    }

    // Shows the first unit that is ready and asks each one that is not to load.
    boolean ShowFirstReady(ArrayList<AdUnit> ads) {
        boolean shown = false;
        // The loop walks a copy, so a list change made while a unit loads or shows does not
        // disturb the walk.
        for (AdUnit ad : new ArrayList<AdUnit>(ads)) {
            // Every unready unit is asked to load, even after one was shown, so the whole list
            // keeps loading. With [Wedo1Full, AppLovin] and only AppLovin ready, Wedo1Full loads,
            // AppLovin shows and the result is true.
            if (!ad.IsReady()) {
                ad.Load();
            } else if (!shown) {
                ad.Show();
                shown = true;
            }
        }
        // False when the list is empty or no unit was ready.
        return shown;
    }
}
