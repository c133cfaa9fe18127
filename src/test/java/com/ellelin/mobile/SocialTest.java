/*
 * Drives the social sign-in front and the market tools on Robolectric activities, and records what
 * they report to the engine through EngineCalls. Each test marks the engine call log, acts, then
 * awaits or filters the named callbacks after that mark. screen() pops each screen opened for a
 * result, checks its request code and class, and builds it as a real activity. The screen's result
 * is then fed back to the launcher activity with receiveResult, as Android would. relaunch() tears
 * down the activity, clears the API's static state and calls init again, so remembered sign-in
 * choices are tested across app starts.
 */
package com.ellelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.api.social.AndroidSocialGamingNetworkApi;
import com.ellelin.mobile.api.social.NativeSignInListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.google.android.gms.common.api.SignInActivity;
import com.google.android.gms.games.LeaderboardActivity;
import com.google.android.gms.games.achievement.AchievementsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Play Games through AndroidSocialGamingNetworkApi, and MarketToolsProvider. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Controls the launcher activity's lifecycle; every start() call rebuilds it, including the
     * calls made by relaunch().
     */
    private ActivityController<NativeAndroidActivity> launcher;
    private NativeAndroidActivity activity;

    @Before
    public void start() throws Exception {
        // setup() runs the activity through create, start and resume, so the launcher can start
        // other screens when a test begins.
        launcher = Robolectric.buildActivity(NativeAndroidActivity.class).setup();
        activity = launcher.get();
        // The engine calls init once per process; each test gets a fresh front on its activity.
        for (String field : Arrays.asList("instance", "sdk")) {
            // getDeclaredField throws if either static field is renamed, which fails every test in
            // setup instead of letting state leak between tests.
            java.lang.reflect.Field f = AndroidSocialGamingNetworkApi.class.getDeclaredField(field);
            f.setAccessible(true);
            // Both fields are static, so the target object is null; clearing them makes the next
            // init() build a new front on this activity.
            f.set(null, null);
        }
    }

    @After
    public void stop() {
        // Destroying the activity lets relaunch() build a new one, as a real app restart would.
        launcher.pause().stop().destroy();
    }

    @Test
    public void signInSignOutAndAutoConnect() throws Exception {
        AndroidSocialGamingNetworkApi.init();
        idle(); // the first start connects and offers the sign-in screen
        // Calls made before this mark, such as any from init, are left out of the awaits below.
        int mark = EngineCalls.mark();
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(2));
        answerSignIn(SignInActivity.ID_SIGN_IN);
        // The listener's id 2 comes back to the engine as a long argument of NativeonSuccess.
        assertEquals(2L, EngineCalls.await(mark, "NativeonSuccess", 5000).args[0]);
        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());

        relaunch(); // signed in before: connects on start
        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());
        // No screen may have been started: a remembered sign-in connects without asking.
        assertNull(shadowOf(activity).getNextStartedActivity());

        AndroidSocialGamingNetworkApi.signOut();
        assertFalse(AndroidSocialGamingNetworkApi.isSignedIn());
        relaunch(); // signed out: no connect, so no sign-in screen
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AndroidSocialGamingNetworkApi.isSignedIn());

        // signOut drops a pending listener: it hears nothing when its screen is then cancelled.
        mark = EngineCalls.mark();
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(8));
        idle();
        AndroidSocialGamingNetworkApi.signOut();
        answerSignIn(SignInActivity.ID_CANCEL);
        // The rendering thread must first run a task queued after the cancel, which gives any
        // NativeonFail posted there time to be recorded before its absence is checked.
        CountDownLatch drained = new CountDownLatch(1);
        new RenderingThreadRunner().run(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertTrue(EngineCalls.named(mark, "NativeonFail").isEmpty());
    }

    @Test
    public void cancelledSignInFailsAndStopsAutoConnect() throws Exception {
        AndroidSocialGamingNetworkApi.init();
        idle();
        int mark = EngineCalls.mark();
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(2));
        answerSignIn(SignInActivity.ID_CANCEL);
        // Cancelling reports NativeonFail with the same listener id, 2.
        assertEquals(2L, EngineCalls.await(mark, "NativeonFail", 5000).args[0]);
        assertFalse(AndroidSocialGamingNetworkApi.isSignedIn());
        relaunch();
        // After a cancel, the next start does not offer the sign-in screen again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void achievementsReachTheServiceWhenSignedIn() throws Exception {
        AndroidSocialGamingNetworkApi.init();
        // Sent while signed out; a3 reads 0 below, so this increment is not kept.
        AndroidSocialGamingNetworkApi.incrementAchievements("a3", 4, 10);
        signIn();
        AndroidSocialGamingNetworkApi.unlockAchievements("a1");
        AndroidSocialGamingNetworkApi.incrementAchievements("a2", 3, 10);
        AndroidSocialGamingNetworkApi.incrementAchievements("a2", 2, 10);
        // A negative step does not lower progress: 3 + 2 gives 5, and the -2 leaves it at 5.
        AndroidSocialGamingNetworkApi.incrementAchievements("a2", -2, 10);
        // The load is queued on the main looper; the idle() below lets it finish before progress
        // is read.
        AndroidSocialGamingNetworkApi.forceLoadAchievements();
        idle();
        assertEquals(5, AndroidSocialGamingNetworkApi.getAchievementsProgress("a2", 10));
        // An unlocked achievement reads 0 steps of progress.
        assertEquals(0, AndroidSocialGamingNetworkApi.getAchievementsProgress("a1", 10));
        assertEquals(0, AndroidSocialGamingNetworkApi.getAchievementsProgress("a3", 10));

        AndroidSocialGamingNetworkApi.displayAchievements();
        // The achievements screen is expected under request code 5.
        android.app.Activity achievements = screen(5, AchievementsActivity.class);
        TextView list = (TextView) achievements.findViewById(AchievementsActivity.ID_LIST);
        // a3 is absent from the list because its increment came before sign-in.
        assertEquals("a1: unlocked\na2: 5 steps", list.getText().toString());
        achievements.onBackPressed(); // closing the screen is no failed sign-in
        // The screen's result goes back to the launcher as the system would deliver it; the
        // relaunch then shows that the sign-in survived.
        shadowOf(activity).receiveResult(achievements.getIntent(), shadowOf(achievements).getResultCode(), null);
        relaunch();
        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());
    }

    @Test
    public void leaderboardsAndProfile() throws Exception {
        AndroidSocialGamingNetworkApi.init();
        // Sent while signed out; the best score shown later is 120, so this 500 was not kept.
        AndroidSocialGamingNetworkApi.submitLeaderboardsScore("lb", 500);
        // While signed out, the profile getters return empty strings, not null.
        assertEquals("", AndroidSocialGamingNetworkApi.getProfileId());
        assertEquals("", AndroidSocialGamingNetworkApi.getProfileFirstName());
        AndroidSocialGamingNetworkApi.displayLeaderboards("lb"); // signed out: no screen
        AndroidSocialGamingNetworkApi.displayAchievements();
        signIn();
        AndroidSocialGamingNetworkApi.submitLeaderboardsScore("lb", 120);
        AndroidSocialGamingNetworkApi.submitLeaderboardsScore("lb0", 0);
        // The profile id is expected as g followed by digits.
        assertTrue(AndroidSocialGamingNetworkApi.getProfileId().matches("g\\d+"));
        assertEquals("Kim", AndroidSocialGamingNetworkApi.getProfileFirstName());

        AndroidSocialGamingNetworkApi.displayLeaderboards("lb");
        TextView score = (TextView) screen(6, LeaderboardActivity.class).findViewById(LeaderboardActivity.ID_SCORE);
        assertEquals("lb\nYour best: 120", score.getText().toString());
        AndroidSocialGamingNetworkApi.displayLeaderboards("lb0");
        score = (TextView) screen(6, LeaderboardActivity.class).findViewById(LeaderboardActivity.ID_SCORE);
        // A best score of 0 reads as no score at all.
        assertEquals("lb0\nNo score yet", score.getText().toString());
    }

    @Test
    public void advertisingInfoReachesTheEngine() throws Exception {
        MarketToolsProvider tools = new MarketToolsProvider();
        // With no Play services package installed, the provider answers with this fixed text.
        assertEquals("GOOGLE PLAY MARKET NOT AVAILABLE", tools.getAdsId());
        int mark = EngineCalls.mark();
        tools.getAdvertisingInfo(9);
        // The callback carries the request id as a long, the id text and the tracking flag, which
        // is false here.
        assertEquals(Arrays.asList(9L, "GOOGLE PLAY MARKET NOT AVAILABLE", false),
                Arrays.asList(EngineCalls.await(mark, "advertising_info_callback", 5000).args));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // A package installed under this name makes a new provider treat Play services as present.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        tools = new MarketToolsProvider();
        mark = EngineCalls.mark();
        tools.getAdvertisingInfo(10);
        Object[] args = EngineCalls.await(mark, "advertising_info_callback", 5000).args;
        assertEquals(10L, args[0]);
        assertEquals(true, args[2]);
        String id = (String) args[1];
        assertEquals(36, id.length());
        // The provider may store the 36-character id only after the callback has fired, so this
        // polls up to 100 times at 20 ms, about two seconds, before comparing.
        for (int i = 0; i < 100 && !id.equals(tools.getAdsId()); i++) {
            Thread.sleep(20);
        }
        assertEquals(id, tools.getAdsId());
        assertTrue(tools.isAdvertisingTrackingEnabled());
    }

    @Test
    public void marketToolsAnswerFromTheDevice() throws Exception {
        MarketToolsProvider tools = new MarketToolsProvider();
        tools.openMarket("com.example.game");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // openMarket builds a market details URI from the package name and starts it as a view
        // intent.
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // canOpenURL answers true once the package manager resolves an ACTION_VIEW intent for that
        // exact URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a?b=c")), new ResolveInfo());
        assertTrue(tools.canOpenURL("https://example.com/a?b=c"));

        String name = activity.getPackageName();
        assertFalse(tools.wasInstalledFromMarket());
        // This installer name reads true; the other name below reads false, as does no installer
        // at all.
        activity.getPackageManager().setInstallerPackageName(name, "com.android.vending");
        assertTrue(tools.wasInstalledFromMarket());
        activity.getPackageManager().setInstallerPackageName(name, "com.example.store");
        assertFalse(tools.wasInstalledFromMarket());

        byte[] certificate = {1, 2, 3, 4};
        // The package gets two signatures, and the digest of the first one is expected to match.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(name).signatures =
                new Signature[] {new Signature(certificate), new Signature(new byte[] {5})};
        // Base64.DEFAULT ends the text with a newline, so the trimmed form failing shows that the
        // compare is exact against that encoding.
        String sha1 = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate), Base64.DEFAULT);
        assertTrue(tools.compareAppSignature(sha1));
        assertFalse(tools.compareAppSignature(sha1.trim()));

        assertFalse(tools.checkDebuggable());
        // The flag is changed on the live ApplicationInfo, and the same provider sees the change.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(tools.checkDebuggable());
    }

    private void signIn() throws Exception {
        // Idles first, so any work init queued on the main looper has run before sign-in starts.
        idle();
        int mark = EngineCalls.mark();
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(2));
        answerSignIn(SignInActivity.ID_SIGN_IN);
        EngineCalls.await(mark, "NativeonSuccess", 5000);
        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());
    }

    /** Runs the sign-in screen the launcher opened (request 4), as the user would. */
    private void answerSignIn(int button) {
        SignInActivity screen = (SignInActivity) screen(4, SignInActivity.class);
        ((EditText) screen.findViewById(SignInActivity.ID_NAME)).setText("Kim");
        screen.findViewById(button).performClick();
        Intent request = screen.getIntent();
        // The screen's result code and intent go back to the launcher's onActivityResult, where
        // the API handles them.
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Handling the result may post work to the main looper; idling runs it before the caller
        // checks the sign-in state.
        idle();
    }

    private android.app.Activity screen(int requestCode, Class<? extends android.app.Activity> type) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A start for result is also recorded as a plain start, and popping it here keeps later
        // getNextStartedActivity checks from seeing this screen.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The screen is built from the very intent the code under test started, so its extras
        // reach it.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The app started again: a new launcher, and the engine's init. */
    private void relaunch() throws Exception {
        // stop() then start() destroys the old activity, builds a new one and clears the static
        // fields, much like a process restart.
        stop();
        start();
        AndroidSocialGamingNetworkApi.init();
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
