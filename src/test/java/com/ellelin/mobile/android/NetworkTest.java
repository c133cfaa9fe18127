package com.ellelin.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.utils.HttpFlusher;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.*;

import okhttp3.Protocol;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    static final java.nio.charset.Charset ISO = java.nio.charset.StandardCharsets.ISO_8859_1, UTF8 = java.nio.charset.StandardCharsets.UTF_8;
    /** A local server that records what it gets; a TLS proxy tunnel when useHttps says so. */
    static final class Server extends Dispatcher {
        final MockWebServer web = new MockWebServer();
        final BlockingQueue<RecordedRequest> got = new LinkedBlockingQueue<>();
        volatile MockResponse answer = new MockResponse();

        @Override public MockResponse dispatch(RecordedRequest request) {
            if (request.getMethod().equals("CONNECT")) return peek();
            MockResponse response = answer; // read first: a test changes it once it sees the request
            got.add(request);
            return response;
        }

        @Override public MockResponse peek() { // the tunnel turns TLS after CONNECT
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        /** The next request whose decoded body holds part, idling the main looper meanwhile. */
        RecordedRequest next(String part) throws Exception {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                RecordedRequest r = got.poll(20, TimeUnit.MILLISECONDS);
                if (r != null && URLDecoder.decode(r.getBody().clone().readString(ISO), "ISO-8859-1").contains(part)) {
                    return r;
                }
            }
            throw new AssertionError("no request with " + part);
        }
    }

    static Server direct, reports, telemetry;
    static String trustStore;

    /** Engine requests go to direct (https://localhost); the fixed report and telemetry hosts reach the others as proxies. */
    static synchronized void servers() throws Exception {
        if (direct == null) {
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost")
                    .addSubjectAlternativeName("game-server.example").build();
            HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(cert).build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("test", cert.certificate());
            File file = File.createTempFile("trust", ".p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "secret".toCharArray());
            }
            trustStore = file.getPath();
            direct = new Server();
            reports = new Server();
            telemetry = new Server();
            direct.web.useHttps(tls.sslSocketFactory(), false);
            direct.web.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            reports.web.useHttps(tls.sslSocketFactory(), true);
            for (Server s : new Server[]{direct, reports, telemetry}) {
                s.web.setDispatcher(s);
                s.web.start();
            }
        }
        String[] props = {"javax.net.ssl.trustStore", trustStore, "javax.net.ssl.trustStorePassword", "secret",
                "http.nonProxyHosts", "localhost|127.*", "https.proxyHost", "localhost", "https.proxyPort",
                "" + reports.web.getPort(), "http.proxyHost", "localhost", "http.proxyPort", "" + telemetry.web.getPort()};
        for (int i = 0; i < props.length; i += 2) System.setProperty(props[i], props[i + 1]);
    }

    @AfterClass
    public static void noProxies() {
        for (String p : new String[]{"http.nonProxyHosts", "https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort"}) {
            System.clearProperty(p);
        }
    }

    /** The JSON of a report's form field error. */
    static JSONObject error(RecordedRequest r) throws Exception {
        String body = r.getBody().readUtf8();
        return new JSONObject(URLDecoder.decode(body.substring(body.indexOf("&error=") + 7), "UTF-8"));
    }

    static NativeAndroidActivity start() throws Exception {
        servers();
        NativeAndroidActivity[] a = {null};
        StartTest.start(a);
        return a[0];
    }

    static void setNetwork(Activity a, boolean up) {
        shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineHttpRequestsAndFailures() throws Exception {
        NativeAndroidActivity a = start();
        int mark = EngineCalls.mark();
        direct.answer = new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/plain").setBody("none");
        String url = "http://localhost:" + direct.web.getPort() + "/q"; // made https by the executor
        NativeApp.sendHttpRequest(url, "GET", "q=a b&x=1=2".getBytes(), "", 5000, 11);
        assertEquals("/q?q=a+b&x=1%3D2", direct.next("").getPath());
        Object[] args = EngineCalls.await(mark, "onResponse", 10000).args;
        args[1] = new String((byte[]) args[1]);
        assertArrayEquals(new Object[]{404, "none", "Client Error", "text/plain", 11}, args);

        NativeApp.sendHttpRequest(url, "POST", "<a/>".getBytes(), "text/xml", 5000, 12);
        assertEquals("text/xml", direct.next("<a/>").getHeader("Content-Type"));
        NativeApp.sendHttpRequest(url, "POST", "{}".getBytes(), null, 5000, 13);
        assertEquals("application/json; charset=utf-8", direct.next("{}").getHeader("Content-Type"));

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        mark = EngineCalls.mark();
        NativeApp.sendHttpRequest("https://localhost:" + closed.getLocalPort() + "/", "GET", new byte[0], "", 5000, 14);
        assertArrayEquals(new Object[]{0, 14}, EngineCalls.await(mark, "onResponseFailed", 10000).args);
        direct.answer = new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
        mark = EngineCalls.mark();
        NativeApp.sendHttpRequest(url, "GET", new byte[0], "", 300, 15);
        assertArrayEquals(new Object[]{1, 15}, EngineCalls.await(mark, "onResponseFailed", 10000).args);
        direct.answer = new MockResponse();

        setNetwork(a, false);
        mark = EngineCalls.mark();
        NativeApp.sendHttpRequest(url, "GET", new byte[0], "", 5000, 16);
        assertArrayEquals(new Object[]{2, 16}, EngineCalls.named(mark, "onResponseFailed").get(0).args);
        setNetwork(a, true);
    }

    static void flushRendering() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new RenderingThreadRunner().run(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static int states(int mark, int handle, boolean up) {
        int n = 0;
        for (EngineCalls.Call c : EngineCalls.named(mark, "onNetworkStateChanged")) {
            if (c.args[0].equals(handle) && c.args[1].equals(up)) n++;
        }
        return n;
    }

    @Test
    public void networkStateSubscriptions() throws Exception {
        NativeAndroidActivity a = start();
        int mark = EngineCalls.mark();
        NativeApp.subscribe(7);
        assertArrayEquals(new Object[]{7, true}, EngineCalls.await(mark, "onNetworkStateChanged", 5000).args);
        NativeApp.subscribe(7);
        NativeApp.subscribe(8);
        flushRendering();
        mark = EngineCalls.mark();
        setNetwork(a, false);
        flushRendering();
        assertTrue(states(mark, 8, false) > 0);
        assertEquals(states(mark, 8, false), states(mark, 7, false)); // one listener per handle
        NativeApp.unsubscribe(8);
        mark = EngineCalls.mark();
        setNetwork(a, true);
        flushRendering();
        assertEquals(0, states(mark, 8, true));
        assertTrue(states(mark, 7, true) > 0);
        NativeApp.unsubscribe(7);
    }

    static String awaitFile(File f, String content) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = f.isFile() ? new String(Files.readAllBytes(f.toPath()), UTF8) : null;
            if (content == null ? now == null : now != null && now.endsWith(content)) return now;
        }
        throw new AssertionError(f + " never became " + content);
    }

    @Test
    public void reportsAndTheStoredErrorLog() throws Exception {
        NativeAndroidActivity a = start();
        NativeApp.putSharedPrefsString("USER", "u1");
        File log = a.getFileStreamPath("error_log");
        Files.write(log.toPath(), "old".getBytes());
        NativeApp.serverLogWarning("w-reason", "w-msg");
        RecordedRequest w = reports.next("w-reason");
        assertEquals("/zombiemobile-adventures/error", w.getPath());
        assertTrue(w.getBody().clone().readUtf8().startsWith("user=u1&error="));
        JSONObject json = error(w);
        assertEquals("1.0 robolectric w-msg", json.get("version") + " " + json.get("model") + " " + json.get("message"));
        NativeApp.serverLogError("e-reason", "e-msg", null);
        assertFalse(error(reports.next("e-reason")).has("throwable"));
        awaitFile(log, null); // sent: error_log removed

        reports.answer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        ShadowProcess.clearKilledProcesses();
        NativeApp.serverLogError("f-reason", "f-msg", "trace1");
        assertEquals("trace1", error(reports.next("f-reason")).getString("throwable"));
        String first = awaitFile(log, "\"throwable\":\"trace1\"}");
        ShadowActivity.IntentForResult crash = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6666, crash.requestCode);
        assertEquals(CrashReportActivity.class.getName(), crash.intent.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        NativeApp.serverLogError("g-reason", "g-msg", "trace2");
        reports.next("g-reason");
        assertEquals(first + "\n\ntrace2", awaitFile(log, "\n\ntrace2"));
        ShadowProcess.clearKilledProcesses();
        NativeApp.serverLogFatalError("fatal", "m", null);
        reports.next("fatal");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        reports.answer = new MockResponse();
        start(); // the next init sends the stored log
        assertEquals(first + "\n\ntrace2", error(reports.next("Sending stored error log.")).getString("message"));
        awaitFile(log, null);
    }

    static Intent crashScreen(String uid, int button) {
        Intent in = new Intent(Intent.ACTION_MAIN).putExtra("body", "B").putExtra("appVersion", "1.0")
                .putExtra("attachment", "content://p.internalFileProvider/f");
        if (uid != null) in.putExtra("uid", uid);
        Activity screen = Robolectric.buildActivity(CrashReportActivity.class, in).setup().get();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(com.vizorinteractive.zombiesettlersv2.R.string.crash_report_message) + "YesNo",
                shadowOf(d).getMessage() + "" + d.getButton(-1).getText() + d.getButton(-2).getText());
        if (button == 0) d.onBackPressed(); else d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void crashReportScreen() {
        Intent mail = crashScreen("42", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Crash Report (zombiecastaways)-> UID: 42, version:1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://p.internalFileProvider/f"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        mail = crashScreen(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Crash Report (zombiecastaways)-> version:1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(crashScreen("42", AlertDialog.BUTTON_NEGATIVE));
        assertNull(crashScreen("42", 0));
    }

    @Test
    public void logBatchIsAMultipartPost() throws Exception {
        start();
        NativeApp.putSharedPrefsString("USER", "u2");
        byte[] log = {0x1f, (byte) 0x8b, 0, 'z', (byte) 0xff};
        NativeApp.serverLogBatch(log);
        RecordedRequest r = reports.next("compressedLog");
        assertEquals("/zombiemobile-adventures/log/compressed", r.getPath());
        String type = r.getHeader("Content-Type"), boundary = type.substring(type.indexOf("boundary=") + 9);
        assertTrue(type.startsWith("multipart/form-data;"));
        String body = r.getBody().readString(ISO);
        assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\nu2\r\n"));
        assertTrue(body.contains("name=\"compressedLog\""));
        assertTrue(body.endsWith("\r\n\r\n" + new String(log, ISO) + "\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void telemetryFlush() throws Exception {
        start();
        new HttpFlusher("name").flush("{\"a\":1}");
        RecordedRequest r = telemetry.next("\"a\":1");
        assertTrue(r.getRequestLine().contains("telemetry-host.example/mobile-telemetry"));
        JSONObject json = new JSONObject(r.getBody().readUtf8());
        assertTrue(json.getString("session").matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d-name"));
        assertEquals(1, json.getJSONObject("record").getInt("a"));
        new HttpFlusher("").flush("[2]");
        json = new JSONObject(telemetry.next("[2]").getBody().readUtf8());
        assertTrue(json.getString("session").matches(".*_..\\...-[0-9a-f-]{36}"));

        telemetry.answer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        new HttpFlusher("name").flush("[3]");
        telemetry.next("[3]");
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("ellelin").isEmpty(); i++) Thread.sleep(20);
        assertEquals("UNKNOWN", ShadowLog.getLogsForTag("ellelin").get(0).msg);
        telemetry.answer = new MockResponse();
    }
}
