package com.ellelin.mobile.api.video;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.IOException;

/**
 * Logs the load events of every kind of media source. Playback errors reach the listeners through
 * PlayerController.onPlayerError, not through here.
 */
class EventLogger implements ExtractorMediaSource.EventListener, AdaptiveMediaSourceEventListener {

    private static final Log log = AndroidLog.forClass(EventLogger.class);

    @Override
    public void onLoadError(IOException error) {
        log.error("mediaplayer", "Load error: {}", error.getMessage());
    }
}
