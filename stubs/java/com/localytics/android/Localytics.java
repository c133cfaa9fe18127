/*
 * Stand-in for the Localytics analytics library (com.localytics.android.Localytics): it keeps
 * what it is told in memory, sends nothing, and tells the analytics listener about sessions (opened
 * and closed by LocalyticsActivityLifecycleCallbacks) and tagged events.
 */
package com.localytics.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {
    private static final String PREFERENCES = "com.localytics.android";

    /** One tagged event as it was handed over. */
    public static final class Event {
        public final String name;
        public final Map<String, String> attributes;
        public final long customerValueIncrease;

        Event(String name, Map<String, String> attributes, long customerValueIncrease) {
            this.name = name;
            this.attributes = attributes == null ? null : Collections.unmodifiableMap(new HashMap<>(attributes));
            this.customerValueIncrease = customerValueIncrease;
        }
    }

    private static AnalyticsListener listener;
    private static String appKey;
    private static String customerId;
    private static final List<Event> events = new ArrayList<>();
    private static final List<String> screens = new ArrayList<>();
    private static final Map<Integer, String> customDimensions = new HashMap<>();

    private Localytics() {
    }

    public static synchronized void setAnalyticsListener(AnalyticsListener analyticsListener) {
        listener = analyticsListener;
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagEvent(eventName, attributes, 0);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
        AnalyticsListener current;
        synchronized (Localytics.class) {
            events.add(new Event(eventName, attributes, customerValueIncrease));
            current = listener;
        }
        if (current != null) {
            current.localyticsDidTagEvent(eventName, attributes, customerValueIncrease);
        }
    }

    public static synchronized void tagScreen(String screen) {
        screens.add(screen);
    }

    public static synchronized void setCustomDimension(int dimension, String value) {
        customDimensions.put(dimension, value);
    }

    public static synchronized void setCustomerId(String id) {
        customerId = id;
    }

    static synchronized void setAppKey(String key) {
        appKey = key;
    }

    /** The first session ever opened on this install is the first one. */
    static void openSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        boolean first = !preferences.getBoolean("opened", false);
        preferences.edit().putBoolean("opened", true).commit();
        AnalyticsListener current = currentListener();
        if (current != null) {
            // isUpgrade and isResume are always false in this stub, whereas Localytics sets them
            // when the app version has changed or when a session is resumed, so only the
            // first-session flag carries information here.
            current.localyticsSessionWillOpen(first, false, false);
            current.localyticsSessionDidOpen(first, false, false);
        }
    }

    static void closeSession() {
        AnalyticsListener current = currentListener();
        if (current != null) {
            current.localyticsSessionWillClose();
        }
    }

    private static synchronized AnalyticsListener currentListener() {
        return listener;
    }

    // What the service was told, for runs and tests to read (the real library sends it instead).

    public static synchronized String appKey() {
        return appKey;
    }

    public static synchronized List<Event> taggedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized List<String> taggedScreens() {
        return new ArrayList<>(screens);
    }

    public static synchronized String customDimension(int dimension) {
        return customDimensions.get(dimension);
    }

    public static synchronized String customerId() {
        return customerId;
    }
}
