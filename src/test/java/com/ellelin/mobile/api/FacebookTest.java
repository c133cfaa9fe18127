/*
 * Drives AndroidFacebookApi as the engine would and checks both the engine callbacks and the state
 * its getters return. Before each test, setup clears the API's static fields by reflection, logs
 * out any stored token, starts a NativeAndroidActivity, calls init and adds a profile listener
 * with pointer 4. Login is answered by answerLogin: it builds the login screen from the intent the
 * API started, fills it in, clicks a button and hands the result back to the launcher. Engine
 * calls are read only after a mark taken just before each action, so calls from earlier steps
 * never match. drainRenderingThread waits until work already queued on the rendering thread has
 * run.
 */
package com.ellelin.mobile.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.facebook.FacebookActivity;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Facebook login, profile, page visit and app events through AndroidFacebookApi. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Kept so that stop can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<NativeAndroidActivity> launcher;
    private NativeAndroidActivity activity;

    @Before
    public void startAndInit() throws Exception {
        // The engine calls init once per process; each test gets a fresh front on its activity.
        for (String field : Arrays.asList("instance", "sdk")) {
            // getDeclaredField throws NoSuchFieldException if a name here no longer matches a
            // declared static field of AndroidFacebookApi.
            java.lang.reflect.Field f = AndroidFacebookApi.class.getDeclaredField(field);
            f.setAccessible(true);
            // Both statics become null so the init below runs again in this test, instead of
            // keeping the sdk bound to an earlier test's activity.
            f.set(null, null);
        }
        // A token left by an earlier test would make the first login here see a user who is
        // already logged in.
        LoginManager.getInstance().logOut();
        // setup() runs create, start and resume, so init sees a resumed activity.
        launcher = Robolectric.buildActivity(NativeAndroidActivity.class).setup();
        activity = launcher.get();
        AndroidFacebookApi.init();
        // Pointer 4 is the value the tests expect as args[0] of every NativeonChanged call.
        AndroidFacebookApi.addListener(new NativeProfileListener(4));
        // Lets work that init queued on the rendering thread finish before the test marks its
        // first engine call.
        drainRenderingThread();
    }

    @After
    public void stop() {
        launcher.pause().stop().destroy();
    }

    @Test
    public void loginReachesTheEngineAndFillsTheProfile() throws Exception {
        // Adding a lambda and removing a native listener that was never added must leave the
        // pointer 4 listener registered, which the NativeonChanged check below depends on.
        AndroidFacebookApi.addListener(() -> { });
        AndroidFacebookApi.removeListener(new NativeProfileListener(9)); // compared with the plain one too
        int mark = EngineCalls.mark();
        AndroidFacebookApi.login(new NativeLoginListener(3));
        // Log in with the permission granted and a picture, so both the success and the profile
        // change callbacks fire.
        answerLogin(FacebookActivity.ID_LOG_IN, true, true);

        // Each wait lasts up to 5000 ms. NativeonSuccess carries the login listener's pointer 3,
        // and NativeonChanged carries the profile listener's pointer 4.
        assertEquals(3L, EngineCalls.await(mark, "NativeonSuccess", 5000).args[0]);
        assertEquals(4L, EngineCalls.await(mark, "NativeonChanged", 5000).args[0]);
        drainRenderingThread(); // the engine calls on, after the outcome, from the rendering thread
        assertTrue(AndroidFacebookApi.isLoggedIn());
        assertEquals("Ann", AndroidFacebookApi.getFirstName());
        assertEquals("Lee", AndroidFacebookApi.getLastName());
        // The id is checked only as a run of digits, not as any fixed value.
        assertTrue(AndroidFacebookApi.getId().matches("\\d+"));
        assertNotNull(AndroidFacebookApi.getAccessToken());

        // A login made while already logged in must start no login screen.
        AndroidFacebookApi.login(new NativeLoginListener(5));
        assertNull(shadowOf(activity).getNextStartedActivity());

        mark = EngineCalls.mark();
        AndroidFacebookApi.logout();
        // Logout reports a profile change to the same pointer 4 listener and clears the id and the
        // token.
        assertEquals(4L, EngineCalls.await(mark, "NativeonChanged", 5000).args[0]);
        assertFalse(AndroidFacebookApi.isLoggedIn());
        assertNull(AndroidFacebookApi.getId());
        assertNull(AndroidFacebookApi.getAccessToken());
        drainRenderingThread();
        // After the rendering thread drains, no failure may have been reported since the logout
        // mark, neither for the logout nor for the second login.
        assertTrue(EngineCalls.named(mark, "NativeonFail").isEmpty());
    }

    @Test
    public void cancelledSupersededAndLoggedOutLoginsFail() throws Exception {
        int mark = EngineCalls.mark();
        AndroidFacebookApi.login(new NativeLoginListener(3));
        // Cancel with nothing granted: the waiting login must fail with its pointer 3.
        answerLogin(FacebookActivity.ID_CANCEL, true, false);
        assertEquals(3L, EngineCalls.await(mark, "NativeonFail", 5000).args[0]);
        assertFalse(AndroidFacebookApi.isLoggedIn());
        drainRenderingThread();

        mark = EngineCalls.mark();
        // Two logins left unanswered and then a logout: each listener fails exactly once, in call
        // order, and none succeeds.
        AndroidFacebookApi.login(new NativeLoginListener(6));
        AndroidFacebookApi.login(new NativeLoginListener(7));
        AndroidFacebookApi.logout();
        drainRenderingThread();
        // ptrs reduces each call to its pointer, so the order of the failures is checked as well
        // as their count.
        assertEquals(Arrays.asList(6L, 7L), ptrs(EngineCalls.named(mark, "NativeonFail")));
        assertTrue(EngineCalls.named(mark, "NativeonSuccess").isEmpty());
    }

    @Test
    public void tokenWithoutPermissionIsNotLoggedIn() throws Exception {
        AndroidFacebookApi.login(new NativeLoginListener(3));
        // A token exists but the permission box was left unchecked, so isLoggedIn also requires
        // the granted permission and not just a token.
        answerLogin(FacebookActivity.ID_LOG_IN, false, false);
        assertNotNull(AndroidFacebookApi.getAccessToken());
        assertFalse(AndroidFacebookApi.isLoggedIn());
    }

    @Test
    public void profilePictureArrivesAsPng() throws Exception {
        AndroidFacebookApi.login(new NativeLoginListener(3));
        answerLogin(FacebookActivity.ID_LOG_IN, true, true);
        // Runs the work posted to the main looper after the login result before the picture is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        byte[] png = AndroidFacebookApi.getProfilePicture();
        // The first four bytes of any PNG file are 0x89 followed by P, N and G.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(100, bitmap.getWidth());

        AndroidFacebookApi.logout();
        AndroidFacebookApi.login(new NativeLoginListener(3));
        // Logged in again without a picture: the name is still filled, but getProfilePicture
        // returns null.
        answerLogin(FacebookActivity.ID_LOG_IN, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", AndroidFacebookApi.getFirstName());
        assertNull(AndroidFacebookApi.getProfilePicture());
    }

    @Test
    public void visitFacebookOpensTheFirstLinkThatResolves() throws Exception {
        // The URL has no scheme; the scheme is passed as a separate argument.
        String shortUrl = "www.facebook.com/game";
        // No activity handles https yet, so nothing resolves and visiting starts nothing.
        assertFalse(AndroidFacebookApi.canVisitFacebook("https", shortUrl));
        AndroidFacebookApi.visitFacebook("https", shortUrl);
        assertNull(shadowOf(activity).getNextStartedActivity());

        handle("browser", "https");
        assertTrue(AndroidFacebookApi.canVisitFacebook("https", shortUrl));
        // Once a browser handles https, the link opened is scheme + "://" + url.
        AndroidFacebookApi.visitFacebook("https", shortUrl);
        assertEquals("https://www.facebook.com/game", shadowOf(activity).getNextStartedActivity().getDataString());

        handle("facebook", "fb");
        AndroidFacebookApi.visitFacebook("https", shortUrl);
        assertEquals("fb://page/game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void appEventsAreLogged() {
        AndroidFacebookApi.initStatistics("tracking");
        // The kept list may already hold events from init or earlier tests, so this test counts
        // only from kept onward.
        int kept = AppEventsLogger.getKeptEvents().size();
        // Parameters arrive as one flat array of key, value pairs.
        AndroidFacebookApi.emitStatisticsEvent("level_up", new String[] {"level", "3"});
        // iap_transaction is logged as EVENT_PURCHASED: price 1.99 becomes the BigDecimal
        // valueToSum, and currency goes under PARAMETER_CURRENCY.
        AndroidFacebookApi.emitStatisticsEvent("iap_transaction", new String[] {"price", "1.99", "currency", "EUR"});
        List<AppEventsLogger.Event> events = AppEventsLogger.getKeptEvents();
        assertEquals(kept + 2, events.size());
        assertEquals("level_up", events.get(kept).name);
        assertEquals("3", events.get(kept).parameters.getString("level"));
        assertEquals(AppEventsLogger.EVENT_PURCHASED, events.get(kept + 1).name);
        assertEquals(new BigDecimal("1.99"), events.get(kept + 1).valueToSum);
        assertEquals("EUR", events.get(kept + 1).parameters.getString(AppEventsLogger.PARAMETER_CURRENCY));

        // An odd-length array leaves the last key without a value, and the lookup past the end
        // throws.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> AndroidFacebookApi.emitStatisticsEvent("level_up", new String[] {"level"}));
    }

    /** Runs the login screen the launcher opened, as the user would, and hands back its answer. */
    private void answerLogin(int button, boolean grant, boolean picture) {
        // Takes the intent the API started on the launcher; without a pending login this is null
        // and buildActivity below cannot run.
        Intent started = shadowOf(activity).getNextStartedActivity();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
        ((EditText) screen.findViewById(FacebookActivity.ID_FIRST_NAME)).setText("Ann");
        ((EditText) screen.findViewById(FacebookActivity.ID_LAST_NAME)).setText("Lee");
        ((CheckBox) screen.findViewById(FacebookActivity.ID_PERMISSIONS)).setChecked(grant);
        ((CheckBox) screen.findViewById(FacebookActivity.ID_PICTURE)).setChecked(picture);
        // Clicking must finish the screen; its result code and intent then reach the launcher as
        // an activity result would.
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void handle(String name, String scheme) throws Exception {
        // Registers a made-up activity under com.example.<name> whose VIEW filter takes the given
        // scheme, so intent resolution finds it.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".View");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity starts match only filters in the default category, so without it the
        // activity would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static List<Object> ptrs(List<EngineCalls.Call> calls) {
        Object[] ptrs = new Object[calls.size()];
        for (int i = 0; i < ptrs.length; i++) {
            // args[0] holds the listener pointer in each engine callback read here.
            ptrs[i] = calls.get(i).args[0];
        }
        return Arrays.asList(ptrs);
    }

    private static void drainRenderingThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a countDown on the rendering thread; the wait depends on it running after the
        // work queued before it.
        new RenderingThreadRunner().run(done::countDown);
        // Fails the test if the rendering thread has not reached the countDown within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
