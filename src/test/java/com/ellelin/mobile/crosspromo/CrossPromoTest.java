/*
 * Tests CrossPromoProvider against a MockWebServer on localhost. Each provider request answers
 * asynchronously through a native call that EngineCalls records, which the test awaits from a mark
 * taken just before the request. Setup starts the activity and server, gives the provider app id 7
 * with token "tok", and points it at the server's /promo path. Campaign responses are turned from
 * JSON into a PojoCampaign flatbuffer, or into a VGLoadError ordinal with no payload. Banner
 * images are fetched once, cached and decoded to RGBA pixels, and openProduct starts the installed
 * app, the market page or the store web page, in that order of preference.
 */
package com.ellelin.mobile.crosspromo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;
import com.ellelin.mobile.crosspromo.pojos.PojoBanner;
import com.ellelin.mobile.crosspromo.pojos.PojoCampaign;
import com.ellelin.mobile.crosspromo.pojos.PojoProduct;
import com.fenvavel.VGLoadError;
import com.google.flatbuffers.FlatBufferBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Cross promo: the engine's CrossPromoProvider against a promo server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and provider.
     */
    private final MockWebServer server = new MockWebServer();
    private final CrossPromoProvider provider = new CrossPromoProvider();
    private final NativeAndroidActivity[] activity = new NativeAndroidActivity[1];

    @Before
    public void setUp() throws Exception {
        StartTest.start(activity);
        server.start();
        provider.startWithAppId(7, "tok");
        // The custom URL makes every request path start with /promo on the mock server's port.
        provider.setCustomServerURL("http://localhost:" + server.getPort() + "/promo");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static EngineCalls.Call awaitCall(int mark, String name) throws InterruptedException {
        // await gives null when no matching call arrives within 10 s, so assertNotNull turns a
        // timeout into a failure that names the call.
        EngineCalls.Call call = EngineCalls.await(mark, name, 10000);
        assertNotNull(name, call);
        return call;
    }

    private EngineCalls.Call campaign(MockResponse response) throws InterruptedException {
        // The response is queued before the request, so the server answers this request with it.
        server.enqueue(response);
        int mark = EngineCalls.mark();
        provider.requestCampaignItems(20, 21);
        EngineCalls.Call call = awaitCall(mark, "native_campaignItemsResponse");
        assertEquals(20L, call.args[0]);
        // The first two arguments echo the 20 and 21 passed to the request, as longs.
        assertEquals(21L, call.args[1]);
        return call;
    }

    @Test
    public void campaignItemsReachTheEngineAsAPojoCampaign() throws Exception {
        // Two products are served, but only Alpha reaches the engine: Bare, with an empty banner
        // list, is dropped, while banner 12 is kept without a language code.
        EngineCalls.Call call = campaign(new MockResponse().setBody("["
                + "{\"id\":5,\"platformId\":2,\"name\":\"Alpha\",\"bundleId\":\"com.example.alpha\",\"minOsVersion\":\"5.0\","
                + "\"banners\":[{\"id\":11,\"checksum\":\"c11\",\"languageCode\":\"en\"},{\"id\":12,\"checksum\":\"c12\"}]},"
                + "{\"id\":6,\"platformId\":2,\"name\":\"Bare\",\"bundleId\":\"com.example.bare\",\"minOsVersion\":\"5.0\",\"banners\":[]}]"));

        RecordedRequest request = server.takeRequest();
        assertEquals("/promo/targets", request.getRequestUrl().encodedPath());
        // The request carries the OS release and the default locale's language as query
        // parameters.
        assertEquals(Build.VERSION.RELEASE, request.getRequestUrl().queryParameter("osVersion"));
        assertEquals(Locale.getDefault().getLanguage(), request.getRequestUrl().queryParameter("languageCode"));
        // The auth header joins the app id and the token with a colon: 7 and "tok" give "7:tok".
        assertEquals("7:tok", request.getHeader("Ellelin-Cross-Promo-Auth"));

        // args[2] holds the error ordinal and args[3] the finished flatbuffer bytes.
        assertEquals(VGLoadError.NO_ERROR.ordinal(), call.args[2]);
        PojoCampaign campaign = PojoCampaign.getRootAsPojoCampaign(ByteBuffer.wrap((byte[]) call.args[3]));
        assertEquals(1, campaign.productsLength());
        PojoProduct product = campaign.products(0);
        assertEquals("Alpha", product.name());
        assertEquals("com.example.alpha", product.bundleId());
        assertEquals(5, product.id());
        assertEquals(2, product.platformId());
        assertEquals("5.0", product.minOsVersion());
        assertEquals(2, product.bannersLength());
        assertEquals(11, product.banners(0).id());
        assertEquals("c11", product.banners(0).checksum());
        assertEquals(12, product.banners(1).id());
        assertEquals("c12", product.banners(1).checksum());
    }

    @Test
    public void campaignErrorsReachTheEngineWithoutPayload() throws Exception {
        int[] codes = {401, 404, 500};
        // The codes map by index: 401→BAD_TOKEN, 404→NO_CAMPAIGN_FOUND, 500→NETWORK_FAILURE, each
        // with a null payload.
        VGLoadError[] errors = {VGLoadError.BAD_TOKEN, VGLoadError.NO_CAMPAIGN_FOUND, VGLoadError.NETWORK_FAILURE};
        for (int i = 0; i < codes.length; i++) {
            EngineCalls.Call call = campaign(new MockResponse().setResponseCode(codes[i]));
            assertEquals(errors[i].ordinal(), call.args[2]);
            assertNull(call.args[3]);
        }
        // A JSON object where a list is expected gives INTERNAL_ERROR.
        EngineCalls.Call call = campaign(new MockResponse().setBody("{\"id\":5}"));
        assertEquals(VGLoadError.INTERNAL_ERROR.ordinal(), call.args[2]);
        assertNull(call.args[3]);

        // Once the server is shut down, the connection fails and the provider reports
        // NETWORK_FAILURE.
        server.shutdown();
        int mark = EngineCalls.mark();
        provider.requestCampaignItems(20, 21);
        call = awaitCall(mark, "native_campaignItemsResponse");
        assertEquals(VGLoadError.NETWORK_FAILURE.ordinal(), call.args[2]);
        assertNull(call.args[3]);
    }

    private static byte[] pojoBanner(int id, String checksum) {
        // Builds a finished PojoBanner flatbuffer with the id and checksum; sizedByteArray returns
        // just the bytes in use.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int checksumIndex = builder.createString(checksum);
        builder.finish(PojoBanner.createPojoBanner(builder, id, checksumIndex));
        return builder.sizedByteArray();
    }

    private EngineCalls.Call bannerImage(long handle, byte[] banner) throws InterruptedException {
        int mark = EngineCalls.mark();
        provider.requestImageWithBanner(20, handle, banner);
        EngineCalls.Call call = awaitCall(mark, "native_bannerImageResponse");
        assertEquals(20L, call.args[0]);
        assertEquals(handle, call.args[1]);
        return call;
    }

    @Test
    public void bannerImageIsDownloadedOnceThenServedFromTheCache() throws Exception {
        // The 3×2 ARGB image has only pixel (0,0) set, to red with alpha 0x80; all other pixels
        // stay zero.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0x80ff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Only one response is queued, so the second handle must be answered from the cache, which
        // the request count of 1 confirms.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        byte[] banner = pojoBanner(11, "sum11");

        for (long handle = 22; handle <= 23; handle++) {
            EngineCalls.Call call = bannerImage(handle, banner);
            assertEquals(VGLoadError.NO_ERROR.ordinal(), call.args[2]);
            // args 3 to 6 are width 3, height 2, 32 bits per pixel and the RGBA bytes, 3*2*4 = 24
            // of them.
            assertEquals(3, call.args[3]);
            assertEquals(2, call.args[4]);
            assertEquals(32, call.args[5]);
            byte[] rgba = (byte[]) call.args[6];
            assertEquals(3 * 2 * 4, rgba.length);
            // The first pixel comes out as ff,0,0,ff, so its 0x80 alpha was raised to opaque, and
            // the loop shows that every pixel's alpha is ff.
            assertArrayEquals(new byte[] {(byte) 0xff, 0, 0, (byte) 0xff}, java.util.Arrays.copyOf(rgba, 4));
            for (int i = 3; i < rgba.length; i += 4) {
                assertEquals((byte) 0xff, rgba[i]);
            }
        }
        assertEquals(1, server.getRequestCount());
        assertEquals("/promo/banners/11", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setResponseCode(404));
        EngineCalls.Call call = bannerImage(24, pojoBanner(12, "sum12"));
        assertEquals(VGLoadError.NO_CAMPAIGN_FOUND.ordinal(), call.args[2]);
        // A 404 for banner 12 gives NO_CAMPAIGN_FOUND with zero width, height and depth and null
        // pixels.
        assertArrayEquals(new Object[] {0, 0, 0, null}, java.util.Arrays.copyOfRange(call.args, 3, 7));
    }

    @Test
    public void openProductLaunchesTheAppElseTheMarketElseTheStorePage() throws Exception {
        ShadowPackageManager packages = shadowOf(activity[0].getPackageManager());
        ComponentName main = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        // Registering a MAIN/LAUNCHER activity gives com.example.alpha a launch intent, so opening
        // it starts that component.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        assertEquals(main, openProduct("com.example.alpha").getComponent());
        assertEquals(Uri.parse("market://details?id=com.example.beta"), openProduct("com.example.beta").getData());
        packages.addActivityIfNotPresent(new ComponentName("com.example.gamma", "com.example.gamma.Service")); // no launcher
        // Beta is not installed and gamma has no launcher activity, so both fall back to the
        // market URI.
        assertEquals(Uri.parse("market://details?id=com.example.gamma"), openProduct("com.example.gamma").getData());

        // With checkActivities on, startActivity fails for intents nothing resolves. Only the
        // https store page has a handler, so the market URI fails and the provider falls back to
        // the store page.
        shadowOf(activity[0].getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.beta"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        packages.addResolveInfoForIntent(store, browser);
        assertEquals(store.getData(), openProduct("com.example.beta").getData());
    }

    private Intent openProduct(String bundleId) throws InterruptedException {
        int mark = EngineCalls.mark();
        provider.openProduct(20, 23, bundleId);
        EngineCalls.Call call = awaitCall(mark, "native_openProductResponse");
        // The response echoes the two ids as longs, with true, before the started intent is read.
        assertArrayEquals(new Object[] {20L, 23L, true}, call.args);
        Intent started = shadowOf(activity[0]).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }
}
