/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** The DASH and HLS sources: the stand-in reads the URI as one piece of media. */
public abstract class AdaptiveMediaSource extends MediaSource {
    private final AdaptiveMediaSourceEventListener eventListener;

    protected AdaptiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                                  AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    void onLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }
}
