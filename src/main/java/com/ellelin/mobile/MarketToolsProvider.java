/*
 * Gathers store and device facts: whether a URL can be opened, whether the installer is one of
 * three store packages, whether the APK signature digest matches an expected value, whether the
 * build is debuggable, and the advertising id. Construction starts an advertising-id lookup and
 * caches the result in the app's private shared preferences, which getAdsId and
 * isAdvertisingTrackingEnabled read. getAdvertisingInfo runs a fresh lookup and passes the result
 * to native code on the rendering thread. The lookup runs on a new background thread when Google
 * Play services is available, and otherwise answers at once with a fixed marker id.
 */
package com.ellelin.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.IOException;
import java.security.MessageDigest;

class MarketToolsProvider {
    private final Log log = AndroidLog.forClass(getClass());
    /**
     * Read during construction, so the context provider must already be set before this class is
     * created.
     */
    private final Context appContext = AndroidModules.ContextProvider.getContext();
    /**
     * The preferences file is named after the package and opened in private mode. In this class it
     * holds the two advertising keys.
     */
    private final SharedPreferences preferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Tracking is reported as enabled when the limit-ad-tracking setting is off, as the inverse is
     * passed in requestAdvertisingInfo.
     */
    interface AdvertisingInfoCallback {
        void onAdvertisingInfoReceived(String id, boolean adTrackingEnabled);
    }

    private static String ADVERTISING_INFO_ID_KEY = "ADVERTISING_INFO_ID_KEY";
    private static String ADVERTISING_INFO_LA_KEY = "ADVERTISING_INFO_LA_KEY";

    /**
     * Until the background lookup stores its result, the cached reads fall back to "none" and
     * false. Without Play services the callback runs synchronously, so the marker is queued
     * through apply() before the constructor returns.
     */
    public MarketToolsProvider() {
        requestAdvertisingInfo(new AdvertisingInfoCallback() {
            @Override
            public void onAdvertisingInfoReceived(String id, boolean adTrackingEnabled) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(ADVERTISING_INFO_ID_KEY, id);
                editor.putBoolean(ADVERTISING_INFO_LA_KEY, adTrackingEnabled);
                editor.apply();
            }
        });
    }

    /**
     * True when an installed activity resolves an ACTION_VIEW intent for the parsed URI; otherwise
     * false.
     */
    public boolean canOpenURL(String url) {
        Uri uri = Uri.parse(url);
        return null != appContext.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, uri), 0);
    }

    public void openMarket(String appID) {
        appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
    }

    public boolean wasInstalledFromMarket() {
        PackageManager packageManager = appContext.getPackageManager();
        // The installer name is null when unknown, and equalsIgnoreCase(null) is false, so that
        // case counts as not from a market.
        String installationSource = packageManager.getInstallerPackageName(appContext.getPackageName());
        boolean markerValue = ("com.android.vending".equalsIgnoreCase(installationSource) ||
                "com.amazon.venezia".equalsIgnoreCase(installationSource) ||
                "com.sec.android.app.samsungapps".equalsIgnoreCase(installationSource));
        log.info("Installed from market? {}", markerValue);
        return markerValue;
    }

    /**
     * Hashes the signer certificate with "SHA", Base64-encodes it and compares the result with
     * RELEASE_SIGNATURE. The loop returns on its first pass, so only the first signature is
     * checked. Base64.DEFAULT adds a trailing newline, so the expected string must include it.
     */
    public boolean compareAppSignature(String RELEASE_SIGNATURE) {
        PackageInfo packageInfo;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                boolean result = RELEASE_SIGNATURE.equals(currentSignature);

                // Logs the computed digest so it can be copied in as the expected value.
                log.debug("Include this string as a value for SIGNATURE:" + currentSignature);
                log.debug("result is: " + result);
                return result;
            }
        } catch (Exception e) {
            // Any failure while checking the signature is reported as a mismatch.
        }
        return false;
    }

    public String getAdsId() {
        return preferences.getString(ADVERTISING_INFO_ID_KEY, "none");
    }

    public boolean isAdvertisingTrackingEnabled() {
        return preferences.getBoolean(ADVERTISING_INFO_LA_KEY, false);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application flags, which debuggable builds set.
     */
    public boolean checkDebuggable() {
        return ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * listenerPointer goes back untouched to native code along with the id and flag. Both the
     * fallback path and the background path post through RenderingThreadRunner.
     */
    public void getAdvertisingInfo(final long listenerPointer) {
        requestAdvertisingInfo(new AdvertisingInfoCallback() {
            @Override
            public void onAdvertisingInfoReceived(final String id, final boolean adTrackingEnabled) {
                new RenderingThreadRunner().run(new Runnable() {
                    public void run() {
                        advertising_info_callback(listenerPointer, id, adTrackingEnabled);
                    }
                });
            }
        });
    }

    private void requestAdvertisingInfo(final AdvertisingInfoCallback callback) {
        // On SUCCESS, the blocking getAdvertisingIdInfo call runs on its own thread. If it throws
        // a caught exception or returns null, the callback is not called and cached values stay as
        // they were.
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
        if (available == ConnectionResult.SUCCESS) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext.getApplicationContext());
                        if (adInfo != null) {
                            callback.onAdvertisingInfoReceived(adInfo.getId(), !adInfo.isLimitAdTrackingEnabled());
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    }
                }
            }).start();
        } else {
            // The marker id comes with tracking set to false. When called from the constructor,
            // this pair is what gets cached.
            callback.onAdvertisingInfoReceived("GOOGLE PLAY MARKET NOT AVAILABLE", false);
        }
    }

    /**
     * Native entry point that receives the listener pointer, the advertising id and the tracking
     * flag.
     */
    private static native void advertising_info_callback(long listenerPointer, String ads_id, boolean enabled);
}
