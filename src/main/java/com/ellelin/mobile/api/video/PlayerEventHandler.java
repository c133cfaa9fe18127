package com.ellelin.mobile.api.video;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler media sources post their load events on, so EventLogger hears them on the main
 * thread.
 */
class PlayerEventHandler extends Handler {

    PlayerEventHandler() {
        super(Looper.getMainLooper());
    }
}
