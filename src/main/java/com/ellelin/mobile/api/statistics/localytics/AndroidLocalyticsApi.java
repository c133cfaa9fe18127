/*
 * Static facade over one LocalyticsSdk: init() creates it and every other method forwards straight
 * to it, so init() must run before any of them.
 */
package com.ellelin.mobile.api.statistics.localytics;

public final class AndroidLocalyticsApi {

    private static AndroidLocalyticsApi instance;
    private static LocalyticsSdk sdk;
    private AndroidLocalyticsApi() {}

    public static void init() {
        if (instance == null) {
            instance = new AndroidLocalyticsApi();
            // Later init() calls keep the first sdk, so a listener or state already set on it is
            // not lost.
            sdk = new LocalyticsSdk();
        }
    }

    public static void localyticsEmit(String event, String[] params, double value) {
        sdk.localyticsEmit(event, params, value);
    }
    public static void localyticsInit(String trackId) {
        sdk.localyticsInit(trackId);
    }

    public static void localyticsSetCustomDimension(int dimension, String value) {
        sdk.localyticsSetCustomDimension(dimension, value);
    }

    public static void localyticsSetCustomerId(String id) {
        sdk.localyticsSetCustomerId(id);
    }

    public static void localyticsSetSessionListener(SessionListener listener) {
        sdk.localyticsSetSessionListener(listener);
    }
}
