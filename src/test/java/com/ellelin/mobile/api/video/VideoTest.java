/*
 * Tests full-screen video playback: AndroidVideoPlayer.playVideo starts VideoProxyActivity, the
 * proxy starts FullScreenPlayer for a result, and when the player finishes the proxy reports
 * onVideoResult to the engine on the GL thread with the pointer, a status and a message.
 * Robolectric only records started activities, so the helpers build each activity from its
 * recorded intent and pass the player's result back to the proxy by hand. The cases cover playing
 * to the end for three source types, an HTTP error, closing early, leaving with back, recreating
 * the proxy, an unknown type, and keeping the position across pause and resume. The launcher,
 * proxy and pending result are fields shared by play and close.
 */
package com.ellelin.mobile.api.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vizorinteractive.zombiesettlersv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Video: the engine plays a video full screen and hears how it ended. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private NativeAndroidActivity launcher;
    private String fileUri;
    private VideoProxyActivity proxy;
    private ShadowActivity.IntentForResult forResult;

    @Before
    public void setUp() throws Exception {
        NativeAndroidActivity[] out = new NativeAndroidActivity[1];
        StartTest.start(out);
        launcher = out[0];
        // The player is initialised with the application and the launcher before any playVideo,
        // because the proxy is started from the launcher.
        AndroidVideoPlayer.init(launcher.getApplication(), launcher);
        File media = new File(launcher.getCacheDir(), "clip.mp4");
        try (FileOutputStream stream = new FileOutputStream(media)) {
            stream.write(new byte[10000]); // three frames of the stand-in player
        }
        // A local file URI lets every case except the HTTP error play without a network.
        fileUri = Uri.fromFile(media).toString();
    }

    /** What the engine does: playVideo, then the proxy opens the player for a result. */
    private FullScreenPlayer play(long ptr, String uri, String type) {
        // Earlier records are drained first, so the next started activity is the proxy for this
        // call.
        drainStarted();
        AndroidVideoPlayer.playVideo(ptr, uri, type);
        proxy = Robolectric.buildActivity(VideoProxyActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The proxy's request for a result is kept, so that close can route the player's result
        // back to it through the same intent.
        forResult = shadowOf(proxy).getNextStartedActivityForResult();
        return Robolectric.buildActivity(FullScreenPlayer.class, forResult.intent).setup().get();
    }

    /** Started activities are recorded app-wide: drops what earlier plays started. */
    private void drainStarted() {
        // Each getNextStartedActivity call pops one record, and it returns null once none remain.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            continue;
        }
    }

    private static SimpleExoPlayer player(FullScreenPlayer activity) {
        return ((SimpleExoPlayerView) activity.findViewById(R.id.video_player)).getPlayer();
    }

    /** Waits for the stand-in player's loading thread to read the media (or fail), then runs its outcome. */
    private static void loaded() throws InterruptedException {
        // The loader thread is found by name among all live threads; if it has already ended, none
        // matches and only the looper is idled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ExoPlayerStandIn:Loader")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
        // Idling afterwards runs the outcome the loader posted to the main thread, such as the
        // ready or error state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the player with its close button; the proxy gets its result and ends. */
    private EngineCalls.Call close(FullScreenPlayer activity, int mark) throws InterruptedException {
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        // receiveResult hands the player's result code and intent to the proxy as
        // onActivityResult, which Robolectric does not do by itself.
        shadowOf(proxy).receiveResult(forResult.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        assertTrue(proxy.isFinishing());
        // The report is awaited for up to 5 s after mark and must arrive on the GL thread.
        EngineCalls.Call call = EngineCalls.await(mark, "onVideoResult", 5000);
        assertTrue(call.thread.startsWith("GLThread"));
        return call;
    }

    @Test
    public void playsToTheEndAndReportsOk() throws Exception {
        for (String type : new String[]{"SIMPLE", "DASH", "HLS"}) {
            int mark = EngineCalls.mark();
            FullScreenPlayer activity = play(11, fileUri, type);
            loaded();
            // One second of playback after loading reaches the end of the short file, so closing
            // reports "ok" with a null message, for example {11L, "ok", null}.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertArrayEquals(type, new Object[]{11L, "ok", null}, close(activity, mark).args);
        }
    }

    @Test
    public void errorAbortBackAndUnknownType() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 404 makes loading fail, and the report becomes "error" with an empty message;
        // takeRequest confirms that the player requested the URL's path.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            int mark = EngineCalls.mark();
            FullScreenPlayer activity = play(21, server.url("/clip.mp4").toString(), "SIMPLE");
            loaded();
            assertArrayEquals(new Object[]{21L, "error", ""}, close(activity, mark).args);
            assertEquals("/clip.mp4", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }

        int mark = EngineCalls.mark();
        FullScreenPlayer activity = play(22, fileUri, "SIMPLE");
        // Closing before the media has loaded and played reports "abort".
        assertArrayEquals(new Object[]{22L, "abort", null}, close(activity, mark).args);

        mark = EngineCalls.mark();
        activity = play(23, fileUri, "SIMPLE");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        shadowOf(proxy).receiveResult(forResult.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        assertTrue(proxy.isFinishing());
        // Leaving with back still finishes the player and the proxy, but no onVideoResult arrives
        // within 300 ms, so await returns null.
        assertNull(EngineCalls.await(mark, "onVideoResult", 300));

        // Recreated with its saved state (e.g. rotated), the proxy opens no second player.
        drainStarted();
        AndroidVideoPlayer.playVideo(25, fileUri, "SIMPLE");
        ActivityController<VideoProxyActivity> rotated = Robolectric.buildActivity(VideoProxyActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        while (shadowOf(launcher).getNextStartedActivityForResult() != null) {
            continue; // the first player, and every start so far
        }
        // recreate() rebuilds the proxy from its saved state, and the assertion shows that it
        // starts no new player for a result.
        rotated.recreate();
        assertNull(shadowOf(rotated.get()).getNextStartedActivityForResult());

        drainStarted();
        try {
            // An unknown source type is rejected at once with IllegalArgumentException, and no
            // proxy is started.
            AndroidVideoPlayer.playVideo(24, fileUri, "MP4");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void pauseRemembersThePositionAndResumeSeeksBackAndPlays() throws Exception {
        // Here the player is built directly from its extras, without a proxy, to test only its own
        // lifecycle.
        Intent intent = new Intent(launcher, FullScreenPlayer.class)
                .putExtra(FullScreenPlayer.VIDEO_URI, fileUri)
                .putExtra(FullScreenPlayer.SOURCE_TYPE, "SIMPLE");
        ActivityController<FullScreenPlayer> controller =
                Robolectric.buildActivity(FullScreenPlayer.class, intent).setup();
        SimpleExoPlayer player = player(controller.get());
        loaded();
        // Forty milliseconds of idling after loading moves the position to 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(40, player.getCurrentPosition());

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While paused and stopped, a further second of idling leaves the position at 40.
        assertEquals(40, player.getCurrentPosition());

        // Coming back prepares the media again from its start; resuming seeks back to 40 ms.
        controller.restart();
        loaded();
        controller.resume();
        // The position is back at 40 right after resume, before any further time passes.
        assertEquals(40, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(120, player.getCurrentPosition()); // played on to the last of its three frames
    }
}
