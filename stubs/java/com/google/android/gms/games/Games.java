/*
 * Stand-in for Play Games' com.google.android.gms.games.Games: the entry to the stand-in game
 * service on the device (achievements, leaderboards and players kept in memory per player).
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.SignInActivity;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final com.google.android.gms.games.achievement.Achievements Achievements =
            new com.google.android.gms.games.achievement.Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();

    private Games() {
    }

    /** Signs the account out of the device; the client must disconnect itself. */
    public static void signOut(GoogleApiClient client) {
        SignInActivity.signOut(client.getContext());
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
        client.setViewForPopups(view);
    }

    /** The signed-in player's id; the service answers only a connected client. */
    public static String playerId(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return SignInActivity.getSignedInId(client.getContext());
    }
}
