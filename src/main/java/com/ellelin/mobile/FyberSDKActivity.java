/*
 * Host activity that plays the rewarded video prepared by FyberSDKProvider, then reports how it
 * ended. onCreate takes the ad intent from the provider singleton, and onStart launches it once
 * for a result. onActivityResult maps the returned engagement status to a VideoAdsResult, hands it
 * to the provider and finishes.
 */
package com.ellelin.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FyberSDKActivity extends Activity {

    private static final String TAG = "[FYB]";
    private Intent videoAdIntent = null;
    /**
     * Request code that onActivityResult checks to recognise the ad's own result.
     */
    private static final int FYBER_ACTIVITY_REQUEST_CODE = 7788;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoAdIntent = FyberSDKProvider.INSTANCE().getFyberVideoAdIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(videoAdIntent != null) {
            startActivityForResult(videoAdIntent, FYBER_ACTIVITY_REQUEST_CODE);
            // Clearing the intent after launch stops a later onStart, such as when this activity
            // is shown again after the ad, from starting the ad a second time.
            videoAdIntent = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result stays ERROR unless the result is OK for this request code and the status ends
        // with a known suffix.
        VideoAdsResultListener.VideoAdsResult adsResult = VideoAdsResultListener.VideoAdsResult.ERROR;

        if(resultCode == Activity.RESULT_OK && requestCode == FYBER_ACTIVITY_REQUEST_CODE) {
            String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
            // Matching is by suffix. A status ending in "CLOSE_FINISHED" gives FINISHED, one
            // ending in "CLOSE_ABORTED" gives ABORTED, and anything else stays ERROR.
            if(engagementResult.endsWith("CLOSE_FINISHED")) {
                adsResult = VideoAdsResultListener.VideoAdsResult.FINISHED;
            } else if(engagementResult.endsWith("CLOSE_ABORTED")) {
                adsResult = VideoAdsResultListener.VideoAdsResult.ABORTED;
            }
        }

        // The provider gets the result before finish(), so this host activity closes only after
        // the outcome has been handed on.
        FyberSDKProvider.INSTANCE().handleVideoAdResult(adsResult);
        finish();
    }
}
