/*
 * Launches full-screen video playback and routes its outcome back to native code, using the static
 * activity and application that init stores. playVideo packs the URI, the source type and a native
 * player pointer into an intent for VideoProxyActivity. That activity later calls videoResult,
 * which hands the result to the native bridge on the rendering thread.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadRunner;

public class AndroidVideoPlayer {

    private static Activity activity;
    private static Application application;
    private static final Log log = AndroidLog.forClass(AndroidVideoPlayer.class);

    public static void init(Application application, Activity act) {
        log.debug("Initialized");
        activity = act;
        AndroidVideoPlayer.application = application;
    }

    /**
     * init must run first, because activity is used here to build and start the intent;
     * Source.resolve throws unless sourceType is exactly SIMPLE, DASH or HLS.
     */
    public static void playVideo(long playerPtr, String uri, String sourceType) {
        log.debug("Will play {} video from {}", sourceType, uri);
        Intent intent = new Intent(activity, VideoProxyActivity.class);
        intent.putExtra(FullScreenPlayer.VIDEO_URI, uri);
        intent.putExtra(FullScreenPlayer.SOURCE_TYPE, Source.resolve(sourceType).name());
        intent.putExtra(FullScreenPlayer.PLAYER_PTR, playerPtr);
        activity.startActivity(intent);
    }

    static void videoResult(final long ptr, final String name, final String extra) {
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                AndroidVideoPlayerBridge.onVideoResult(ptr, name, extra);
            }
        });
    }
}
