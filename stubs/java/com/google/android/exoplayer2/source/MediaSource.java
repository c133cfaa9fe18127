/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Media at a URI, read whole through a data source; load errors also go to the listener. */
public abstract class MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;

    MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    /** Called by the player on its loading thread. */
    public byte[] load() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            InputStream in = dataSource.open(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (final IOException e) {
            if (eventHandler != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError(e);
                    }
                });
            }
            throw e;
        } finally {
            dataSource.close();
        }
    }

    /** On the event handler's thread. */
    abstract void onLoadError(IOException error);
}
