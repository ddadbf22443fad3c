/*
 * Drives the Wedo1 full-screen page through Robolectric the way an app would: Init with a
 * listener, Load, IsReady, then Show. Each test clears the Wedo1SDK and Wedo1Page singletons,
 * points the SDK's config URL at a folder and initializes with a key. It then waits until the SDK
 * reports initialized, and only then loads. The listener records every callback as a string in one
 * shared list, so a test can check the outcome of a load and the exact order of the show, click
 * and dismiss callbacks. Configs are either written into a temporary folder as a file named after
 * the key, or read from the checked-in stubs/wedo1 folder under the key google.DeathMoto.
 */
package com.garvivik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.engine.Wait;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// The Wedo1 full-screen ad as a caller uses it: Init with a listener, Load, IsReady, Show.
@RunWith(RobolectricTestRunner.class)
public class Wedo1Test {

    /**
     * Checked-in folder used as the config server by the tests that need a complete config; its
     * full_v.png is also the image whose bytes the plain-image test compares against.
     */
    static final File STUB_SERVER = new File("stubs/wedo1");
    /**
     * file: URI of that image, so the generated configs download it from disk rather than over a
     * network.
     */
    static final String PNG = new File(STUB_SERVER, "full_v.png").toURI().toString();

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    /**
     * Synchronized because the listener may be called off the test thread while load() polls the
     * list from the test thread.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    Activity activity;
    Wedo1Page page;

    final Wedo1PageListener listener = new Wedo1PageListener() {
        public void OnAdReady() { events.add("OnAdReady"); }
        public void OnFailedToLoad() { events.add("OnFailedToLoad"); }
        public void OnShowed(boolean success) { events.add("OnShowed " + success); }
        public void OnDismissed() { events.add("OnDismissed"); }
        public void OnClicked() { events.add("OnClicked"); }
    };

    /**
     * Clearing both singletons lets one test call init several times with different configs, as
     * eachFullmodelPicksAsConfigured does; Wait.until keeps Load from running before the SDK has
     * finished initializing.
     */
    void init(File folder, String key) {
        Wedo1SDK.instance = null;
        Wedo1Page.instance = null;
        Wedo1SDK.strConfigUrl = folder.toURI().toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The connection callback is ignored; readiness is judged only by the initialized flag
        // polled on the next line.
        Wedo1SDK.Share().Init(activity, (connected, message) -> { }, key, true);
        Wait.until(() -> Wedo1SDK.Share().initialized);
        page = Wedo1Page.Share();
        assertTrue(page.Init(activity, listener));
    }

    /**
     * Writes the config text as UTF-8 into a file named key in the temporary folder, then
     * initializes with that same key, so the SDK is served exactly this text.
     */
    void init(String config) throws Exception {
        Files.write(new File(server.getRoot(), "key").toPath(), config.getBytes("UTF-8"));
        init(server.getRoot(), "key");
    }

