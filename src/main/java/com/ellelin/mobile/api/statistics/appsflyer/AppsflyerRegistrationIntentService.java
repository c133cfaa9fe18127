/*
 * Runs on the IntentService worker thread after AppsFlyerSDK.init starts it, fetching a Google
 * instance-ID token and passing it to AppsFlyer as the uninstall token.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import android.app.IntentService;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class AppsflyerRegistrationIntentService extends IntentService {

    public AppsflyerRegistrationIntentService() {
        super("AppsflyerRegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Get the Google SDK instance-ID details
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // If getToken throws IOException, nothing is sent and the intent simply finishes.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        } catch (IOException e) {
            // no token, nothing to send
        }
    }
}
