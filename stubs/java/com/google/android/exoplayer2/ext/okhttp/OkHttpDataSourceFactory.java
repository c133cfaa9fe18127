/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Data sources that read http(s) URIs through the OkHttp client and file URIs from the file. */
public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * The bandwidth meter is ignored here, whereas ExoPlayer's factory passes it the transfer
     * events.
     */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, DefaultBandwidthMeter listener) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private InputStream stream;
            private Response response;

            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    response = client.newCall(new Request.Builder().url(uri.toString())
                            .header("User-Agent", userAgent).build()).execute();
                    if (!response.isSuccessful()) {
                        // A bad status gives a plain IOException here; ExoPlayer's OkHttp source
                        // throws its InvalidResponseCodeException.
                        throw new IOException("HTTP " + response.code() + " for " + uri);
                    }
                    stream = response.body().byteStream();
                } else if ("file".equals(scheme)) {
                    // File URIs are read here too, while ExoPlayer's OkHttp source handles only
                    // HTTP requests.
                    stream = new FileInputStream(uri.getPath());
                } else {
                    throw new IOException("Cannot read " + uri);
                }
                return stream;
            }

            @Override
            public void close() {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ignored) {
                }
                if (response != null) {
                    response.close();
                }
            }
        };
    }
}
