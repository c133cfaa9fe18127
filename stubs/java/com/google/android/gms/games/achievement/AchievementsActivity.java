/*
 * Stand-in for Play Games' achievements screen: lists the player's achievements.
 */
package com.google.android.gms.games.achievement;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import java.util.List;

public class AchievementsActivity extends Activity {
    public static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.PLAYER_ID";
    public static final int ID_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists only touched achievements; the real screen also shows the game's locked ones.
        List<Achievement> achievements = Games.Achievements.list(getIntent().getStringExtra(EXTRA_PLAYER_ID));
        TextView text = new TextView(this);
        text.setId(ID_LIST);
        text.setText(achievements.isEmpty() ? "No achievements yet" : TextUtils.join("\n", achievements));
        setContentView(text);
    }
}
