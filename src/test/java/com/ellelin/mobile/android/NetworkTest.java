/*
 * Runs the engine's HTTP requests, network-state subscriptions, error reports, crash screen, log
 * batches and telemetry flushes against local MockWebServer instances. servers() starts three
 * servers once per JVM and sets system properties for routing. Requests to localhost reach direct
 * over HTTPS. Other https hosts go through reports, which acts as a CONNECT proxy and then serves
 * the tunneled request itself, while plain http hosts go to telemetry. Each Server queues the
 * requests it gets, next() searches that queue by body text while idling the main looper, and
 * tests change a server's answer to force success or failure.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.os.Process;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.utils.HttpFlusher;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.*;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Used to read bodies as one char per byte, so any bytes survive the round trip through a
     * String.
     */
    static final java.nio.charset.Charset ISO = java.nio.charset.StandardCharsets.ISO_8859_1;

    /** A local server that records what it gets and gives answer; as a proxy it turns TLS after CONNECT. */
    static final class Server extends Dispatcher {
        /**
         * One mock server per Server; servers() sets this object as its dispatcher.
         */
        final MockWebServer web = new MockWebServer();
        /**
         * Filled on the server's threads and drained by next() on the test thread.
         */
        final BlockingQueue<RecordedRequest> got = new LinkedBlockingQueue<>();
        /**
         * Volatile because tests replace it on their own thread while server threads read it.
         */
        volatile MockResponse answer = new MockResponse();

        @Override public MockResponse dispatch(RecordedRequest r) {
            // A proxy CONNECT gets the upgrade response and is not recorded, so next() sees only
            // the tunneled requests.
            if (r.getMethod().equals("CONNECT")) return peek();
            MockResponse response = answer; // read first: a test changes it once it sees r
            got.add(r);
            return response;
        }

        @Override public MockResponse peek() {
            // After this response the same connection switches to TLS, and this server answers the
            // tunneled request.
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        /** The next request whose decoded body holds part, idling the main looper meanwhile. */
        RecordedRequest next(String part) throws Exception {
            // Keeps polling for up to 15 seconds, and requests that do not match are dropped from
            // the queue.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                RecordedRequest r = got.poll(20, TimeUnit.MILLISECONDS);
                // The body is cloned so callers can still read it. It is form-decoded as
                // ISO-8859-1, so encoded text such as a reason still matches.
                if (r != null && URLDecoder.decode(r.getBody().clone().readString(ISO), "ISO-8859-1").contains(part)) return r;
            }
            throw new AssertionError("no request with " + part);
        }
    }

    /**
     * Created once and shared by all tests of the class.
     */
    static Server direct, reports, telemetry;
    /**
     * Path of the temporary trust store that holds the test certificate.
     */
    static String trustStore;

    /** Engine requests go to direct (https://localhost); the fixed https hosts reach reports as a proxy, plain http ones telemetry. */
    static synchronized void servers() throws Exception {
        // Only the first call builds the servers, but every call sets the properties again, since
        // noProxies clears them after each test class.
        if (direct == null) {
            // The certificate names localhost and both fixed hosts, so TLS to any of them
            // validates against this one trust store.
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost")
                    .addSubjectAlternativeName("game-server.example").addSubjectAlternativeName("telemetry-host.example").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading with nulls creates an empty store to add the certificate to.
            store.load(null, null);
            store.setCertificateEntry("test", cert.certificate());
            File file = File.createTempFile("trust", ".p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "secret".toCharArray());
            }
            trustStore = file.getPath();
            SSLSocketFactory tls = new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory();
            direct = new Server(); reports = new Server(); telemetry = new Server();
            // direct serves HTTPS itself and speaks HTTP/1.1 only; reports is set up as a tunnel
            // proxy.
            direct.web.useHttps(tls, false);
            direct.web.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            reports.web.useHttps(tls, true);
            for (Server s : new Server[]{direct, reports, telemetry}) {
                s.web.setDispatcher(s);
                s.web.start();
            }
        }
        // nonProxyHosts keeps localhost off the proxies, so engine requests to localhost reach
        // direct.
        String[] props = {"javax.net.ssl.trustStore", trustStore, "javax.net.ssl.trustStorePassword", "secret",
                "http.nonProxyHosts", "localhost|127.*", "https.proxyHost", "localhost", "https.proxyPort",
                "" + reports.web.getPort(), "http.proxyHost", "localhost", "http.proxyPort", "" + telemetry.web.getPort()};
        for (int i = 0; i < props.length; i += 2) System.setProperty(props[i], props[i + 1]);
    }

    @AfterClass
    public static void noProxies() {
        // The trust store properties stay set, and only the routing is cleared.
        for (String p : "http.nonProxyHosts https.proxyHost https.proxyPort http.proxyHost http.proxyPort".split(" ")) System.clearProperty(p);
    }

    /** The JSON of a report's form field error. */
    static JSONObject error(RecordedRequest r) throws Exception {
        String body = r.getBody().readUtf8();
        // Seven is the length of "&error=", so the substring starts at that field's value and runs
        // to the end of the body.
        return new JSONObject(URLDecoder.decode(body.substring(body.indexOf("&error=") + 7), "UTF-8"));
    }

    static NativeAndroidActivity start() throws Exception {
        servers();
        // StartTest.start fills the one-element array with the started activity.
        NativeAndroidActivity[] a = {null};
        StartTest.start(a);
        return a[0];
    }

    static void setNetwork(Activity a, boolean up) {
        // A null active network means offline; otherwise the device has a connected Wi-Fi network.
        shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The broadcast and the idle let the app's connectivity receiver run at once.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The args of the engine's call named call for a request, waited for up to waitMs. */
    static Object[] send(String url, String method, String body, String type, int timeout, String call, long waitMs) throws Exception {
        int mark = EngineCalls.mark();
        // The timeout is in milliseconds, and 10 is the request id, which comes back as the last
        // argument of both onResponse and onResponseFailed.
        NativeApp.sendHttpRequest(url, method, body.getBytes(), type, timeout, 10);
        return EngineCalls.await(mark, call, waitMs).args;
    }

    @Test
    public void engineHttpRequestsAndFailures() throws Exception {
        NativeAndroidActivity a = start();
        direct.answer = new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/plain").setBody("none");
        String url = "http://localhost:" + direct.web.getPort() + "/q"; // made https by the executor
        // A GET body is sent as the query string: the space becomes + and the = inside x's value
        // becomes %3D, giving /q?q=a+b&x=1%3D2.
        Object[] args = send(url, "GET", "q=a b&x=1=2", "", 5000, "onResponse", 10000);
        assertEquals("/q?q=a+b&x=1%3D2", direct.next("").getPath());
        args[1] = new String((byte[]) args[1]);
        // The body arrives as bytes and is compared as text; the 404 comes with its reason text
        // and content type.
        assertArrayEquals(new Object[]{404, "none", "Client Error", "text/plain", 10}, args);
        send(url, "POST", "<a/>", "text/xml", 5000, "onResponse", 10000);
        assertEquals("text/xml", direct.next("<a/>").getHeader("Content-Type"));
        send(url, "POST", "{}", null, 5000, "onResponse", 10000);
        // A null type is sent as JSON in UTF-8.
        assertEquals("application/json; charset=utf-8", direct.next("{}").getHeader("Content-Type"));

        // Opening and then closing a socket gives a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // A refused connection fails with code 0.
        assertArrayEquals(new Object[]{0, 10}, send("https://localhost:" + closed.getLocalPort(), "GET", "", "", 5000, "onResponseFailed", 10000));
        direct.answer = new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
        // With a 300 ms timeout and no reply, the failure code is 1.
        assertArrayEquals(new Object[]{1, 10}, send(url, "GET", "", "", 300, "onResponseFailed", 10000));
        direct.answer = new MockResponse();
        setNetwork(a, false);
        // Offline gives code 2, and the 0 ms wait expects the call to be recorded by the time
        // sendHttpRequest returns.
        assertArrayEquals(new Object[]{2, 10}, send(url, "GET", "", "", 5000, "onResponseFailed", 0)); // at once
        // Restores the network for tests that run later in the same process.
        setNetwork(a, true);
    }

    /** Per handle, the onNetworkStateChanged(handle, up) calls a change to up brings. */
    static int[] states(Activity a, boolean up, int... handles) throws InterruptedException {
        int mark = EngineCalls.mark();
        setNetwork(a, up);
        CountDownLatch done = new CountDownLatch(1);
        // Lets the rendering thread run what was queued before this task, so state-change calls
        // posted there get counted.
        new RenderingThreadRunner().run(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        int[] n = new int[handles.length];
        for (EngineCalls.Call c : EngineCalls.named(mark, "onNetworkStateChanged")) {
            // Only calls for the state just set are counted, and a handle that is absent from the
            // log keeps 0.
            for (int i = 0; i < n.length; i++) if (c.args[0].equals(handles[i]) && c.args[1].equals(up)) n[i]++;
        }
        return n;
    }

    @Test
    public void networkStateSubscriptions() throws Exception {
        NativeAndroidActivity a = start();
        int mark = EngineCalls.mark();
        NativeApp.subscribe(7);
        // Subscribing reports the current state to the new handle right away.
        assertArrayEquals(new Object[]{7, true}, EngineCalls.await(mark, "onNetworkStateChanged", 5000).args);
        NativeApp.subscribe(7);
        NativeApp.subscribe(8);
        int[] n = states(a, false, 7, 8);
        // Both handles hear the change, and equal counts show that subscribing 7 a second time
        // added no second listener.
        assertTrue(n[1] > 0);
        assertEquals(n[1], n[0]); // one listener per handle
        NativeApp.unsubscribe(8);
        n = states(a, true, 7, 8);
        assertTrue(n[0] > 0);
        // After unsubscribe, handle 8 hears no more changes.
        assertEquals(0, n[1]);
        NativeApp.unsubscribe(7);
    }

    static String awaitFile(File f, String end) throws Exception {
        // Polls every 20 ms for up to 10 seconds, idling the main looper so that posted writes and
        // deletes run.
        for (long stop = System.currentTimeMillis() + 10000; System.currentTimeMillis() < stop; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String now;
            try { // the file may be removed while it is read
                now = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            } catch (java.nio.file.NoSuchFileException gone) {
                now = null;
            }
            // A null end waits for the file to be gone; otherwise the content must end with end.
            if (end == null ? now == null : now != null && now.endsWith(end)) return now;
        }
        throw new AssertionError(f + " never ended with " + end);
    }

    @Test
    public void reportsAndTheStoredErrorLog() throws Exception {
        NativeAndroidActivity a = start();
        // The stored USER value is sent as the report's user field.
        NativeApp.putSharedPrefsString("USER", "u1");
        File log = a.getFileStreamPath("error_log");
        // An older error log is put in place first; it is gone after the successful sends below.
        Files.write(log.toPath(), "old".getBytes());
        NativeApp.serverLogWarning("w-reason", "w-msg");
        RecordedRequest w = reports.next("w-reason");
        // The first 14 characters, user=u1&error=, are the form fields that come before the JSON.
        assertEquals("/zombiemobile-adventures/error user=u1&error=", w.getPath() + " " + w.getBody().clone().readUtf8().substring(0, 14));
        JSONObject json = error(w);
        assertEquals("1.0 robolectric w-msg", json.get("version") + " " + json.get("model") + " " + json.get("message"));
        NativeApp.serverLogError("e-reason", "e-msg", null);
        // With no throwable, the JSON has no throwable key.
        assertFalse(error(reports.next("e-reason")).has("throwable"));
        awaitFile(log, null); // sent: error_log removed

        // From here on, each report fails because the connection drops after the request.
        reports.answer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        ShadowProcess.clearKilledProcesses();
        NativeApp.serverLogError("f-reason", "f-msg", "trace1");
        assertEquals("trace1", error(reports.next("f-reason")).getString("throwable"));
        // A failed report is written to error_log as its JSON.
        String first = awaitFile(log, "\"throwable\":\"trace1\"}");
        ShadowActivity.IntentForResult crash = shadowOf(a).getNextStartedActivityForResult();
        // A failed report with a throwable starts CrashReportActivity with request code 6666, and
        // the process is killed.
        assertEquals(6666 + CrashReportActivity.class.getName(), crash.requestCode + crash.intent.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        NativeApp.serverLogError("g-reason", "g-msg", "trace2");
        reports.next("g-reason");
        // A second failure appends only its throwable, after a blank line.
        assertEquals(first + "\n\ntrace2", awaitFile(log, "\n\ntrace2"));
        ShadowProcess.clearKilledProcesses();
        NativeApp.serverLogFatalError("fatal", "m", null);
        reports.next("fatal");
        // A fatal error kills the process even without a throwable.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        reports.answer = new MockResponse();
        start(); // the next init sends the stored log
        // The next start sends the whole stored log as the message of one report, and then the
        // file is deleted.
        assertEquals(first + "\n\ntrace2", error(reports.next("Sending stored error log.")).getString("message"));
        awaitFile(log, null);
    }

    /** Checks the crash screen's dialog, presses button (0: Back); returns the mail intent started, if any. */
    static Intent crashScreen(String uid, int button) {
        // These are the extras the crash screen reads: body, app version, attachment URI and an
        // optional uid.
        Intent in = new Intent().putExtra("body", "B").putExtra("appVersion", "1.0").putExtra("attachment", "content://p/f");
        Activity screen = Robolectric.buildActivity(CrashReportActivity.class, uid == null ? in : in.putExtra("uid", uid)).setup().get();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the crash message with Yes as the positive button (-1) and No as the
        // negative one (-2).
        assertEquals(screen.getString(com.vizorinteractive.zombiesettlersv2.R.string.crash_report_message) + "YesNo",
                shadowOf(d).getMessage() + "" + d.getButton(-1).getText() + d.getButton(-2).getText());
        // button 0 matches no dialog button, so it stands for pressing Back.
        if (button == 0) d.onBackPressed(); else d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Every choice finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void crashReportScreen() {
        Intent mail = crashScreen("42", AlertDialog.BUTTON_POSITIVE);
        // Yes starts a SENDTO mailto intent that carries the body as text and the attachment as a
        // stream.
        assertEquals(Intent.ACTION_SENDTO + " mailto B content://p/f", mail.getAction() + " " + mail.getData().getScheme() + " "
                + mail.getStringExtra(Intent.EXTRA_TEXT) + " " + mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The uid appears in the subject only when one is given.
        assertEquals("Crash Report (zombiecastaways)-> UID: 42, version:1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        mail = crashScreen(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Crash Report (zombiecastaways)-> version:1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(crashScreen("42", AlertDialog.BUTTON_NEGATIVE));
        assertNull(crashScreen("42", 0));
        // With activity checks on, starting an intent that no activity resolves fails, so no mail
        // intent is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app: the screen still finishes
        assertNull(crashScreen("42", AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void logBatchIsAMultipartPost() throws Exception {
        start();
        NativeApp.putSharedPrefsString("USER", "u2");
        // These bytes include 0 and 0xff, and they must arrive unchanged in the form part.
        byte[] log = {0x1f, (byte) 0x8b, 0, 'z', (byte) 0xff};
        NativeApp.serverLogBatch(log);
        RecordedRequest r = reports.next("compressedLog");
        assertEquals("/zombiemobile-adventures/log/compressed", r.getPath());
        // The boundary is read from the Content-Type header, and each part starts with "--"
        // followed by it.
        String type = r.getHeader("Content-Type"), b = "--" + type.substring(type.indexOf("boundary=") + 9), body = r.getBody().readString(ISO);
        assertTrue(type.startsWith("multipart/form-data;"));
        // The userId part, holding the stored USER value, comes first.
        assertTrue(body.startsWith(b + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\nu2\r\n" + b));
        // The compressedLog part holds the raw bytes, read back as one char per byte, and the body
        // ends with the closing boundary.
        assertTrue(body.matches("(?s).*name=\"compressedLog\".*\r\n\r\n" + new String(log, ISO) + "\r\n" + b + "--\r\n"));
    }

    static JSONObject flushed(String name, String json) throws Exception {
        new HttpFlusher(name).flush(json);
        RecordedRequest r = reports.next(json); // https, through a tunnel to telemetry-host.example
        assertEquals("/mobile-telemetry", r.getPath());
        // The body wraps the flushed JSON as record, next to a session string.
        return new JSONObject(r.getBody().readUtf8());
    }

    @Test
    public void telemetryFlush() throws Exception {
        start();
        JSONObject json = flushed("name", "{\"a\":1}");
        // The session is a date and a time, followed by a hyphen and the flusher's name.
        assertTrue(json.getString("session").matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d-name"));
        assertEquals(1, json.getJSONObject("record").getInt("a"));
        // An empty name is replaced after the time by 36 hex digits and hyphens.
        assertTrue(flushed("", "[2]").getString("session").matches(".*_..\\...-[0-9a-f-]{36}"));
        reports.answer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        // The dropped connection does not throw here; the failure is logged instead.
        flushed("name", "[3]");
        // The log entry is written off the test thread, so this waits up to 250 polls of 20 ms.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("ellelin").isEmpty(); i++) Thread.sleep(20);
        // The failure is logged under the tag ellelin as UNKNOWN.
        assertEquals("UNKNOWN", ShadowLog.getLogsForTag("ellelin").get(0).msg);
        // Restores the normal answer for later tests that share this server.
        reports.answer = new MockResponse();
    }
}
