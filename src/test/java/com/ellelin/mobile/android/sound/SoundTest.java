/*
 * Tests the engine's sound effects and music on a Robolectric activity, and how activity pause,
 * resume and focus changes suspend them. A shadow SoundPool records each call as a string in a
 * static list, and a ShadowMediaPlayer create listener collects each music player in creation
 * order. Before each test the recording lists are cleared, every media source is made 1000 ms
 * long, the activity is launched and the test's two .ogg files are added as an asset package.
 * Tests call NativeApp.loadSound or loadMusic and then idle the main looper to run posted
 * callbacks and advance playback time. drain waits for work queued on the GL thread.
 */
package com.ellelin.mobile.android.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.PlayingSound;
import com.ellelin.mobile.sound.Sound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Sound effects and music, as the engine plays them and the activity suspends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.RecordingSoundPool.class)
public class SoundTest {

    /** SoundPool that loads from a descriptor as a device does and records what is asked of it. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool {
        /**
         * Static, so the launch method must clear it; entries read like "play 1 priority 0 loop 0
         * -> 101".
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * One descriptor per load; a descriptor's position plus one is its sound id.
         */
        static final List<FileDescriptor> loaded = new ArrayList<>();
        @RealObject private SoundPool pool;
        private SoundPool.OnLoadCompleteListener listener;
        /**
         * Pre-incremented before use, so the first stream id is 101.
         */
        private int stream = 100;

        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            loaded.add(fd);
            int id = loaded.size();
            // Completion is posted to the main looper, so it arrives only when the test idles it;
            // the first test uses this to see the descriptor open before completion and closed
            // after.
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, id, 0));
            return id;
        }

        @Implementation
        protected int _play(int id, float left, float right, int priority, int loop, float rate, int player) {
            calls.add("play " + id + " priority " + priority + " loop " + loop + " -> " + ++stream);
            return stream;
        }

        @Implementation
        protected void _setVolume(int stream, float left, float right) {
            calls.add("volume " + stream + " " + left + " " + right);
        }

        @Implementation
        protected void setPriority(int stream, int priority) {
            calls.add("priority " + stream + " " + priority);
        }

        @Implementation
        protected void stop(int stream) {
            calls.add("stop " + stream);
        }

        @Implementation
        protected boolean unload(int id) {
            // Returns the add's result, true, as a successful unload.
            return calls.add("unload " + id);
        }

        @Implementation
        protected void autoPause() {
            calls.add("autoPause");
        }

        @Implementation
        protected void autoResume() {
            calls.add("autoResume");
        }
    }

    /**
     * One shadow per MediaPlayer in creation order, so index 0 is the first track played.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private ActivityController<NativeAndroidActivity> controller;

    @Before
    public void launch() throws Exception {
        RecordingSoundPool.calls.clear();
        RecordingSoundPool.loaded.clear();
        // Every source lasts 1000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(NativeAndroidActivity.class).setup();
        addAssets(controller.get().getAssets(), "sfx/hit.ogg", "music/theme.ogg");
    }

    /** Adds the test's sound files as an asset package, stored as aapt stores .ogg files. */
    private void addAssets(AssetManager assets, String... names) throws Exception {
        File zip = File.createTempFile("sound-assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                byte[] data;
                try (InputStream in = getClass().getResourceAsStream("assets/" + name)) {
                    data = in.readAllBytes();
                }
                ZipEntry entry = new ZipEntry("assets/" + name);
                // STORED entries need size and CRC set before putNextEntry; uncompressed entries
                // are what let assets be opened as file descriptors.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        assets.addAssetPath(zip.getPath());
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock and runs tasks that fall due, which also moves
        // media playback time forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the GL thread has run everything queued so far. */
    private void drain() throws InterruptedException {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        CountDownLatch done = new CountDownLatch(1);
        ((AndroidGlView) content.getChildAt(0)).queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void soundLoadsPlaysOnceOrRepeatedAndActsOnItsStream() {
        Sound hit = NativeApp.loadSound("sfx/hit.ogg");
        FileDescriptor fd = RecordingSoundPool.loaded.get(0);
        assertTrue(fd.valid());
        // Running the posted completion closes the descriptor that was valid until then.
        idle(0);
        assertFalse(fd.valid());

        // play and repeat(2) each get a new stream (101, then 102), with the count passed as loop;
        // the PlayingSound then acts on stream 101, and destroy unloads sound id 1.
        PlayingSound once = hit.play();
        hit.repeat(2);
        once.setVolume(0.5f, 0.25f);
        once.setPriority(3);
        once.stop();
        hit.destroy();
        assertEquals(List.of("play 1 priority 0 loop 0 -> 101", "play 1 priority 0 loop 2 -> 102",
                "volume 101 0.5 0.25", "priority 101 3", "stop 101", "unload 1"), RecordingSoundPool.calls);
    }

    @Test
    public void suspendPausesEveryStreamAndResumeResumesThem() {
        NativeApp.loadSound("sfx/hit.ogg").play();
        // Pause and resume act on the whole pool through autoPause and autoResume, with no
        // per-stream calls.
        controller.pause();
        controller.resume();
        assertEquals(List.of("play 1 priority 0 loop 0 -> 101", "autoPause", "autoResume"), RecordingSoundPool.calls);
    }

    @Test
    public void musicPlaysOnceLoopsAndOneTrackAtATimeWithItsVolume() {
        Music theme = NativeApp.loadMusic("music/theme.ogg");
        Music other = NativeApp.loadMusic("music/theme.ogg");
        theme.setVolume(0.5f, 0.5f);
        // The volume set before play is applied when the player starts.
        theme.play();
        ShadowMediaPlayer first = players.get(0);
        // Stays PREPARING until the looper runs the prepare callback.
        assertEquals(State.PREPARING, first.getState());
        idle(0);
        assertEquals(State.STARTED, first.getState());
        assertEquals(0.5f, first.getLeftVolume(), 0f);
        theme.setVolume(0.25f, 1f);
        // Setting one Music's volume changes only its own player, so the first player keeps
        // theme's 0.25.
        other.setVolume(0.75f, 0.75f);
        assertEquals(0.25f, first.getLeftVolume(), 0f);
        // 1500 ms passes the 1000 ms length, so the player finishes and is released.
        idle(1500);
        assertEquals(State.END, first.getState());

        theme.play();
        // Starting another track ends the one playing: theme's second player is already ended.
        other.playLooped();
        assertEquals(State.END, players.get(1).getState());
        ShadowMediaPlayer looped = players.get(2);
        idle(1500);
        assertEquals(State.STARTED, looped.getState());
        // Looping wraps: 1500 ms into a 1000 ms track is at 500.
        assertEquals(500, looped.getCurrentPositionRaw());
        assertEquals(0.75f, looped.getLeftVolume(), 0f);
        other.stop();
        assertEquals(State.END, looped.getState());
    }

    @Test
    public void pauseKeepsThePlaceAndSuspendRestartsThePlayingTrackAfterResume() throws Exception {
        Music theme = NativeApp.loadMusic("music/theme.ogg");
        theme.play();
        theme.setVolume(0.25f, 0.3f);
        // 300 ms in; losing focus pauses there, and the 400 ms idle leaves the position at 300.
        idle(300);
        ShadowMediaPlayer first = players.get(0);
        controller.windowFocusChanged(false);
        drain();
        idle(400);
        assertEquals(State.PAUSED, first.getState());
        assertEquals(300, first.getCurrentPositionRaw());
        controller.windowFocusChanged(true);
        drain();
        // After focus returns, playback resumes from 300, so 100 ms later it is at 400.
        idle(100);
        assertEquals(400, first.getCurrentPositionRaw());

        controller.windowFocusChanged(false);
        // Pausing while unfocused releases the player; after resume and regained focus a new,
        // second player starts the track with the last volumes.
        controller.pause();
        assertEquals(State.END, first.getState());
        controller.resume();
        controller.windowFocusChanged(true);
        drain();
        idle(0);
        assertEquals(2, players.size());
        assertEquals(State.STARTED, players.get(1).getState());
        assertEquals(0.25f, players.get(1).getLeftVolume(), 0f);
        assertEquals(0.3f, players.get(1).getRightVolume(), 0f);
    }

    @Test
    public void missingAssetsGiveSilentStubs() {
        // Missing assets return stubs that touch neither SoundPool nor MediaPlayer, as the three
        // empty lists show.
        Sound none = NativeApp.loadSound("sfx/none.ogg");
        PlayingSound playing = none.play();
        playing.setVolume(1, 1);
        playing.setPriority(1);
        playing.stop();
        none.repeat(1).stop();
        none.destroy();
        Music silence = NativeApp.loadMusic("music/none.ogg");
        silence.setVolume(1, 1);
        silence.play();
        silence.playLooped();
        silence.stop();
        silence.destroy();
        idle(0);
        assertEquals(List.of(), RecordingSoundPool.calls);
        assertEquals(List.of(), RecordingSoundPool.loaded);
        assertEquals(List.of(), players);
    }
}
