package com.ellelin.mobile.android;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;

/**
 * The launcher activity. It sets up the platform layer for the engine and shows the engine's
 * view: resuming and suspending it with the activity, pausing it while the window has no focus,
 * sending it the back key and stopping it when the activity finishes.
 */
public class NativeAndroidActivity extends BaseActivity {
    private AndroidGlView glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidPreferences preferences = new AndroidPreferences(this);
        AndroidSoundPlayer soundPlayer = new AndroidSoundPlayer(getAssets());
        AndroidMusicPlayer musicPlayer = new AndroidMusicPlayer(getAssets());
        NativeApp.init(this, preferences, soundPlayer, musicPlayer);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        glView = new AndroidGlView(this, soundPlayer, musicPlayer, displayMetrics);
        setContentView(glView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.resume();
    }

    @Override
    protected void onPause() {
        glView.suspend();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            glView.unpause();
        } else {
            glView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        glView.onBackButtonPressed();
    }

    @Override
    public void finish() {
        if (glView != null) {
            glView.stop();
        }
        super.finish();
    }
}
