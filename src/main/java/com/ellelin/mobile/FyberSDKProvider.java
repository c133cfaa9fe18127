/*
 * Lazily created singleton that connects the app to the Fyber rewarded-video SDK. Initializer.init
 * starts the SDK on the UI thread. askForOffers requests an ad, stores the returned intent and
 * reports AVAILABLE, NOT_AVAILABLE or ERROR to a one-shot offers listener on the rendering thread.
 * playVideoAdWithListener then opens FyberSDKActivity, which plays the stored intent and calls
 * handleVideoAdResult; that notifies the one-shot ad listener and clears both the listener and the
 * intent, so a new offer request is needed before the next play. Failures in construction and in
 * result delivery are sent as server error reports.
 */
package com.ellelin.mobile;

import android.app.Activity;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class FyberSDKProvider {

    private static final Log log = AndroidLog.forClass(FyberSDKProvider.class);
    private static FyberSDKProvider instance = null;
    private static final String TAG = "[FYB]";
    /**
     * Built once in the constructor. If building it failed it stays null, and then every play
     * attempt reports ERROR.
     */
    private Intent fyberSDKActivityIntent;
    /**
     * Both listeners are one-shot: each is cleared right after its result is dispatched.
     */
    private VideoAdsResultListener adsResultListener;
    private VideoOffersResultListener offersResultListener;
    /**
     * Set by a successful offer request, and cleared at the start of each request and after each
     * play. A non-null value means an ad is ready.
     */
    private Intent fyberVideoAdIntent;

    /**
     * Created on the first call and returned unchanged afterwards. The context provider must
     * already hold an Activity when this first runs.
     */
    public static FyberSDKProvider INSTANCE() {
        if (instance == null) {
            instance = new FyberSDKProvider();
        }
        return instance;
    }

    private FyberSDKProvider() {
        try {
            // If the context is not an Activity, the cast throws; the exception is caught and
            // reported, and fyberSDKActivityIntent stays null.
            Activity appActivity = (Activity) AndroidModules.ContextProvider.getContext();
            fyberSDKActivityIntent = new Intent(appActivity, FyberSDKActivity.class);
        } catch (Exception e) {
            sendCrashReport(e);
        }
    }

    /**
     * Captures the full stack trace as text and sends it, with the exception message, under the
     * "fyber" label through NativeApp.serverLogError. The cast requires the context to be a
     * NativeAndroidActivity.
     */
    private void sendCrashReport(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(baos));
        NativeAndroidActivity ctx = (NativeAndroidActivity) AndroidModules.ContextProvider.getContext();
        log.debug(TAG, "Trying to send crash report. Context is {}", ctx);
        NativeApp.serverLogError(ctx, "fyber", e.getMessage(), baos.toString(), false, false);
    }

    /**
     * Stores the listener before starting the request so the SDK callbacks can find it. A later
     * call replaces a listener that has not fired yet.
     */
    public void askForOffers(VideoOffersResultListener callback) {
        assert callback != null;
        this.offersResultListener = callback;
        askForOffers();
    }

    /**
     * True only between an AVAILABLE offer result and the end of the next play, or the start of
     * the next request.
     */
    public boolean getAdsAvailable() {
        return getFyberVideoAdIntent() != null;
    }

    /**
     * If the host intent is missing or no ad is stored, the listener gets ERROR at once instead of
     * an activity starting. The method returns true in both branches, so the outcome arrives only
     * through the listener.
     */
    public boolean playVideoAdWithListener(VideoAdsResultListener listener) {
        if (fyberSDKActivityIntent != null && getAdsAvailable()) {
            adsResultListener = listener;
            Activity appActivity = (Activity) AndroidModules.ContextProvider.getContext();
            appActivity.startActivity(fyberSDKActivityIntent);
        } else {
            listener.onResult(VideoAdsResultListener.VideoAdsResult.ERROR);
        }

        return true;
    }

    void handleVideoAdResult(final VideoAdsResultListener.VideoAdsResult result) {
        // The listener is captured before the reset below, so the deferred runnable still notifies
        // the listener that was active.
        final VideoAdsResultListener localAdsResultListener = adsResultListener;
        try {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    if (localAdsResultListener != null) {
                        localAdsResultListener.onResult(result);
                    }
                }
            });
        } catch (Exception e) {
            sendCrashReport(e);
        }
        // These are reset even if dispatch threw, so a used ad is not offered again and the old
        // listener is not called twice.
        adsResultListener = null;
        fyberVideoAdIntent = null;
    }

    private void askForOffers() {
        Activity appActivity = (Activity) AndroidModules.ContextProvider.getContext();
        if (appActivity != null) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing any earlier ad makes getAdsAvailable false while this request is
                    // pending.
                    fyberVideoAdIntent = null;
                    // Each SDK callback maps to one VideoOffersResult, and only onAdAvailable
                    // stores the intent that playback needs.
                    RewardedVideoRequester.create(new RequestCallback() {
                        @Override
                        public void onAdAvailable(Intent intent) {
                            fyberVideoAdIntent = intent;
                            handleOffersResult(VideoOffersResultListener.VideoOffersResult.AVAILABLE);
                        }

                        @Override
                        public void onAdNotAvailable(AdFormat adFormat) {
                            handleOffersResult(VideoOffersResultListener.VideoOffersResult.NOT_AVAILABLE);
                        }

                        @Override
                        public void onRequestError(RequestError requestError) {
                            handleOffersResult(VideoOffersResultListener.VideoOffersResult.ERROR);
                        }
                    }).request(appActivity);
                }
            });
        }
    }

    /**
     * Same snapshot-then-clear order as handleVideoAdResult: the listener is read before being set
     * to null, so the runnable run on the rendering thread still reaches it.
     */
    private void handleOffersResult(final VideoOffersResultListener.VideoOffersResult result) {
        final VideoOffersResultListener offersResultListener = this.offersResultListener;
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                if (offersResultListener != null) {
                    offersResultListener.onResult(result);
                }
            }
        });
        this.offersResultListener = null;
    }

    public Intent getFyberVideoAdIntent() {
        return fyberVideoAdIntent;
    }

    /**
     * Opens the SDK's integration test suite on the UI thread. The context must be a BaseActivity.
     */
    public void showIntegrityUi() {
        AndroidLog.forClass(getClass()).debug("Try show integrity ui");

        final BaseActivity context = (BaseActivity) AndroidModules.ContextProvider.getContext();

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrationAnalyzer.showTestSuite(context);
            }
        });
    }

    /**
     * SDK setup helpers that work without the singleton instance.
     */
    public static class Initializer {
        public static void init(final String appId, final String userId, final String securityToken) {
            final BaseActivity context = (BaseActivity) AndroidModules.ContextProvider.getContext();

            if(context != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Records GDPR consent as not given before the SDK is started with the app
                        // id and security token.
                        User.setGdprConsent(false, context);
                        Fyber.Settings settings = Fyber.with(appId, context).withSecurityToken(securityToken).start();

                        // Turns off the SDK's own user notifications for completion and for
                        // reward.
                        settings.notifyUserOnCompletion(false);
                        settings.notifyUserOnReward(false);
                    }
                });
            }
        }

        public static void setLoggingLevel(int loggingLevel) {
            // Any positive level enables SDK logging; zero or a negative level disables it.
            FyberLogger.enableLogging(loggingLevel > 0);
        }
    }
}
