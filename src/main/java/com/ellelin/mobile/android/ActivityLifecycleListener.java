package com.ellelin.mobile.android;

import android.content.Intent;

/**
 * Gets the lifecycle of the BaseActivity it is added to. onActivityResult returns true when the
 * result was this listener's own and is consumed.
 */
public interface ActivityLifecycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
