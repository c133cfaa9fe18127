/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player with no decoders: prepare reads the whole media on a loading thread, then plays it as
 * frames of FRAME_BYTES bytes, one every FRAME_MS on the main thread while playWhenReady. It
 * reports the first frame, STATE_ENDED after the last one, and a source error when the media cannot
 * be read. Positions are in milliseconds of those frames; there is one window, 0.
 */
public class SimpleExoPlayer implements ExoPlayer {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    static final int FRAME_BYTES = 4096;
    static final long FRAME_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These listeners only ever get onPlayerStateChanged and onPlayerError from this stub, while
     * ExoPlayer also reports timeline, track, loading and position-discontinuity events, including
     * after a seek.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private VideoListener videoListener;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int generation;
    private int frames;
    private int frame;
    private boolean firstFrameRendered;

    private final Runnable renderFrame = new Runnable() {
        @Override
        public void run() {
            frame++;
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                if (videoListener != null) {
                    videoListener.onRenderedFirstFrame();
                }
            }
            if (frame >= frames) {
                setState(STATE_ENDED);
            } else {
                scheduleFrame();
            }
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * The surface is ignored here, so nothing is ever drawn; SimpleExoPlayer renders decoded video
     * onto it.
     */
    public void setVideoSurface(Surface surface) {
    }

    public void prepare(final MediaSource mediaSource) {
        final int loading = ++generation;
        handler.removeCallbacks(renderFrame);
        frame = 0;
        firstFrameRendered = false;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] media = mediaSource.load();
                    post(loading, new Runnable() {
                        @Override
                        public void run() {
                            frames = (media.length + FRAME_BYTES - 1) / FRAME_BYTES;
                            setState(frame >= frames ? STATE_ENDED : STATE_READY);
                            scheduleFrame();
                        }
                    });
                } catch (final IOException e) {
                    post(loading, new Runnable() {
                        @Override
                        public void run() {
                            setState(STATE_IDLE);
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(ExoPlaybackException.createForSource(e));
                            }
                        }
                    });
                }
            }
        }, "ExoPlayerStandIn:Loader").start();
    }

    /** Runs the loader's outcome unless the player was prepared again, stopped or released since. */
    private void post(final int loading, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loading == generation) {
                    runnable.run();
                }
            }
        });
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void scheduleFrame() {
        handler.removeCallbacks(renderFrame);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(renderFrame, FRAME_MS);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
            scheduleFrame();
        }
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getCurrentPosition() {
        return frame * FRAME_MS;
    }

    /** While buffering the position is kept for when the media is ready. */
    public void seekTo(int windowIndex, long positionMs) {
        // The position snaps down to a whole 40 ms frame, so seeking to 95 ms makes
        // getCurrentPosition return 80, not a position taken from the media.
        frame = (int) (positionMs / FRAME_MS);
        if (state == STATE_READY || state == STATE_ENDED) {
            frame = Math.min(frame, frames);
            setState(frame >= frames ? STATE_ENDED : STATE_READY);
            scheduleFrame();
        }
    }

    public void stop() {
        generation++;
        handler.removeCallbacks(renderFrame);
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        videoListener = null;
    }
}
