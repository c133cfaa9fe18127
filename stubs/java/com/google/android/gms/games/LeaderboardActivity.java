/*
 * Stand-in for Play Games' leaderboard screen: shows the leaderboard's id and the player's best
 * score on it.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeaderboardActivity extends Activity {
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.PLAYER_ID";
    public static final int ID_SCORE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String leaderboardId = getIntent().getStringExtra(EXTRA_LEADERBOARD_ID);
        // Shows only this player's best score from the in-memory Leaderboards, unlike the real
        // screen, which ranks other players too.
        Long score = Games.Leaderboards.bestScore(getIntent().getStringExtra(EXTRA_PLAYER_ID), leaderboardId);
        TextView text = new TextView(this);
        text.setId(ID_SCORE);
        text.setText(leaderboardId + "\n" + (score == null ? "No score yet" : "Your best: " + score));
        setContentView(text);
    }
}
