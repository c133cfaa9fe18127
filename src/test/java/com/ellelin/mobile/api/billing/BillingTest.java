/*
 * Tests in-app billing as the engine drives it through AndroidBillingApi, with InAppBillingService
 * and BuyActivity playing the store. Each test gets RSA key pairs made once per class, the Base64
 * public key every API call is given, a launcher from StartTest.start, a fresh init, and a mark
 * into the recorded engine calls. paid makes the store sign purchase data with a chosen key pair;
 * storeScreen runs the purchase screen the API asked for and returns its result to the launcher.
 * await finds the next engine call of a given name and moves the mark past it, so each later await
 * sees only later calls. After each test the store is reset.
 */
package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** In-app billing as the engine drives it through AndroidBillingApi, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Static so that slow RSA key generation runs once for the whole class; otherKeys signs
     * purchases the store key cannot verify.
     */
    private static KeyPair storeKeys;
    private static KeyPair otherKeys;
    private NativeAndroidActivity launcher;
    private String key;
    /**
     * Index into the recorded engine calls from which await searches; await advances it.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        if (storeKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Each key pair is 1024-bit RSA.
            generator.initialize(1024);
            storeKeys = generator.generateKeyPair();
            otherKeys = generator.generateKeyPair();
        }
        // X.509-encoded public key in Base64 without line breaks, passed as the key argument to
        // each API call.
        key = Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        NativeAndroidActivity[] out = new NativeAndroidActivity[1];
        // StartTest.start fills the one-element array with the launcher it started.
        StartTest.start(out);
        launcher = out[0];
        newProcess();
        // The mark is taken after init, so callbacks from setup never count as a test's result.
        mark = EngineCalls.mark();
    }

    @After
    public void unpaidStore() {
        // Products, payment, install flag and billing support set by one test must not carry over
        // into the next.
        InAppBillingService.reset();
    }

    /** The engine's init as in a fresh process: one sdk on the newest activity. */
    private static void newProcess() throws Exception {
        Field instance = AndroidBillingApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the instance lets init run again, binding it to the newest launcher.
        instance.set(null, null);
        AndroidBillingApi.init();
    }

    /** Makes the store paid: this test signs each purchase, with the store's keys or others. */
    private static void paid(final KeyPair signer) {
        InAppBillingService.setPayment(data -> {
            try {
                // Signs the UTF-8 bytes of the purchase data with SHA1withRSA and returns the
                // signature as Base64 without line breaks.
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(signer.getPrivate());
                signature.update(data.getBytes("UTF-8"));
                return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so any signing failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
    }

    /** The store's purchase screen answers and its result goes back to the launcher. */
    private void storeScreen() {
        // Runs the main-looper work with which the API starts the purchase screen; before it, no
        // request has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class, request.intent).setup().get();
        // Delivers the screen's own result code and data to the launcher as its activity result.
        shadowOf(launcher).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the UI thread's posted work until the engine got the call; later calls are read after it. */
    private EngineCalls.Call await(String name) throws InterruptedException {
        EngineCalls.Call call = StartTest.awaitIdling(mark, name);
        // since(0) lists every recorded call, so the index of the found call plus one puts the
        // mark just past it; a call at index 6 sets the mark to 7.
        mark = EngineCalls.since(0).indexOf(call) + 1;
        return call;
    }

    @Test
    public void unpaidStoreFailsThePurchase() throws Exception {
        // The store does not sell gems_100 yet, so the purchase fails with pointer 8 and a fixed
        // message.
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(8));
        EngineCalls.Call failure = await("NativeonFailure");
        assertArrayEquals(new Object[]{8L, "Purchase failed!"}, failure.args);
        // The failure is delivered on the rendering thread, whose name starts with GLThread.
        assertTrue(failure.thread, failure.thread.startsWith("GLThread"));

        // A product it sells: a user cancel reports nothing, and its purchase screen takes no payment.
        InAppBillingService.putProduct("gems_100", "0.99");
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(5));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(8));
        storeScreen();
        assertArrayEquals(new Object[]{8L, "Purchase failed!"}, await("NativeonFailure").args);
    }

    @Test
    public void paidPurchaseIsReportedThenConsumed() throws Exception {
        InAppBillingService.putProduct("gems_100", "0.99");
        paid(storeKeys);
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(8));
        // The store is paid and the purchase is signed with its key, so the purchase screen
        // returns a purchase.
        storeScreen();
        EngineCalls.Call bought = await("NativeonBillingServicePurchaseFinished");
        assertEquals(8L, bought.args[0]);
        assertEquals("gems_100", bought.args[1]);
        // args[2] is the purchase JSON; its developerPayload is the extra string passed to
        // makePayment.
        assertEquals("extra", new JSONObject((String) bought.args[2]).getString("developerPayload"));
        EngineCalls.Call finished = await("NativeonPurchaseFlowFinished");
        // The flow ends with the pointer and a flat array of product id and purchase JSON pairs.
        assertArrayEquals(new Object[]{8L, new String[]{"gems_100", (String) bought.args[2]}}, finished.args);
        // consumed: the store sells it again
        AndroidBillingApi.makePayment(key, "gems_100", "", new NativeBillingListener(8));
        // Buying again goes through the purchase screen once more and finishes, rather than being
        // treated as already owned.
        storeScreen();
        assertNotNull(await("NativeonPurchaseFlowFinished"));
    }

    @Test
    public void purchaseNotSignedByTheStoreKeyFails() throws Exception {
        InAppBillingService.putProduct("gems_100", "0.99");
        paid(otherKeys);
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(8));
        storeScreen();
        // Kept because await moves the mark; the check below covers every call made since this
        // purchase.
        int start = mark;
        assertArrayEquals(new Object[]{8L, "Purchase failed!"}, await("NativeonFailure").args);
        // A signature from the wrong key fails the purchase without ever reporting it as bought.
        assertEquals(0, EngineCalls.named(start, "NativeonBillingServicePurchaseFinished").size());
    }

    @Test
    public void productDetailsAreThoseTheStoreKnows() throws Exception {
        AndroidBillingApi.queryInAppDetails(key, new String[]{"a", "b"}, new NativeQueryInfoListener(9));
        // No product is known, so the details array is empty.
        assertArrayEquals(new Object[]{9L, new String[0]}, await("NativeonQueryInAppDetails").args);

        InAppBillingService.putProduct("a", "1.99");
        AndroidBillingApi.queryInAppDetails(key, new String[]{"a", "b"}, new NativeQueryInfoListener(9));
        // Details come as flat id and JSON pairs; b is unknown, so asking for two ids gives one
        // pair, of length 2.
        String[] details = (String[]) await("NativeonQueryInAppDetails").args[1];
        assertEquals(2, details.length);
        assertEquals("a", details[0]);
        assertEquals("1.99", new JSONObject(details[1]).getString("price"));
    }

    @Test
    public void restoreConsumesWhatIsOwned() throws Exception {
        AndroidBillingApi.restorePayment(key, new NativeBillingListener(7));
        // Nothing owned: restore finishes with an empty array.
        assertArrayEquals(new Object[]{7L, new String[0]}, await("NativeonPurchaseFlowFinished").args);

        paid(storeKeys);
        // Pays on the store directly, not through the API, so gems_100 is owned; json is the
        // purchase data the store keeps.
        String json = InAppBillingService.pay(launcher.getPackageName(), "gems_100", "").getString("INAPP_PURCHASE_DATA");
        AndroidBillingApi.queryInAppDetails(key, new String[]{"gems_100"}, new NativeQueryInfoListener(9));
        await("NativeonQueryInAppDetails");
        AndroidBillingApi.restorePayment(key, new NativeBillingListener(7));
        // Restore reports the owned purchase as a product id and JSON pair.
        assertArrayEquals(new Object[]{7L, new String[]{"gems_100", json}}, await("NativeonPurchaseFlowFinished").args);

        // owned again, with no query since
        json = InAppBillingService.pay(launcher.getPackageName(), "gems_100", "").getString("INAPP_PURCHASE_DATA");
        AndroidBillingApi.restorePayment(key, new NativeBillingListener(7));
        // A product bought again after the last query is still found and reported.
        assertArrayEquals(new Object[]{7L, new String[]{"gems_100", json}}, await("NativeonPurchaseFlowFinished").args);
    }

    @Test
    public void alreadyOwnedRestoresInstead() throws Exception {
        InAppBillingService.putProduct("gems_100", "0.99");
        paid(storeKeys);
        String json = InAppBillingService.pay(launcher.getPackageName(), "gems_100", "").getString("INAPP_PURCHASE_DATA");
        AndroidBillingApi.queryInAppDetails(key, new String[]{"gems_100"}, new NativeQueryInfoListener(9));
        await("NativeonQueryInAppDetails");
        // gems_100 is already owned, so makePayment reports the owned purchase under pointer 8 and
        // opens no purchase screen.
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(8));
        assertArrayEquals(new Object[]{8L, new String[]{"gems_100", json}}, await("NativeonPurchaseFlowFinished").args);
    }

    @Test
    public void requestsWaitForASuccessfulSetupAndFailWithoutBillingSupport() throws Exception {
        // With billing not installed, setup fails and the queued payment waits on it.
        InAppBillingService.setInstalled(false);
        AndroidBillingApi.makePayment(key, "gems_100", "extra", new NativeBillingListener(8));
        shadowOf(Looper.getMainLooper()).idle();
        // Reinstalling after that failed setup does not help the query: it also fails, and
        // failures arrive in request order.
        InAppBillingService.setInstalled(true);
        AndroidBillingApi.queryInAppDetails(key, new String[]{"a"}, new NativeQueryInfoListener(9));
        assertArrayEquals(new Object[]{8L, "Purchase failed!"}, await("NativeonFailure").args);
        assertArrayEquals(new Object[]{9L, new String[0]}, await("NativeonQueryInAppDetails").args);

        newProcess();
        // A fresh init with billing support set to 3 reports that billing is not supported when a
        // restore is made.
        InAppBillingService.setBillingSupport(3);
        AndroidBillingApi.restorePayment(key, new NativeBillingListener(7));
        assertArrayEquals(new Object[]{7L, "Billing is not supported"}, await("NativeonFailure").args);
    }
}
