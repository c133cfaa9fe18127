/*
 * Wraps a single SimpleExoPlayer, builds media sources for SIMPLE, DASH and HLS URIs over an
 * OkHttp client with a 20 MiB disk cache, and turns player events into Listener callbacks. The
 * HTTP client, bandwidth meter and track selector are static and shared by every instance, and the
 * first constructor call creates the client. initialize must be called before play, pause, resume,
 * stop or release, since those methods use player directly. Rendering the first frame signals a
 * start, reaching STATE_ENDED signals an end, and renderer errors become short code strings such
 * as "error_no_decoder::" followed by the mime type.
 */
package com.ellelin.mobile.api.video;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

class PlayerController implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener {
    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes, the size limit passed to the OkHttp response cache.
     */
    private static final long CACHE_SIZE_BYTES = 1024 * 1024 * 20;
    /**
     * Error codes sent to listeners; codes that carry details append "::" and then the source
     * name, mime type or decoder name.
     */
    private static final String ERROR_UNKNOWN_SOURCE_TYPE = "error_unknown_source_type";
    private static final String ERROR_NO_DECODER = "error_no_decoder";
    private static final String ERROR_NO_SECURE_DECODER = "error_no_secure_decoder";
    private static final String ERROR_INITIALIZING_DECODER = "error_initializing_decoder";
    private static final String ERROR_QUERYING_DECODERS = "error_querying_decoders";

    private static Log log = AndroidLog.forClass(PlayerController.class);

    private final OkHttpDataSourceFactory mediaDataSourceFactory;
    private final PlayerEventHandler playerEventHandler;
    private final EventLogger eventLogger;

    /**
     * The same meter feeds adaptive track selection and the data source factory, so measured
     * transfers inform which track is chosen.
     */
    private static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));

    private static OkHttpClient client;

    private SimpleExoPlayer player;
    private final Application application;
    private List<Listener> listenerList = new ArrayList<>();

    /**
     * Window index and position in milliseconds, captured by pause and sought back to by resume.
     */
    private long positionOnPause;
    private int windowOnPause;

    private static void initializeHttpClient(Application application) {
        final File baseDir = new File(application.getCacheDir(), "ellelin-video-player-cache");
        log.debug("mediaplayer", "Init okHttpClient with cache dir: " + baseDir.getAbsolutePath());
        // After mkdir, the existence check and the file count only produce log output; the Cache
        // is built on baseDir either way.
        if (!baseDir.exists()) {
            baseDir.mkdir();
        }
        log.debug("mediaplayer", "Cache dir exists? "+baseDir.exists());
        if (baseDir.exists()) {
            log.debug("mediaplayer", "Cached files: " + baseDir.listFiles().length);
        }
        client = new OkHttpClient.Builder().cache(new Cache(baseDir, CACHE_SIZE_BYTES)).build();
    }

    /**
     * Callbacks are delivered in registration order to each listener in listenerList.
     */
    interface Listener {
        void onVideoStart();

        void onVideoError(String message);

        void onVideoEnd();
    }

    PlayerController(Application application) {
        // The first controller creates the static client and later controllers reuse it, so the
        // cache directory of the first Application stays in effect.
        if (client == null) {
            initializeHttpClient(application);
        }
        this.application = application;
        final String userAgent = Util.getUserAgent(application, getAppName(application));
        this.mediaDataSourceFactory = new OkHttpDataSourceFactory(client, userAgent, bandwidthMeter);
        this.eventLogger = new EventLogger();
        this.playerEventHandler = new PlayerEventHandler();
    }

    /**
     * Creates the player once and returns the same instance on later calls. The surface starts as
     * null and the view attaches it through setPlayer. playWhenReady true makes playback begin as
     * soon as prepare has buffered enough.
     */
    SimpleExoPlayer initialize() {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this.application, trackSelector);
            player.setVideoSurface(null);
            player.setPlayWhenReady(true);
            player.addListener(this);
            player.setVideoListener(this);
        }
        return player;
    }

    private String getAppName(Application application) {
        return application.getApplicationInfo().name;
    }

    void addListener(Listener listener) {
        listenerList.add(listener);
    }

    void removeListener(Listener listener) {
        listenerList.remove(listener);
    }

    /**
     * Chooses the media source by enum: SIMPLE uses extractor-based progressive loading, DASH adds
     * a chunk source from the same data source factory, and HLS uses the playlist source. All
     * three share the event handler and logger. The default branch is reached only by a constant
     * not listed here; it reports error_unknown_source_type::NAME and prepares nothing.
     */
    void play(Source sourceType, Uri videoUri) {
        MediaSource mediaSource = null;
        switch (sourceType) {
            case SIMPLE:
                mediaSource = new ExtractorMediaSource(videoUri, mediaDataSourceFactory,
                        new DefaultExtractorsFactory(), playerEventHandler, eventLogger);
                break;
            case DASH:
                mediaSource = new DashMediaSource(videoUri, mediaDataSourceFactory,
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        playerEventHandler, eventLogger);
                break;
            case HLS:
                mediaSource = new HlsMediaSource(videoUri, mediaDataSourceFactory,
                        playerEventHandler, eventLogger);
                break;
            default:
                onVideoError(ERROR_UNKNOWN_SOURCE_TYPE + "::" + sourceType.name());
                break;
        }

        if (mediaSource != null) {
            player.prepare(mediaSource);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only STATE_ENDED is acted on; changes to idle, buffering and ready are ignored.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                onVideoEnded();
                break;
        }
    }

    private void onVideoEnded() {
        for (Listener l : listenerList) {
            l.onVideoEnd();
        }
    }

    private void onVideoError(String s) {
        for (Listener l : listenerList) {
            l.onVideoError(s);
        }
    }

    private void onVideoStart() {
        for (Listener listener : listenerList) {
            listener.onVideoStart();
        }
    }

    /**
     * Saves where playback is so resume can seek back there, then pauses without releasing the
     * player.
     */
    public void pause() {
        windowOnPause = player.getCurrentWindowIndex();
        positionOnPause = player.getCurrentPosition();
        player.setPlayWhenReady(false);
    }

    public void resume() {
        // For example, if playback was paused at window 0 and 42000 ms, resume seeks to (0, 42000)
        // and restarts playback.
        player.seekTo(windowOnPause, positionOnPause);
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        onVideoError(describeError(e));
    }

    /**
     * Only renderer errors caused by DecoderInitializationException get a code; other errors yield
     * an empty string. A null decoderName means no decoder was selected: a query failure gives
     * error_querying_decoders, a required secure decoder gives error_no_secure_decoder::mime, and
     * any other case gives error_no_decoder::mime. A named decoder that failed to start gives
     * error_initializing_decoder::name.
     */
    private String describeError(ExoPlaybackException e) {
        String errorString = "";
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = ERROR_QUERYING_DECODERS;
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = ERROR_NO_SECURE_DECODER + "::" + decoderInitializationException.mimeType;
                    } else {
                        errorString = ERROR_NO_DECODER + "::" + decoderInitializationException.mimeType;
                    }
                } else {
                    errorString = ERROR_INITIALIZING_DECODER + "::" + decoderInitializationException.decoderName;
                }
            }
        }
        return errorString;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * The start signal comes from the first rendered frame, not from prepare or play.
     */
    @Override
    public void onRenderedFirstFrame() {
        onVideoStart();
    }

}
