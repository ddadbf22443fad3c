/*
 * Test helpers: until polls a condition while running the main looper, game reads back CallJni
 * calls from the log, and started drains the activities an activity started.
 */
package com.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Lets the main looper and the SDKs' worker threads run until a condition holds.
public final class Wait {

    public static void until(BooleanSupplier condition) {
        // Ten seconds of wall time; past it, the assertion fails the test with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs up to 100 ms of queued main-looper work, then sleeps 10 ms of real time so
            // worker threads such as Wedo1SDK's can progress.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // What the game was handed: "func param" of each CallJni whose func is given.
    public static List<String> game(String func) {
        return ShadowLog.getLogsForTag("game").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(func + " ")).collect(Collectors.toList());
    }

    // The actions of the activities that activity started, in order.
    public static List<String> started(Activity activity) {
        List<String> actions = new ArrayList<String>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Each intent goes to the front, so the list reads in the reverse of the order
            // getNextStartedActivity hands them out. The intents are consumed, so a later call
            // returns only what started since.
            actions.add(0, i.getAction());
        }
        return actions;
    }
}
