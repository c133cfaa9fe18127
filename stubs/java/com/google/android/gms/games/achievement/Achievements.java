/*
 * Stand-in for Play Games' Games.Achievements: each player's achievements kept in memory. An
 * unlocked one is standard; one that was incremented is incremental with its steps. load() gives
 * them back; the achievements screen (AchievementsActivity) lists them.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Achievements {

    public interface LoadAchievementsResult {
        Status getStatus();

        AchievementBuffer getAchievements();
    }

    private final Map<String, Map<String, Achievement>> players = new HashMap<>();

    public Achievements() {
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), AchievementsActivity.class)
                .putExtra(AchievementsActivity.EXTRA_PLAYER_ID, Games.playerId(client));
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        Map<String, Achievement> achievements = of(Games.playerId(client));
        if (!achievements.containsKey(id)) {
            achievements.put(id, new Achievement(id, Achievement.TYPE_STANDARD, 0));
        }
    }

    public synchronized void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        Map<String, Achievement> achievements = of(Games.playerId(client));
        Achievement old = achievements.get(id);
        int steps = old == null ? 0 : old.getCurrentSteps();
        // Steps grow without a cap and never unlock, unlike the real service, which stops at the
        // total and unlocks there.
        achievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, steps + numSteps));
    }

    /** Everything is in memory, so forceReload changes nothing. */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        // Holds only achievements this player has touched, not every achievement of the game as
        // the real load gives.
        final AchievementBuffer buffer = new AchievementBuffer(list(Games.playerId(client)));
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }
        });
    }

    synchronized List<Achievement> list(String playerId) {
        return new ArrayList<>(of(playerId).values());
    }

    private Map<String, Achievement> of(String playerId) {
        Map<String, Achievement> achievements = players.get(playerId);
        if (achievements == null) {
            achievements = new LinkedHashMap<>();
            players.put(playerId, achievements);
        }
        return achievements;
    }
}
