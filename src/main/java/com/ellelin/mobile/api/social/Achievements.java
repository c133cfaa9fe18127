/*
 * Shows, unlocks and increments Play Games achievements through a shared GooglePlayServicesHelper,
 * and caches their progress. Calls that change or show achievements do nothing unless the helper
 * reports a signed-in client. getProgress reads a local map that only forceLoad fills, through the
 * asynchronous onResult callback, so it returns 0 until a load has completed.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.util.HashMap;
import java.util.Map;

public final class Achievements implements ResultCallback<com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult> {

    /**
     * Request code passed to startActivityForResult for the achievements screen.
     */
    public static final int REQUEST_ACHIEVEMENTS = 5;

    private final Activity context;
    private final GooglePlayServicesHelper mHelper;
    /**
     * Maps each incremental achievement id to its current steps as of the last successful load;
     * unlock and increment do not update it.
     */
    private final Map<String, Integer> progress = new HashMap<String, Integer>();

    public Achievements(Activity context, GooglePlayServicesHelper helper) {
        this.context = context;
        this.mHelper = helper;
    }

    public void display() {
        if (mHelper.isSignedIn()) {
            context.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
        }
    }


    public void unlock(String id) {
        if (mHelper.isSignedIn()) {
            Games.Achievements.unlock(mHelper.getApiClient(), id);
        }
    }

    public void increment(String id, int amount, int stepsCount) {
        // Amounts of zero or below are dropped before they reach the API.
        if (amount > 0 && mHelper.isSignedIn()) {
            Games.Achievements.incrementImmediate(mHelper.getApiClient(), id, amount);
        }
    }

    public int getProgress(final String id, final int stepsCount) {
        Integer val = progress.get(id);
        return val == null ? 0 : val;
    }

    public void forceLoad() {
        // Passing false lets Play Games answer from its cached data instead of forcing a server
        // reload; the result arrives later in onResult.
        PendingResult<com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult> achievementsResult = Games.Achievements.load(mHelper.getApiClient(), false);
        achievementsResult.setResultCallback(this);
    }

    @Override
    public void onResult(com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult loadAchievementsResult) {
        // Null or failed results leave the map unchanged, and entries missing from a later load
        // stay in it.
        if (loadAchievementsResult != null
                && loadAchievementsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
            if (loadAchievementsResult.getAchievements() != null) {
                AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();
                for (Achievement achievement : achievementBuffer) {
                    if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                        progress.put(achievement.getAchievementId(), achievement.getCurrentSteps());
                    }
                }
                // The buffer holds data that must be released once iteration ends.
                achievementBuffer.close();
            }
        }
    }
}
