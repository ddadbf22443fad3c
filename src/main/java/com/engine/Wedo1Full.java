/*
 * Bridges AdManager to the shared Wedo1 page. On the UI thread, Load waits until Wedo1SDK has read
 * its config, initializes the page once with this unit as listener, then asks the page to load.
 * IsReady needs the page both initialized and ready. The listener callbacks only log, except that
 * a dismissal or a failed show may start the next load.
 */
package com.engine;

import android.app.Activity;
import android.util.Log;

import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1PageListener;
import com.garvivik.Wedo1SDK;

// The Wedo1 full-screen ad as a unit: loads when made, as soon as the Wedo1 SDK is initialized.
public class Wedo1Full extends AdUnit implements Wedo1PageListener {

    // key: the Wedo1 key, named in the debug log; debug: each listener callback goes to the debug
    // log; reload_on_dismissed: load again after OnDismissed; reload_on_show_failed: load again
    // after OnShowed(false).
    final String mKey;
    final boolean mDebug;
    final boolean mReloadOnDismissed;
    final boolean mReloadOnShowFailed;
    /**
     * Stays false while Init fails, so each later Load tries Init again.
     */
    boolean mPageInited = false;

    public Wedo1Full(AdManager admgr, Activity activity, String key, boolean debug,
                     boolean reload_on_dismissed, boolean reload_on_show_failed) {
        super(admgr, activity);
        mKey = key;
        mDebug = debug;
        mReloadOnDismissed = reload_on_dismissed;
        mReloadOnShowFailed = reload_on_show_failed;
        Load();
    }

    public boolean IsReady() {
        // Readiness comes from the shared page singleton, not from this unit alone.
        return mPageInited && Wedo1Page.Share().IsReady();
    }

    // On the main thread, where the page's handler belongs; until the SDK is initialized it tries again.
    public void Load() {
        activity.runOnUiThread(() -> {
            if (!Wedo1SDK.Share().initialized) {
                // Retries every 500 ms on the main thread with no limit. initialized is set after
                // the config read whether or not the read succeeded, so the polling stops once
                // that read ends.
                admgr.activity.m_Handler.postDelayed(this::Load, 500);
                return;
            }
            if (!mPageInited) {
                // Init's result is kept, so a false result leaves the page uninitialized and the
                // next Load tries again.
                mPageInited = Wedo1Page.Share().Init(activity, this);
            }
            if (mPageInited) {
                Wedo1Page.Share().Load();
            }
        });
    }

    public void Show() {
        // Called directly, without being posted to the UI thread.
        Wedo1Page.Share().Show();
    }

    void DebugLog(String callback) {
        if (mDebug) Log.d("WEDO1", mKey + " " + callback);
    }

    public void OnAdReady() {
        DebugLog("OnAdReady");
    }

    public void OnFailedToLoad() {
        DebugLog("OnFailedToLoad");
    }

    public void OnShowed(boolean success) {
        DebugLog("OnShowed " + success);
        // A successful show reloads only through OnDismissed, and only when reload_on_dismissed
        // was set.
        if (!success && mReloadOnShowFailed) {
            Load();
        }
    }

    public void OnDismissed() {
        DebugLog("OnDismissed");
        if (mReloadOnDismissed) {
            Load();
        }
    }

    public void OnClicked() {
        DebugLog("OnClicked");
    }
}
