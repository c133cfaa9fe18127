/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;
import com.fyber.ads.AdFormat;
import com.fyber.utils.FyberLogger;

/** Asks the ad network for one rewarded video; answers once, on the main thread. */
public final class RewardedVideoRequester {
    /** Stand-in: an ad network with no ad to serve; only tests set it. */
    public static volatile boolean noFill;

    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Fyber.isStarted(context)) {
                    FyberLogger.i("RewardedVideoRequester", "Request before the SDK was started");
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (noFill) {
                    FyberLogger.i("RewardedVideoRequester", "No ad");
                    callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
                } else {
                    FyberLogger.i("RewardedVideoRequester", "Ad available");
                    callback.onAdAvailable(new Intent(context, AdActivity.class));
                }
            }
        });
    }
}
