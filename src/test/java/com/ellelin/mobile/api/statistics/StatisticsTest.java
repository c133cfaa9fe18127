/*
 * Tests the Java bridge that the engine calls to send analytics to AppsFlyer and Localytics, run
 * under Robolectric with a launched NativeAndroidActivity. Bridge calls go through the engine
 * helper, which runs them on the rendering thread, waits for them and then idles the main looper,
 * so UI work they posted has run before any assertion. The AppsFlyer tests check that settings
 * reach the library, that the registration intent service sets the uninstall token, and how
 * emitted events are renamed and reshaped. The Localytics test drives the activity lifecycle,
 * waits for the native session callbacks that EngineCalls records on the GL thread, and then
 * checks tagged events, screens, dimension and customer id. Recorded event lists are read from a
 * size taken beforehand, because entries from earlier calls may already be in them.
 */
package com.ellelin.mobile.api.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.api.statistics.appsflyer.AndroidAppsFlyerApi;
import com.ellelin.mobile.api.statistics.appsflyer.AppsflyerRegistrationIntentService;
import com.ellelin.mobile.api.statistics.localytics.AndroidLocalyticsApi;
import com.ellelin.mobile.api.statistics.localytics.NativeSessionListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.google.android.gms.iid.InstanceID;
import com.localytics.android.Localytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Statistics through AppsFlyer and Localytics. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Runs an engine call on the rendering thread, then lets the UI thread run what it posted. */
    private static <T> T engine(Callable<T> call) throws Exception {
        // The call runs on another thread, so the AtomicReference carries its value back and the
        // latch lets the test thread wait for it.
        AtomicReference<T> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        new RenderingThreadRunner().run(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // The countdown is in finally so that the wait is released even when the call
                // throws.
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling here runs whatever the call posted to the UI thread, such as the start of the
        // registration service that the AppsFlyer test reads afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    private static ActivityController<NativeAndroidActivity> launch() {
        // setup() takes the activity through create, start and resume, so the bridges find a
        // running activity.
        return Robolectric.buildActivity(NativeAndroidActivity.class).setup();
    }

    @Test
    public void appsFlyerTracksEventsPurchasesAndCustomer() throws Exception {
        // All tests share one JVM, so the static appsFlyerSDK field is cleared by reflection, and
        // init then cannot reuse an instance left by an earlier test.
        Field sdk = AndroidAppsFlyerApi.class.getDeclaredField("appsFlyerSDK");
        sdk.setAccessible(true);
        sdk.set(null, null); // a fresh process
        launch();
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        // IMEI collection is switched on first, so the assertFalse that follows proves that the
        // bridge's setCollectIMEI(false) reached the library.
        lib.setCollectIMEI(true);
        engine(() -> {
            AndroidAppsFlyerApi.init();
            AndroidAppsFlyerApi.setCollectIMEI(false);
            AndroidAppsFlyerApi.setCollectAndroidID(false);
            AndroidAppsFlyerApi.appsFlyerInit("dev-key", "app-id");
            return null;
        });
        assertEquals("dev-key", lib.devKey());
        assertFalse(lib.collectsIMEI());
        assertFalse(lib.collectsAndroidID());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppsflyerRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // The token is cleared before the service runs, so the comparison that follows can only
        // pass if the service itself set the token.
        lib.updateServerUninstallToken(null, null);
        Robolectric.buildIntentService(AppsflyerRegistrationIntentService.class, started).create().handleIntent();
        // The expected token is fetched from InstanceID with the same sender id and scope
        // arguments.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals(token, lib.uninstallToken());

        int before = lib.trackedEvents().size();
        String uid = engine(() -> {
            AndroidAppsFlyerApi.appsFlyerEmit("level", new String[] {"k", "v"}, 0);
            AndroidAppsFlyerApi.appsFlyerEmit("buy", new String[] {"iap id", "gems_10", "currency", "USD"}, 1.99);
            AndroidAppsFlyerApi.appsFlyerSetCustomerId("c42");
            AndroidAppsFlyerApi.appsFlyerEmit("buy", null, 0.99);
            return AndroidAppsFlyerApi.getAppsFlyerUID();
        });
        // The three emits and the customer id call each record one event, in call order, so four
        // events follow the saved size.
        List<AppsFlyerLib.Event> events = lib.trackedEvents().subList(before, before + 4);
        assertEquals("level", events.get(0).name);
        assertEquals(Map.of("k", "v"), events.get(0).values);
        // Trace: "buy" with revenue 1.99 and the pairs iap id→gems_10 and currency→USD becomes
        // af_purchase with af_revenue 1.99, af_content_type InApp, af_content_id gems_10 and
        // af_currency USD; "level" kept its name and its pairs as given.
        assertEquals("af_purchase", events.get(1).name);
        assertEquals(Map.of("af_revenue", 1.99, "af_content_type", "InApp",
                "af_content_id", "gems_10", "af_currency", "USD"), events.get(1).values);
        // Setting the customer id both records a customer_id event and sets the library's customer
        // user id.
        assertEquals("customer_id", events.get(2).name);
        assertEquals(Map.of("af_customer_user_id", "c42"), events.get(2).values);
        assertEquals("c42", lib.customerUserId());
        // A purchase with null pairs is still tracked and keeps its revenue.
        assertEquals(0.99, events.get(3).values.get("af_revenue"));
        assertNotNull(uid);
        // A second call returns the same UID, so the id is stable across calls.
        assertEquals(uid, engine(AndroidAppsFlyerApi::getAppsFlyerUID));
    }

    @Test
    public void registrationServiceOfflineSendsNoToken() throws Exception {
        // The service is created without an intent, and the token is reset to null so that any
        // later value would have to come from onHandleIntent.
        AppsflyerRegistrationIntentService service =
                Robolectric.buildService(AppsflyerRegistrationIntentService.class).create().get();
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        lib.updateServerUninstallToken(service, null);
        // With no active network, handling the intent leaves the token null.
        shadowOf(service.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service.onHandleIntent(new Intent());
        assertNull(lib.uninstallToken());
    }

    /**
     * Waits up to 10 s for the named native call recorded after mark. It checks that the call ran
     * on a GLThread thread and that its first argument is the 6 given to NativeSessionListener,
     * which arrives as the long 6L.
     */
    private static EngineCalls.Call onRenderingThread(int mark, String name) throws InterruptedException {
        EngineCalls.Call call = EngineCalls.await(mark, name, 10000);
        assertTrue(call.thread.startsWith("GLThread"));
        assertEquals(6L, call.args[0]);
        return call;
    }

    @Test
    public void localyticsSessionsAndTags() throws Exception {
        ActivityController<NativeAndroidActivity> activity = launch();
        engine(() -> {
            AndroidLocalyticsApi.init();
            AndroidLocalyticsApi.localyticsSetSessionListener(new NativeSessionListener(6));
            AndroidLocalyticsApi.localyticsInit("app-key");
            return null;
        });
        assertEquals("app-key", Localytics.appKey());
        // The mark is taken before the lifecycle changes, so only callbacks caused by them are
        // awaited.
        int mark = EngineCalls.mark();
        activity.pause().resume();
        // The first session opened after init reports true in args[1]; the reopening after a
        // close, checked below, reports false.
        assertEquals(true, onRenderingThread(mark, "NativeonSessionWillOpen").args[1]);
        onRenderingThread(mark, "NativeonSessionDidOpen");
        activity.pause();
        onRenderingThread(mark, "NativeonSessionWillClose");
        // A fresh mark keeps the second WillOpen wait from matching the first one, which was
        // already recorded.
        mark = EngineCalls.mark();
        activity.resume();
        assertEquals(false, onRenderingThread(mark, "NativeonSessionWillOpen").args[1]);

        int before = Localytics.taggedEvents().size();
        engine(() -> {
            AndroidLocalyticsApi.localyticsEmit("Tap", new String[] {"k", "v"}, 0);
            AndroidLocalyticsApi.localyticsEmit("Buy", new String[] {"k", "v"}, 2.9);
            AndroidLocalyticsApi.localyticsEmit("Tag Screen", new String[] {"value", "Farm"}, 0);
            AndroidLocalyticsApi.localyticsEmit("Screen", new String[] {"value", "Shop"}, 0);
            AndroidLocalyticsApi.localyticsSetCustomDimension(1, "gold");
            AndroidLocalyticsApi.localyticsSetCustomerId("c7");
            return null;
        });
        // Six calls yield three tagged events: "Tag Screen" goes to the tagged screens with its
        // value, while the dimension and customer id add no event; "Screen" stays an ordinary
        // event.
        List<Localytics.Event> events = Localytics.taggedEvents().subList(before, Localytics.taggedEvents().size());
        assertEquals(3, events.size());
        assertEquals("Tap", events.get(0).name);
        assertEquals(Map.of("k", "v"), events.get(0).attributes);
        assertEquals(0, events.get(0).customerValueIncrease);
        assertEquals("Buy", events.get(1).name);
        // Revenue 2.9 arrives as customer value 2, so the fraction is dropped, not rounded.
        assertEquals(2, events.get(1).customerValueIncrease);
        assertEquals("Screen", events.get(2).name);
        assertEquals(Map.of("value", "Shop"), events.get(2).attributes);
        List<String> screens = Localytics.taggedScreens();
        assertEquals("Farm", screens.get(screens.size() - 1));
        assertEquals("gold", Localytics.customDimension(1));
        assertEquals("c7", Localytics.customerId());
    }
}
