/*
 * Stand-in for the AppsFlyer analytics library (com.appsflyer.AppsFlyerLib): it keeps what it is
 * told in memory and sends nothing. The AppsFlyer id is made once on the device and kept in the
 * app's private preferences.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String PREFERENCES = "com.appsflyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One tracked event as it was handed over. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? null : Collections.unmodifiableMap(new HashMap<>(values));
        }
    }

    private final List<Event> events = new ArrayList<>();
    private boolean collectIMEI = true;
    private boolean collectAndroidID = true;
    private String gcmProjectNumber;
    private String devKey;
    private String customerUserId;
    private String uninstallToken;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public synchronized void setGCMProjectNumber(String projectNumber) {
        gcmProjectNumber = projectNumber;
    }

    /**
     * Only the key is stored; the Application is ignored and no tracking session starts, unlike
     * the real library.
     */
    public synchronized void startTracking(Application application, String key) {
        devKey = key;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }

    /**
     * The token is only kept in memory; the real library passes it on to its servers.
     */
    public synchronized void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            long random = new SecureRandom().nextLong() & Long.MAX_VALUE;
            uid = System.currentTimeMillis() + "-" + random;
            preferences.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    // What the service was told, for runs and tests to read (the real library sends it instead).

    public synchronized List<Event> trackedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized boolean collectsIMEI() {
        return collectIMEI;
    }

    public synchronized boolean collectsAndroidID() {
        return collectAndroidID;
    }

    public synchronized String devKey() {
        return devKey;
    }

    public synchronized String customerUserId() {
        return customerUserId;
    }

    public synchronized String uninstallToken() {
        return uninstallToken;
    }
}
