package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.garvivik.Wedo1Icon;
import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1SDK;
import com.torralin.DeathMoto.Main;

import java.io.File;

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
        Wedo1SDK.instance = null;
        Wedo1Page.instance = null;
        Wedo1Icon.instance = null;
        Wedo1SDK.strConfigUrl = new File("stubs/wedo1").toURI().toString();
    }

    static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void startLoadsAdsAndBilling() {
        Main main = start();
        Wait.until(() -> Wait.game("OnLoadWD1IconAd").size() == 4);
        assertEquals("OnLoadWD1IconAd 0;png;https://www.adhost.example/wedo1/icon1", Wait.game("OnLoadWD1IconAd").get(0));
        assertEquals(2, main.admgr.full_ads.size());
        assertTrue(main.admgr.full_ads.get(0) instanceof Wedo1Full);
        assertTrue(main.admgr.full_ads.get(1) instanceof AppLovin);
        assertTrue(main.admgr.banner_ads.get(0) instanceof ApplovinBanner);
        assertTrue(main.admgr.video_ads.get(0) instanceof AppLovinVideo);
        assertEquals(6, main.sku_list.size());
        assertTrue(ShadowLog.getLogsForTag("wedo1_googleplayiap").stream()
                .anyMatch(l -> l.msg.equals("Query inventory was successful.")));
        assertEquals("googleplay", main.GetPublishPlatform());
    }
}
