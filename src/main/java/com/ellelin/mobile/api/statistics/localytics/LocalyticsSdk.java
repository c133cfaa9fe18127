/*
 * Bridges string-pair events, custom dimensions, the customer id and session callbacks to the
 * Localytics library. localyticsInit captures the current BaseActivity, then on its UI thread
 * registers Localytics' lifecycle callbacks with the track id and installs an analytics listener.
 * Every later call is posted to that activity's UI thread. Session events are passed through
 * RenderingThreadRunner to whatever SessionListener is set when they run.
 */
package com.ellelin.mobile.api.statistics.localytics;

import android.app.Activity;
import android.app.Application;

import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashMap;
import java.util.Map;

public final class LocalyticsSdk {
    private SessionListener sessionListener;
    private Activity activity;

    public void localyticsInit(final String trackId) {


        // activity is assigned only here, so the emit, dimension and customer-id methods need
        // localyticsInit to have run first.
        this.activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Application app = activity.getApplication();
                app.registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(app, trackId));
                Localytics.setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void localyticsSessionWillOpen(final boolean isFirstOpen, boolean isUpgrade, boolean isResume) {
                        // The listener is read inside the posted runnable, so one set or cleared
                        // after init still takes effect and null drops the event; only isFirstOpen
                        // is passed on, not isUpgrade or isResume.
                        new RenderingThreadRunner().run(new Runnable() {
                            @Override
                            public void run() {
                                if (sessionListener != null) {
                                    sessionListener.onSessionWillOpen(isFirstOpen);
                                }
                            }
                        });
                    }
                    @Override
                    public void localyticsSessionDidOpen(boolean isFirstOpen, boolean isUpgrade, boolean isResume) {
                        new RenderingThreadRunner().run(new Runnable() {
                            @Override
                            public void run() {
                                if (sessionListener != null) {
                                    sessionListener.onSessionDidOpen();
                                }
                            }
                        });
                    }
                    @Override
                    public void localyticsSessionWillClose() {
                        new RenderingThreadRunner().run(new Runnable() {
                            @Override
                            public void run() {
                                if (sessionListener != null) {
                                    sessionListener.onSessionWillClose();
                                }
                            }
                        });
                    }
                    // Tagged-event notifications are received but lead to no callback.
                    @Override
                    public void localyticsDidTagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {

                    }
                });
            }
        });
    }

    /**
     * Localytics Emit
     * @param event event name
     * @param params alternating keys and values
     * @param value customer value, 0 or less for none
     */
    public void localyticsEmit(final String event, final String[] params, final double value)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> attribs = null;
                if (params != null)
                {
                    attribs = new HashMap<String, String>();
                    // params must hold key/value pairs: {"level","3","mode","hard"} becomes
                    // {level=3, mode=hard}; a repeated key keeps its last value, and an odd length
                    // runs past the end at i + 1.
                    for (int i=0; i < params.length; i+=2)
                    {
                        attribs.put(params[i],params[i + 1]);
                    }
                }
                // "Tag Screen" is not tagged as an event; the screen name comes from its "value"
                // attribute.
                if ("Tag Screen".equals(event)) {
                    Localytics.tagScreen(attribs.get("value"));
                } else {
                    // A value of zero or less uses the overload without a customer value;
                    // otherwise it is truncated to long, so 2.9 is sent as 2.
                    if (value <= 0) {
                        Localytics.tagEvent(event, attribs);
                    } else {
                        Localytics.tagEvent(event, attribs, (long)value);
                    }
                }
            }
        });
    }

    public void localyticsSetCustomDimension(final int id, final String value)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Localytics.setCustomDimension(id, value);
            }
        });
    }

    /**
     * localyticsSetCustomerId (set User Identifier)
     * @param id
     */
    public void localyticsSetCustomerId(final String id)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Localytics.setCustomerId(id);
            }
        });

    }

    public void localyticsSetSessionListener(SessionListener listener)
    {
        // Stored without posting to any thread and read later inside the session callbacks.
        sessionListener = listener;
    }
}
