/*
 * Gives each ad unit its manager and activity; AdManager checks IsReady, then calls Show on a
 * ready unit or Load on one that is not.
 */
package com.engine;

import android.app.Activity;

// The common base of the ad units that AdManager holds.
public abstract class AdUnit {

    protected final AdManager admgr;
    protected final Activity activity;

    protected AdUnit(AdManager admgr, Activity activity) {
        this.admgr = admgr;
        this.activity = activity;
    }

    public abstract boolean IsReady();

    public abstract void Load();

    public abstract void Show();
}
