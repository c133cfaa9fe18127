/*
 * Stand-in for Play Games' com.google.android.gms.games.Player.
 */
package com.google.android.gms.games;

public final class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    /**
     * Only the display name is readable; the real Player also gives getPlayerId().
     */
    public String getDisplayName() {
        return displayName;
    }
}
