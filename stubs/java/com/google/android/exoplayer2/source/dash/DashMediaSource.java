/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSource;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/** Reads the media through the chunk source's data sources. */
public final class DashMediaSource extends AdaptiveMediaSource {
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, chunkSourceFactory.dataSourceFactory, eventHandler, eventListener);
    }
}
