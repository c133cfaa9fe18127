/*
 * Stand-in for the Google sign-in screen of Play services. No network: the user types the name
 * to play under and signs in or cancels. Signing in keeps the account on the device (the player
 * id is made once and kept) and answers RESULT_OK; GoogleApiClient then connects with it.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class SignInActivity extends Activity {
    public static final int ID_NAME = 1;
    public static final int ID_SIGN_IN = 2;
    public static final int ID_CANCEL = 3;

    private static final String PREFERENCES = "com.google.android.gms.stand_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in to Play Games");
        layout.addView(title);
        final EditText name = new EditText(this);
        name.setId(ID_NAME);
        name.setHint("Player name");
        layout.addView(name);
        Button signIn = new Button(this);
        signIn.setId(ID_SIGN_IN);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = preferences(SignInActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                if (!preferences.contains("player_id")) {
                    editor.putString("player_id", "g" + (1000000000L + new Random().nextInt(Integer.MAX_VALUE)));
                }
                editor.putString("player_name", name.getText().toString()).putBoolean("signed_in", true).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(signIn);
        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The signed-in player's id, or null when no one is signed in on the device. */
    public static String getSignedInId(Context context) {
        SharedPreferences preferences = preferences(context);
        return preferences.getBoolean("signed_in", false) ? preferences.getString("player_id", null) : null;
    }

    public static String getSignedInName(Context context) {
        return preferences(context).getString("player_name", "");
    }

    public static void signOut(Context context) {
        preferences(context).edit().putBoolean("signed_in", false).commit();
    }
}
