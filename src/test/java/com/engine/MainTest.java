/*
 * Robolectric tests of Main's whole start: the agreement dialog, the permission request, Wedo1 and
 * AppLovin ads, icon ads and billing. They also cover the full-ad fallback, the video reward and
 * analytics events. The Wedo1 server is a local directory, and results are read back from the logs
 * through Wait.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

import com.garvivik.Wedo1Icon;
import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1PageActivity;
import com.garvivik.Wedo1SDK;
import com.torralin.DeathMoto.Main;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// The start: Main as the launcher builds it, with the Wedo1 server's stand-in in stubs/wedo1.
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        // The Wedo1 singletons outlive a test, so clearing them makes each test read its config
        // afresh.
        Wedo1SDK.instance = null;
        Wedo1Page.instance = null;
        Wedo1Icon.instance = null;
        // A file URI, so Wedo1SDK reads the config for a key from a file in that directory, and
        // AdUtil.download resolves icon pictures beside it.
        Wedo1SDK.strConfigUrl = new File("stubs/wedo1").toURI().toString();
    }

    static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Accepting the agreement leads Main on to its permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Grants every permission asked and answers with the request code Main used.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        // Drops activities started during the start, so a test's checks see only what it causes
        // itself.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void startLoadsAdsAndBilling() {
        Main main = start();
        // Icons load off the main thread, so the test polls until four have reached the game.
        Wait.until(() -> Wait.game("OnLoadWD1IconAd").size() >= 4);
        assertEquals(4, Wedo1Icon.Share().files.size());
        // The first icon arrives as index 0, extension png, then its link.
        assertEquals("OnLoadWD1IconAd 0;png;https://www.adhost.example/wedo1/icon1", Wait.game("OnLoadWD1IconAd").get(0));
        // The order in full_ads is the show priority: Wedo1 first, AppLovin as fallback.
        assertEquals(2, main.admgr.full_ads.size());
        assertTrue(main.admgr.full_ads.get(0) instanceof Wedo1Full);
        assertTrue(main.admgr.full_ads.get(1) instanceof AppLovin);
        assertTrue(main.admgr.banner_ads.get(0) instanceof ApplovinBanner);
        assertTrue(main.admgr.video_ads.get(0) instanceof AppLovinVideo);
        assertEquals(6, main.sku_list.size());
        assertTrue(ShadowLog.getLogsForTag("wedo1_googleplayiap").stream()
                .anyMatch(l -> l.msg.equals("Query inventory was successful.")));
        assertEquals("googleplay", main.GetPublishPlatform());
        ViewGroup content = main.findViewById(android.R.id.content);
        // addContentView appends, so the banner is the content view's last child, and its
        // onAdLoaded has already made it visible.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void declineFinishesMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining finishes Main before any permission is requested.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void acceptedAgreementIsNotAskedAgain() {
        start();
        // The stored flag skips the dialog, so the second Main goes straight to its permission
        // request.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void fullAdShowsWedo1OnceReady() {
        Main main = start();
        // Wedo1Full turns ready only after the config read and the page load, so the test polls.
        Wait.until(() -> main.admgr.full_ads.get(0).IsReady());
        assertTrue(main.admgr.ShowFullAd());
        ShadowLooper.idleMainLooper();
        // Showing Wedo1 starts Wedo1PageActivity, and the AppLovin unit after it is not shown.
        assertEquals(Wedo1PageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").isEmpty());
    }

    @Test
    public void fullAdFallsBackToAppLovin() {
        // No config is read from here, so Wedo1 never turns ready and ShowFirstReady moves on to
        // AppLovin.
        Wedo1SDK.strConfigUrl = new File("stubs/none/").toURI().toString();
        Main main = start();
        // Waiting for initialized ensures the Wedo1 read has ended before ShowFullAd is asked.
        Wait.until(() -> Wedo1SDK.Share().initialized);
        assertTrue(main.admgr.ShowFullAd());
        assertEquals("showAd YOUR_APPLOVIN_FULL_AD_UNIT_ID", ShadowLog.getLogsForTag("AppLovinSdk").get(0).msg);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void videoAdRewardReachesGame() {
        Main main = start();
        assertTrue(main.admgr.ShowVideoAd());
        // The reward reaches the game with the unit id as parameter, and the unit is ready again
        // after being hidden.
        assertEquals(List.of("OnVideoAdReward YOUR_APPLOVIN_VIDEO_AD_UNIT_ID"), Wait.game("OnVideoAdReward"));
        assertTrue(main.admgr.video_ads.get(0).IsReady());
    }

    @Test
    public void analyticsLogsTypeOrSelectContent() {
        Main main = start();
        // A non-empty type is logged as its own event name, while an empty type falls back to
        // select_content.
        main.AnalyticsEvent("level_up", "stage", "3");
        main.AnalyticsEvent("", "shop", "open");
        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("level_up Bundle"));
        assertTrue(events.get(1).startsWith("select_content Bundle"));
    }
}
