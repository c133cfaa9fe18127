/*
 * Static entry point for billing. init builds the single AndroidBillingSdk, and every other method
 * forwards to it, so init must run before them. queryInAppDetails wraps its array in a fixed-size
 * list view for the sdk.
 */
package com.ellelin.mobile.api.billing;

import java.util.Arrays;

public final class AndroidBillingApi {

    private static AndroidBillingApi instance;

    private static AndroidBillingSdk sdk;

    private AndroidBillingApi() {
    }

    /**
     * Later calls find instance set and do nothing, so the sdk is created once.
     */
    public static void init() {
        if (instance == null) {
            instance = new AndroidBillingApi();
            sdk = new AndroidBillingSdk();
        }
    }
    
    public static void makePayment(String sigKey, String inAppId, String extra, BillingListener listener){
        sdk.makePayment(sigKey, inAppId, extra, listener);
    }

    public static void queryInAppDetails(String sigKey, String[] inApps, QueryInfoListener listener) {
        sdk.queryInAppDetails(sigKey, Arrays.asList(inApps), listener);
    }

    public static void restorePayment(String sigKey, BillingListener listener) {
        sdk.restorePayment(sigKey, listener);
    }

}
