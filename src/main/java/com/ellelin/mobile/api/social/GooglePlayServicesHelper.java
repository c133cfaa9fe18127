/*
 * Wraps a Play Games GoogleApiClient and handles sign-in for the activity it is constructed in.
 * The constructor registers a lifecycle listener: onCreate builds the preferences and the client,
 * onStart connects on its own when the stored startup flag allows it, and onActivityResult
 * finishes a sign-in resolution. Connection callbacks end in onSignInSucceed or onSignInFailed.
 * These notify and clear the pending SignInListeners through a RenderingThreadRunner and store
 * whether the next start should connect automatically. The client and preferences exist only after
 * the activity's onCreate has reached the listener, and the other methods rely on that.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayServicesHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity started with request code 4 is open; while it is set,
     * onConnectionFailed ignores further failures.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first failure of an automatic connect open a resolution; it is cleared on that
     * first attempt, so later automatic failures only report failure.
     */
    private boolean mAutoStartSignInflow = true;
    /**
     * Set by beginUserInitiatedSignIn so that its connection failure may open a resolution even
     * after the automatic flow is used up.
     */
    private boolean mSignInStarted = false;
    /**
     * Listeners waiting for the outcome of the current sign-in; each is notified at most once and
     * then removed.
     */
    private final List<SignInListener> listeners = new ArrayList<SignInListener>();
    private final BaseActivity mContext;
    SharedPreferences mPreferences;

    private static String GOOGLE_PLAY_SERVICES_HELPER = "GOOGLE_PLAY_SERVICES_HELPER";
    /**
     * Preference key for whether onStart should connect; it reads as true when unset.
     */
    private static String STARTUP_SIGN_IN_REQUIRED_KEY = "STARTUP_SIGN_IN_REQUIRED_KEY";

    public GooglePlayServicesHelper() {
        this.mContext = (BaseActivity) AndroidModules.ContextProvider.getContext();
        mContext.addListener(new ActivityLifecycleListener() {
            @Override
            public void onCreate() {
                mPreferences = mContext.getSharedPreferences(GOOGLE_PLAY_SERVICES_HELPER, Context.MODE_PRIVATE);
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .addConnectionCallbacks(GooglePlayServicesHelper.this)
                        .addOnConnectionFailedListener(GooglePlayServicesHelper.this)
                        .setViewForPopups(mContext.findViewById(android.R.id.content))
                        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        .build();
            }

            @Override
            public void onStart() {
                if (isStartupLoginAllowed()) {
                    mGoogleApiClient.connect();
                }
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                boolean intercepted = false;
                Log.d("GPSHelper", "requestCode = " + requestCode + ", resultCode = " + resultCode);
                // Any returned result ends an outstanding resolution, so onConnectionFailed
                // handles failures again.
                mResolvingConnectionFailure = false;
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                        // sign-in resolution request started in onConnectionFailed
                        case 4:
                            // Skipping connect while already connecting or connected avoids
                            // starting a second attempt.
                            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                                mGoogleApiClient.connect();
                            }
                            break;
                    }
                } else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    // Applies to any request code, such as the achievements or leaderboards
                    // screens, whenever Play Games asks for a reconnect.
                    mGoogleApiClient.disconnect();
                } else if (requestCode == 4) {
                    // Any other result of the sign-in resolution counts as a failed sign-in and
                    // disables auto-connect on start.
                    onSignInFailed();
                }
                // Returns false in every case, so the result is reported as not consumed.
                return intercepted;
            }
        });
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * The listener is added before connect so that the outcome of this attempt reaches it.
     */
    public void beginUserInitiatedSignIn(SignInListener listener) {
        mSignInStarted = true;
        addSignInListener(listener);
        mGoogleApiClient.connect();
    }

    /**
     * Pending listeners are dropped without a callback, and the startup flag is cleared, so later
     * starts stay signed out until a sign-in succeeds.
     */
    public void signOut() {
        if (isSignedIn()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        listeners.clear();
        setStartupLoginAllowed(false);
    }

    protected void addSignInListener(SignInListener listener) {
        // Duplicates are judged by equals, so two NativeSignInListener objects with the same
        // pointer count as one.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Points Games popups at the activity's content view each time the client connects.
        Games.setViewForPopups(getApiClient(), mContext.getWindow().getDecorView().findViewById(android.R.id.content));
        onSignInSucceed();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected right away.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!mResolvingConnectionFailure) {
            // Trace: on first launch an automatic connect fails with a resolution, so
            // mAutoStartSignInflow is cleared and the resolution opens. If the user cancels,
            // onActivityResult sees request code 4 with a non-OK result and reports failure, which
            // turns off the startup connect.
            if (mSignInStarted || mAutoStartSignInflow) {
                mAutoStartSignInflow = false;
                mSignInStarted = false;
                if (connectionResult.hasResolution()) {
                    mResolvingConnectionFailure = true;
                    try {
                        // If the intent cannot be sent, the code reconnects with every flag
                        // cleared, so a second failure reports onFail.
                        connectionResult.startResolutionForResult(mContext, 4);
                    } catch (IntentSender.SendIntentException e) {
                        mResolvingConnectionFailure = false;
                        mGoogleApiClient.connect();
                    }
                } else {
                    onSignInFailed();
                }
            } else {
                onSignInFailed();
            }
        }
    }

    private void onSignInSucceed() {
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                // The copy is taken and the list cleared inside the runnable. Listeners added
                // before it runs are therefore notified too, and a listener that starts another
                // sign-in from its callback is kept for the next outcome.
                List<SignInListener> signInListeners = new ArrayList<SignInListener>(listeners);
                listeners.clear();
                for (SignInListener listener : signInListeners) {
                    listener.onSuccess();
                }
            }
        });
        // Written immediately, without waiting for the listeners to run.
        setStartupLoginAllowed(true);
    }

    private void onSignInFailed() {
        mResolvingConnectionFailure = false;
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                List<SignInListener> signInListeners = new ArrayList<SignInListener>(listeners);
                listeners.clear();
                for (SignInListener listener : signInListeners) {
                    listener.onFail();
                }
            }
        });
        setStartupLoginAllowed(false);
    }

    private boolean isStartupLoginAllowed() {
        return mPreferences.getBoolean(STARTUP_SIGN_IN_REQUIRED_KEY, true);
    }

    private void setStartupLoginAllowed(boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(STARTUP_SIGN_IN_REQUIRED_KEY, value);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }
}
