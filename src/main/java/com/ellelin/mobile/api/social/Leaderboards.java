/*
 * Opens a Play Games leaderboard screen and submits scores, in both cases only while the shared
 * GooglePlayServicesHelper reports a signed-in client.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;

import com.google.android.gms.games.Games;

public final class Leaderboards {

    /**
     * Request code for the leaderboard screen, distinct from the achievements code 5 and the
     * sign-in resolution code 4.
     */
    private static final int REQUEST_LEADERBOARD = 6;
    private final Activity mContext;
    private final GooglePlayServicesHelper mHelper;

    public Leaderboards(Activity context, GooglePlayServicesHelper helper) {
        this.mContext = context;
        this.mHelper = helper;
    }

    public void display(String id) {
        if (mHelper.isSignedIn()) {
            mContext.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), id), REQUEST_LEADERBOARD);
        }
    }

    public int getProgress(String id) {
        return 0;
    }

    public void forceLoad() {
    }

    public void submitScore(String id, int score) {
        // Scores of zero or below are not submitted.
        if (score > 0 && mHelper.isSignedIn()) {
            Games.Leaderboards.submitScore(mHelper.getApiClient(), id, score);
        }
    }
}
