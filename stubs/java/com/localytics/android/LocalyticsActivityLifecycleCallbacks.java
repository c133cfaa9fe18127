/*
 * Stand-in for the Localytics analytics library (com.localytics.android.
 * LocalyticsActivityLifecycleCallbacks): opens a session when an activity resumes and closes it
 * when it pauses.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    private boolean sessionOpen;

    public LocalyticsActivityLifecycleCallbacks(Context context, String appKey) {
        this.context = context.getApplicationContext();
        Localytics.setAppKey(appKey);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!sessionOpen) {
            sessionOpen = true;
            Localytics.openSession(context);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (sessionOpen) {
            sessionOpen = false;
            // Each pause closes the session here, and the next resume opens a new one; Localytics
            // instead resumes a session that is reopened within its session timeout.
            Localytics.closeSession();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
