/*
 * Stand-in for Play Games' com.google.android.gms.games.achievement.Achievement: one achievement
 * of the player, standard (unlocked) or incremental (with its current steps).
 */
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String achievementId;
    private final int type;
    private final int currentSteps;

    Achievement(String achievementId, int type, int currentSteps) {
        this.achievementId = achievementId;
        this.type = type;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    @Override
    public String toString() {
        // The real Achievement has getState for the unlocked state; here every standard one counts
        // as unlocked.
        return type == TYPE_INCREMENTAL ? achievementId + ": " + currentSteps + " steps" : achievementId + ": unlocked";
    }
}
