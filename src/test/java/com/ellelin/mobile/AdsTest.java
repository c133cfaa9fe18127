/*
 * Each test starts the app with StartTest, drives FyberSDKProvider as the engine would, and checks
 * the onResult calls that the engine stub records. Their args are the listener's pointer as a Long
 * and a result code. A mark taken before an action limits awaits and counts to the calls recorded
 * after it. Playing an ad goes from the launcher to FyberSDKActivity to AdActivity for a result,
 * and the test builds each activity from its recorded intent.
 */
package com.ellelin.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;
import com.fyber.ads.AdActivity;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.testsuite.IntegrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Rewarded video ads: the engine asks for an ad, plays it and hears how it ended. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private NativeAndroidActivity launcher;
    /**
     * Set by playAd and read by adResult, so adResult needs an earlier playAd in the same test.
     */
    private FyberSDKActivity sdkActivity;
    private ShadowActivity.IntentForResult adIntent;

    @Before
    public void setUp() {
        // StartTest hands the launched activity back through this one-element array.
        NativeAndroidActivity[] out = new NativeAndroidActivity[1];
        StartTest.start(out);
        launcher = out[0];
    }

    /**
     * Idling the main looper runs pending posts first. The answer must then arrive within 5000 ms,
     * on a thread whose name starts with GLThread.
     */
    private static EngineCalls.Call result(int mark) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        EngineCalls.Call call = EngineCalls.await(mark, "onResult", 5000);
        assertTrue(call.thread.startsWith("GLThread"));
        return call;
    }

    private static EngineCalls.Call ask(long ptr) throws InterruptedException {
        int mark = EngineCalls.mark();
        FyberSDKProvider.INSTANCE().askForOffers(new NativeOffersResultListener(ptr));
        return result(mark);
    }

    /** playVideoAdWithListener opens FyberSDKActivity, which starts the ad for a result. */
    private AdActivity playAd(long ptr) {
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            continue; // started activities are recorded app-wide: drop earlier ones
        }
        assertTrue(FyberSDKProvider.INSTANCE().playVideoAdWithListener(new NativeAdsResultListener(ptr)));
        // This is the start the call above made, since earlier ones were drained.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        sdkActivity = Robolectric.buildActivity(FyberSDKActivity.class, started).setup().get();
        // FyberSDKActivity's own start for a result, which adResult later answers.
        adIntent = shadowOf(sdkActivity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AdActivity.class, adIntent.intent).setup().get();
    }

    /**
     * Delivers the code and data to FyberSDKActivity as the answer to adIntent, and requires that
     * the activity then finishes.
     */
    private EngineCalls.Call adResult(int resultCode, Intent data) throws InterruptedException {
        int mark = EngineCalls.mark();
        shadowOf(sdkActivity).receiveResult(adIntent.intent, resultCode, data);
        assertTrue(sdkActivity.isFinishing());
        return result(mark);
    }

    @Test
    public void offersAreAskedOnceTheSdkIsStarted() throws Exception {
        assertArrayEquals(new Object[]{30L, 2}, ask(30).args); // before start: a request error

        int mark = EngineCalls.mark();
        FyberSDKProvider.Initializer.init("12345", "user", "token");
        // Init writes gdpr_consent as false into FyberPreferences.
        assertFalse(launcher.getSharedPreferences("FyberPreferences", 0).getBoolean("gdpr_consent", true));
        // Codes seen across these tests: 0 for offers found or ad watched, 1 for no fill or ad
        // closed early, 2 for an error.
        assertArrayEquals(new Object[]{12L, 0}, ask(12).args);
        assertTrue(FyberSDKProvider.INSTANCE().getAdsAvailable());

        // Forces the requester to report no fill; the finally keeps a failed assert from leaving
        // later tests without fills.
        RewardedVideoRequester.noFill = true;
        try {
            assertArrayEquals(new Object[]{31L, 1}, ask(31).args);
        } finally {
            RewardedVideoRequester.noFill = false;
        }
        assertFalse(FyberSDKProvider.INSTANCE().getAdsAvailable());
        // Gives a late duplicate answer time to arrive. The mark excludes ask(30), so a count of
        // two means ask(12) and ask(31) each got exactly one answer.
        Thread.sleep(200);
        assertEquals(2, EngineCalls.named(mark, "onResult").size()); // one answer a request
    }

    @Test
    public void adWatchedToTheEndIsFinishedAndUsedUp() throws Exception {
        FyberSDKProvider.Initializer.init("12345", "user", "token");
        ask(12);
        AdActivity ad = playAd(13);
        // Advancing the main clock by AD_MS lets the ad run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdActivity.AD_MS));
        assertTrue(ad.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount()); // the SDK was told not to notify
        assertArrayEquals(new Object[]{13L, 0},
                adResult(shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent()).args);
        assertFalse(FyberSDKProvider.INSTANCE().getAdsAvailable());

        int mark = EngineCalls.mark();
        assertTrue(FyberSDKProvider.INSTANCE().playVideoAdWithListener(new NativeAdsResultListener(17)));
        // This is read with no idling or waiting, so the error for playing with no ad is recorded
        // before playVideoAdWithListener returns, and that call still returned true.
        assertArrayEquals(new Object[]{17L, 2}, EngineCalls.named(mark, "onResult").get(0).args);
    }

    @Test
    public void adClosedEarlyIsAbortedAndAnyOtherEndAnError() throws Exception {
        FyberSDKProvider.Initializer.init("12345", "user", "token");
        ask(14);
        AdActivity ad = playAd(15);
        ad.findViewById(android.R.id.closeButton).performClick();
        assertTrue(ad.isFinishing());
        assertArrayEquals(new Object[]{15L, 1},
                adResult(shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent()).args);

        // A fresh ask makes an ad available for the second play.
        ask(16);
        playAd(19);
        // A plain cancel with no data maps to error code 2.
        assertArrayEquals(new Object[]{19L, 2}, adResult(Activity.RESULT_CANCELED, null).args);
    }

    @Test
    public void loggingLevelAndIntegrationScreen() {
        // At level 2 the SDK's start log reaches logcat; at level 0 the second init logs nothing,
        // leaving one entry.
        FyberSDKProvider.Initializer.setLoggingLevel(2);
        FyberSDKProvider.Initializer.init("12345", "user", "token"); // the SDK logs its start
        FyberSDKProvider.Initializer.setLoggingLevel(0);
        FyberSDKProvider.Initializer.init("12345", "user", "token");
        assertEquals(1, ShadowLog.getLogsForTag("FyberFyber").size());

        FyberSDKProvider.INSTANCE().showIntegrityUi();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntegrationActivity.class.getName(), started.getComponent().getClassName());
    }
}
