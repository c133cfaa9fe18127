/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    private ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /**
     * Gives null for any non-renderer error in this stub; ExoPlayer's own method throws
     * IllegalStateException instead.
     */
    public Exception getRendererException() {
        return type == TYPE_RENDERER ? (Exception) getCause() : null;
    }
}
