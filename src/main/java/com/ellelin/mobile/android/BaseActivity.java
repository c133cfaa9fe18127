/*
 * Keeps one flag per lifecycle stage, set on the way up and cleared on the way down, so a listener
 * added late replays only the stages still in effect. Each callback loops over a copy of the
 * listener list.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity the SDK wrappers hang on. It becomes the context of AndroidModules when constructed and
 * hands its lifecycle to the added listeners. The engine adds listeners after the activity was
 * created, so a late listener is brought up to the activity's current state on the UI thread.
 */
public class BaseActivity extends Activity {
    private final List<ActivityLifecycleListener> listeners = new ArrayList<>();
    /**
     * created, started and resumed mirror the activity's current state; addListener reads them to
     * replay the missed callbacks in onCreate, onStart, onResume order.
     */
    private boolean created = false;
    private boolean started = false;
    private boolean resumed = false;

    public BaseActivity() {
        new AndroidModules(this);
    }

    public void addListener(final ActivityLifecycleListener listener) {
        // Adding on the UI thread keeps the list change and the flag reads in step with the
        // lifecycle callbacks, which Android runs on that thread; e.g. added while resumed, the
        // listener gets onCreate, onStart and onResume at once.
        runOnUiThread(new Runnable() {
            public void run() {
                listeners.add(listener);
                if (created) {
                    listener.onCreate();
                }
                if (started) {
                    listener.onStart();
                }
                if (resumed) {
                    listener.onResume();
                }
            }
        });
    }

    private List<ActivityLifecycleListener> listeners() {
        // A copy lets a listener add another listener during a callback without a
        // ConcurrentModificationException. The new one is not in that loop, but it still gets the
        // stage through addListener's replay, because the flag is set before the loop.
        return new ArrayList<>(listeners);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        for (ActivityLifecycleListener listener : listeners()) {
            listener.onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        for (ActivityLifecycleListener listener : listeners()) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        for (ActivityLifecycleListener listener : listeners()) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before the listeners are told, so a listener added from inside
        // onPause is not resumed.
        resumed = false;
        for (ActivityLifecycleListener listener : listeners()) {
            listener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        for (ActivityLifecycleListener listener : listeners()) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        created = false;
        for (ActivityLifecycleListener listener : listeners()) {
            listener.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityLifecycleListener listener : listeners()) {
            // The first listener that claims the result stops the loop, so later listeners never
            // see it; listeners are asked in the order they were added.
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