    /**
     * Clears earlier events, starts a load and returns only the first event to arrive, which is
     * OnAdReady or OnFailedToLoad; any later events stay in the list.
     */
    String load() {
        events.clear();
        page.Load();
        Wait.until(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void eachFullmodelPicksAsConfigured() throws Exception {
        init("fullmodel=1\nfull1=pic_v=" + PNG + ";url=u1\nfull3=pic_v=" + PNG + ";url=u3\n");
        // With fullmodel=1 and only slots 1 and 3 configured, successive loads give 1, 3, then 1
        // again: the page steps through the configured slots in order, skips the missing slot 2
        // and wraps around.
        for (int expected : new int[] {1, 3, 1}) {
            assertEquals("OnAdReady", load());
            assertEquals(expected, page.configIndex);
            assertTrue(page.IsReady());
        }

        // With fullmodel=2, slot 1 has weight 0 and slot 3 has the non-numeric weight x, so slot 2
        // is the only one chosen.
        init("fullmodel=2\nfull1=weight=0;pic_v=" + PNG + "\nfull2=weight=1;pic_v=" + PNG + "\nfull3=weight=x;pic_v=" + PNG + "\n");
        assertEquals("OnAdReady", load());
        assertEquals(2, page.configIndex);

        // With no fullmodel line, the lone slot 7 is still found, so slot numbers above 3 are
        // accepted.
        init("full7=pic_v=" + PNG + "\n");
        assertEquals("OnAdReady", load());
        assertEquals(7, page.configIndex);
    }

    @Test
    public void noSlotOrFailedDownloadReportsFailure() throws Exception {
        // Each case here fails the load: first, a config with only an icon slot and no full slot.
        init("icon1=pic=" + PNG + "\n");
        assertEquals("OnFailedToLoad", load());

        init("fullmodel=1\nicon1=pic=" + PNG + "\n");
        assertEquals("OnFailedToLoad", load());

        // A weighted slot that offers only a pic_h image and no pic_v image also fails.
        init("fullmodel=2\nfull1=weight=1;pic_h=" + PNG + "\n");
        assertEquals("OnFailedToLoad", load());

        // An image that can be neither downloaded nor found in the cache fails, and it leaves the
        // page not ready.
        init("full1=pic_v=missing.png\n");
        assertEquals("OnFailedToLoad", load());
        assertTrue(!page.IsReady());
    }

    @Test
    public void cachedImageIsReused() throws Exception {
        // gone.png cannot be downloaded, so the load succeeds only through the bytes placed under
        // that name in the cache path, and those exact bytes come back raw.
        init("full1=pic_v=gone.png\n");
        byte[] cached = {1, 2, 3};
        Files.write(new File(AdUtil.getCachePath(activity), "gone.png").toPath(), cached);
        assertEquals("OnAdReady", load());
        assertArrayEquals(cached, page.GetDrawableRaw());
    }

    @Test
    public void drawableOfPlainImageAndZip() throws Exception {
        // The first load from the checked-in config yields the exact bytes of full_v.png, reported
        // as format png.
        init(STUB_SERVER, "google.DeathMoto");
        load();
        assertArrayEquals(Files.readAllBytes(new File(STUB_SERVER, "full_v.png").toPath()), page.GetDrawableRaw());
        assertEquals("png", page.GetDrawableFormat());

        // The second load yields other data whose bytes 1 to 3 read PNG, the PNG file signature,
        // and it is also reported as png.
        load();
        byte[] raw = page.GetDrawableRaw();
        assertEquals("PNG", new String(raw, 1, 3, "US-ASCII"));
        assertEquals("png", page.GetDrawableFormat());
    }

    @Test
    public void showCountsDownThenClosesAndClicksOpenTheUrl() {
        init(STUB_SERVER, "google.DeathMoto");
        load();
        page.Show();
        // Show posts its work to the main looper, so the looper must run before the started
        // activity can be read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Wedo1PageActivity.class.getName(), intent.getComponent().getClassName());
        Wedo1PageActivity ad = Robolectric.buildActivity(Wedo1PageActivity.class, intent).setup().get();
        TextView countdown = ad.findViewById(R.id.wd1full_cdtxt);
        View close = ad.findViewById(R.id.wd1full_close);
        // The countdown starts at 3 and drops by one each second; after 1 s it shows 2 and close
        // stays hidden.
        assertEquals("3", countdown.getText().toString());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("2", countdown.getText().toString());
        assertEquals(View.INVISIBLE, close.getVisibility());
        // After 3 s in total, close appears and the countdown is hidden.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.INVISIBLE, countdown.getVisibility());

        // Clicking the ad image opens the slot's url with ACTION_VIEW, started from the caller's
        // activity.
        ad.findViewById(R.id.wd1full_ad).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.adhost.example/wedo1/full1", opened.getDataString());
        close.performClick();
        assertTrue(ad.isFinishing());
        // Closing finishes the ad activity, and the listener has seen ready, shown, clicked and
        // dismissed in that order.
        assertEquals(List.of("OnAdReady", "OnShowed true", "OnClicked", "OnDismissed"), events);
    }

    @Test
    public void quitAdOpensCurrentUrl() {
        init(STUB_SERVER, "google.DeathMoto");
        load();
        // Opens the url of the currently loaded slot; the click handler accepts a null view.
        new QuitAdClickListener().onClick(null);
        assertEquals("https://www.adhost.example/wedo1/full1", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
