/*
 * Full-screen ExoPlayer activity that plays one URI and reports how playback ended to the activity
 * that started it. onCreate reads the URI and source type from the intent, builds a
 * PlayerController and registers itself as its listener. onStart binds the player to the view and
 * starts playback, while onPause and onResume save and restore the position. Listener callbacks
 * update result and extra, and doFinish returns them together with the native player pointer as
 * RESULT_OK data. Because result starts as abort, closing before an end or an error reports abort.
 */
package com.ellelin.mobile.api.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vizorinteractive.zombiesettlersv2.R;

public class FullScreenPlayer extends AppCompatActivity implements PlayerController.Listener {

    /**
     * Prefixes keys with the package name, e.g. "com.ellelin.mobile.api.video.videoUri".
     */
    private static String extraKey(String key) {
        return FullScreenPlayer.class.getPackage().getName() + "." + key;
    }

    public static final String VIDEO_URI = extraKey("videoUri");
    public static final String SOURCE_TYPE = extraKey("sourceType");
    public static final String VIDEO_RESULT = extraKey("videoResult");
    public static final String VIDEO_RESULT_EXTRA = extraKey("videoResultExtra");
    public static final String PLAYER_PTR = extraKey("playerPointer");

    private PlayerController controller;

    private View mContentView;
    /**
     * Milliseconds between hiding the action bar and hiding the system bars.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();
    /**
     * Applies immersive sticky full-screen flags to the player view, hiding the status and
     * navigation bars; hide posts it after UI_ANIMATION_DELAY.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private SimpleExoPlayerView playerView;
    private Uri videoUri;
    private Source sourceType = Source.SIMPLE;

    /**
     * Starts as abort and is overwritten with ok by onVideoEnd or with error by onVideoError;
     * doFinish sends whichever value is current when the close button is pressed.
     */
    private VideoResult result = VideoResult.abort;
    private String extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoUri = Uri.parse(intent.getStringExtra(VIDEO_URI));
        sourceType = Source.resolve(intent.getStringExtra(SOURCE_TYPE));

        // The guard keeps one controller per activity instance, so this activity registers as a
        // listener only once.
        if (controller == null) {
            controller = new PlayerController(getApplication());
            controller.addListener(this);
        }

        setContentView(R.layout.activity_fullscreen_player);
        mContentView = findViewById(R.id.video_player);
        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFinish();
            }
        });

        // The layout's video_player view must be a SimpleExoPlayerView, or this cast throws
        // ClassCastException.
        playerView = (SimpleExoPlayerView) mContentView;
        playerView.requestFocus();

        hide();
    }

    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so playback is prepared again from a fresh media source each time
        // the activity becomes visible.
        initializePlayer();
    }

    private void initializePlayer() {
        playerView.setPlayer(controller.initialize());
        if (videoUri != null) {
            controller.play(sourceType, videoUri);
        }
    }

    private void releasePlayer() {
        if (controller != null) {
            controller.removeListener(this);
            controller.stop();
            controller.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the hidden UI, and resume seeks back to the window and position saved in
        // onPause.
        hide();
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked; on a denial an error result is recorded, but
        // finish runs without setResult, so the caller receives RESULT_CANCELED.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            onVideoError("No permissions");
            finish();
        }
    }

    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private void doFinish() {
        Intent data = new Intent();
        data.putExtra(VIDEO_RESULT, result.name());
        data.putExtra(VIDEO_RESULT_EXTRA, extra);
        // Echoes back the native pointer from the launching intent, with 0 if it is absent, so the
        // proxy can pass it back to native code.
        data.putExtra(PLAYER_PTR, getIntent().getLongExtra(PLAYER_PTR, 0));
        // The result is set before finish so that it reaches the proxy's onActivityResult.
        setResult(RESULT_OK, data);
        releasePlayer();
        finish();
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoError(String error) {
        result = VideoResult.error;
        extra = error;
    }

    @Override
    public void onVideoEnd() {
        result = VideoResult.ok;
    }

}
