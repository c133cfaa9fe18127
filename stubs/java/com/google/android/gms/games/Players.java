/*
 * Stand-in for Play Games' Games.Players: the player signed in on the device.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.SignInActivity;

public final class Players {
    Players() {
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return Games.playerId(client);
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return new Player(Games.playerId(client), SignInActivity.getSignedInName(client.getContext()));
    }
}
