/*
 * Tests NativeApp's platform services on a Robolectric-started activity: saving and loading files
 * (plain or encrypted, internal or external), bundled resources, shared preferences, device and
 * app info, logging, opening URIs and exiting. It also tests the encryption and compression
 * streams and the unzipping HTTP response wrapper. Most tests start the activity through
 * NetworkTest.start and check error reports through NetworkTest.reports. Saves run on a pool
 * thread, so awaitSaves must run before reading back anything just saved.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.UnzippedHttpResponse;
import com.ellelin.mobile.security.EncryptedInputStream;
import com.ellelin.mobile.security.EncryptedOutputStream;
import com.ellelin.mobile.security.EncryptionFormatException;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.compress.*;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Runs once after all tests here and hands proxy cleanup to NetworkTest.
     */
    @AfterClass
    public static void noProxies() {
        NetworkTest.noProxies();
    }

    /** Saves run one by one on the pool thread: once a later marker file is there, earlier saves are done. */
    static void awaitSaves() throws InterruptedException {
        // Removes a marker left by an earlier call, so the poll below cannot see a stale one.
        NativeApp.removeFile("marker");
        NativeApp.saveData("marker", new byte[0], true, false);
        // Polls up to 500 times at 10 ms, about 5 seconds, and returns quietly on timeout, leaving
        // the later assertions to fail.
        for (int i = 0; i < 500 && !NativeApp.fileExists("marker", true); i++) Thread.sleep(10);
    }

    @Test
    public void saveAndLoadData() throws Exception {
        NativeAndroidActivity a = NetworkTest.start();
        byte[] data = "hello storage hello storage".getBytes();
        // Two saves to the same name: loading must return the second, which shows saves apply in
        // the order they were queued.
        NativeApp.saveData("plain", "first".getBytes(), true, false);
        NativeApp.saveData("plain", data, true, false);
        // The third flag picks internal storage (true) or the external "ellelin" directory
        // (false), and the fourth turns on encryption, as the checks below show.
        NativeApp.saveData("secret", data, true, true);
        NativeApp.saveData("shared", data, false, true);
        awaitSaves();
        assertArrayEquals(data, NativeApp.loadData("plain", true, false));
        assertArrayEquals(data, NativeApp.loadData("secret", true, true));
        // ISO-8859-1 maps each byte to one char, so finding no "hello" shows the stored file is
        // not plaintext.
        assertFalse(new String(Files.readAllBytes(a.getFileStreamPath("secret").toPath()), "ISO-8859-1").contains("hello"));
        assertArrayEquals(data, NativeApp.loadData("shared", false, true));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ellelin/shared").isFile());
        assertTrue(NativeApp.fileExists("shared", false));
        // fileExists with true looks only in internal storage, so the external file is not found
        // there.
        assertFalse(NativeApp.fileExists("shared", true));
        NativeApp.removeFile("plain");
        assertFalse(NativeApp.fileExists("plain", true));
        // A removed file loads as an empty array, not null, and files an io_error:read report
        // whose message begins with the file name.
        assertEquals(0, NativeApp.loadData("plain", true, false).length);
        assertTrue(NetworkTest.error(NetworkTest.reports.next("io_error:read")).getString("message").startsWith("plain, "));
    }

    @Test
    public void bundledResource() throws Exception {
        NetworkTest.start();
        // Reads the expected bytes straight from the test classpath for comparison.
        byte[] expected = StreamUtils.streamToByteArray(getClass().getResourceAsStream("/robolectric.properties"));
        assertArrayEquals(expected, NativeApp.loadResource("robolectric.properties"));
        // A missing resource gives null, unlike loadData's empty array, and still files an
        // io_error:read report.
        assertNull(NativeApp.loadResource("no/such.res"));
        assertTrue(NetworkTest.error(NetworkTest.reports.next("such.res")).getString("reason").equals("io_error:read"));
    }

    @Test
    public void preferences() throws Exception {
        NativeAndroidActivity a = NetworkTest.start();
        // NativeApp writes to the private preferences file named after the package.
        SharedPreferences stored = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);
        NativeApp.putSharedPrefsString("S", "v");
        NativeApp.putSharedPrefsBoolean("B", true);
        // The PROF_ keys read back through NativeApp, but the check below shows they never reach
        // this stored file.
        NativeApp.putSharedPrefsString("PROF_FPS", "60");
        NativeApp.putSharedPrefsBoolean("PROF_GC", true);
        assertEquals("v", stored.getString("S", null));
        assertTrue(stored.getBoolean("B", false));
        assertEquals("v", NativeApp.getSharedPrefsString("S", "d"));
        assertTrue(NativeApp.getSharedPrefsBoolean("B", false));
        assertEquals("60", NativeApp.getSharedPrefsString("PROF_FPS", "d"));
        assertTrue(NativeApp.getSharedPrefsBoolean("PROF_GC", false));
        assertFalse(stored.contains("PROF_FPS") || stored.contains("PROF_GC"));
        NativeApp.removePrefs("S");
        assertFalse(stored.contains("S"));
        // A null string is not stored; a report naming the key is filed instead.
        NativeApp.putSharedPrefsString("N", null);
        NetworkTest.reports.next("Cannot save null value, for key: N");
        assertFalse(stored.contains("N"));

        Field prefs = NativeApp.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        // Clearing the static field through reflection brings back the state before init, where
        // getters return the given default.
        prefs.set(null, null); // as before NativeApp.init
        assertEquals("d", NativeApp.getSharedPrefsString("S", "d"));
        // Starts again so the field is set for the tests that follow.
        NetworkTest.start();
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        NativeAndroidActivity[] a = new NativeAndroidActivity[1];
        NetworkTest.servers();
        AndroidGlView view = StartTest.start(a);
        String[] info = NativeApp.getInfo();
        // getInfo returns flat key/value pairs, so its length is even; for example {"Model", m,
        // "widthPixels", w} becomes a map of two entries.
        assertEquals(0, info.length % 2);
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < info.length; i += 2) map.put(info[i], info[i + 1]);
        assertEquals("1.0", map.get("versionName"));
        assertEquals(Build.MODEL, map.get("Model"));
        assertEquals("" + a[0].getResources().getDisplayMetrics().widthPixels, map.get("widthPixels"));

        // The device id follows ANDROID_ID: it is a canonical UUID string, it is the same on a
        // repeat call, and it changes when the id changes.
        Settings.Secure.putString(a[0].getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        String id = NativeApp.getDeviceId();
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, NativeApp.getDeviceId());
        Settings.Secure.putString(a[0].getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertNotEquals(id, NativeApp.getDeviceId());

        assertEquals("1.0", NativeApp.getAppVersion());
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // These are JVM-wide defaults, so the finally block restores them for other tests.
        try {
            Locale.setDefault(Locale.FRANCE);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("fr", NativeApp.getDefaultLanguage());
            assertEquals("fr_FR", NativeApp.getLocale());
            // The zone is given by its short name: Asia/Tokyo becomes "JST".
            assertEquals("JST", NativeApp.getTimeZone());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }

        int mark = EngineCalls.mark();
        // Surface setup alone, with zero frames, asks the engine's getLibraryAbi exactly once.
        StartTest.surfaceAndFrames(view, 0);
        assertEquals(1, EngineCalls.named(mark, "getLibraryAbi").size());
        String arch = System.getProperty("os.arch");
        // Maps the JVM's arch to Android ABI names: aarch64 becomes arm64-v8a, amd64 becomes
        // x86_64, and any other value stays as it is.
        assertEquals(arch.equals("aarch64") ? "arm64-v8a" : arch.equals("amd64") ? "x86_64" : arch, NativeApp.libraryAbi());

        NativeApp.logMessage("WARN", "Net", "slow");
        NativeApp.logMessage("ERROR", "Sound", "lost");
        // The tag is "ellelin::" + ABI + "::" + module, for example "ellelin::x86_64::Net" on
        // amd64, and the level string chooses Log.WARN or Log.ERROR.
        String tag = "ellelin::" + NativeApp.libraryAbi() + "::";
        assertEquals(List.of(new ShadowLog.LogItem(Log.WARN, tag + "Net", "slow", null)), ShadowLog.getLogsForTag(tag + "Net"));
        assertEquals(List.of(new ShadowLog.LogItem(Log.ERROR, tag + "Sound", "lost", null)), ShadowLog.getLogsForTag(tag + "Sound"));
    }

    @Test
    public void openUriAndExit() throws Exception {
        NativeAndroidActivity a = NetworkTest.start();
        String uri = "https://example.org/page";
        // With no activity resolving the VIEW intent, openURI returns false and starts nothing.
        assertFalse(NativeApp.openURI(uri));
        assertNull(shadowOf(a).getNextStartedActivity());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        // Registering a resolver makes the intent resolvable, so openURI then starts it and
        // returns true.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), viewer);
        assertTrue(NativeApp.openURI(uri));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(uri), started.getData());

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Counts connectivity receivers first: exit unregisters one, and the second exit must
        // neither throw nor remove another, so the count drops by exactly one.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        NativeApp.exit();
        NativeApp.exit();
        assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
        assertTrue(a.isFinishing());
    }

    /**
     * A minimal 200 OK response that carries the given bytes as its zip body, for
     * UnzippedHttpResponse to wrap.
     */
    static HttpResponse response(final byte[] body) {
        return new HttpResponse() {
            public String contentType() { return "application/zip"; }
            public int statusCode() { return 200; }
            public String statusMessage() { return "OK"; }
            public byte[] getResult() { return body; }
            public String getResultAsString() { return null; }
        };
    }

    @Test
    public void encryptedAndCompressedStreams() throws Exception {
        byte[] data = new byte[1000];
        // Values repeat 0 to 6, so the compressed output must come out shorter than the 1000 input
        // bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream os = new EncryptedOutputStream(bos);
        os.write(data);
        os.close();
        byte[] sealed = bos.toByteArray();
        assertArrayEquals(data, StreamUtils.streamToByteArray(new EncryptedInputStream(new ByteArrayInputStream(sealed))));
        // Flipping one bit of the last byte must be detected.
        sealed[sealed.length - 1] ^= 1;
        // A 32-byte input, all zero except the fourth byte set to 20, is the second malformed
        // case.
        byte[] oddSize = new byte[4 + 8 + 20];
        oddSize[3] = 20;
        for (byte[] bad : new byte[][]{sealed, oddSize}) {
            try {
                // The constructor alone must throw, so the format is checked before any read.
                new EncryptedInputStream(new ByteArrayInputStream(bad));
                fail();
            } catch (EncryptionFormatException expected) {
            }
        }

        bos = new ByteArrayOutputStream();
        os = new CompressedOutputStream(bos, new AndroidCompressor(new Deflater()));
        os.write(data);
        os.close();
        byte[] zipped = bos.toByteArray();
        assertTrue(zipped.length < data.length);
        assertArrayEquals(data, StreamUtils.streamToByteArray(new CompressedInputStream(new ByteArrayInputStream(zipped), new AndroidDecompressor(new Inflater()))));
        try {
            // Half of the compressed stream must end in EOFException, not in short data.
            StreamUtils.streamToByteArray(new CompressedInputStream(new ByteArrayInputStream(zipped, 0, zipped.length / 2), new AndroidDecompressor(new Inflater())));
            fail();
        } catch (EOFException expected) {
        }
        // A sink where every write fails: close must pass the IOException on.
        os = new CompressedOutputStream(new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("disk full"); }
        }, new AndroidCompressor(new Deflater()));
        assertThrows(IOException.class, os::close);

        HttpResponse unzipped = new UnzippedHttpResponse(response(zipped), new AndroidDecompressor(new Inflater()));
        assertArrayEquals(data, unzipped.getResult());
        assertEquals(200, unzipped.statusCode());
        // A body that is not compressed gives statusCode -1 and a null result, with the exception
        // text in statusMessage instead of a throw.
        HttpResponse bad = new UnzippedHttpResponse(response("not zipped".getBytes()), new AndroidDecompressor(new Inflater()));
        assertEquals(-1, bad.statusCode());
        assertNull(bad.getResult());
        assertTrue(bad.statusMessage(), bad.statusMessage().startsWith("java.io.IOException"));
    }
}
