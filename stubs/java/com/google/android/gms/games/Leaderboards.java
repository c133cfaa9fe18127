/*
 * Stand-in for Play Games' Games.Leaderboards: each player's best score per leaderboard, kept in
 * memory, shown by the stand-in leaderboard screen (LeaderboardActivity).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    private final Map<String, Map<String, Long>> best = new HashMap<>();

    Leaderboards() {
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(client.getContext(), LeaderboardActivity.class)
                .putExtra(LeaderboardActivity.EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(LeaderboardActivity.EXTRA_PLAYER_ID, Games.playerId(client));
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Map<String, Long> scores = best.get(Games.playerId(client));
        if (scores == null) {
            scores = new HashMap<>();
            best.put(Games.playerId(client), scores);
        }
        Long old = scores.get(leaderboardId);
        // Always keeps the higher score, whereas a real leaderboard can be set so that a lower
        // score is better.
        if (old == null || score > old) {
            scores.put(leaderboardId, score);
        }
    }

    synchronized Long bestScore(String playerId, String leaderboardId) {
        Map<String, Long> scores = best.get(playerId);
        return scores == null ? null : scores.get(leaderboardId);
    }
}
