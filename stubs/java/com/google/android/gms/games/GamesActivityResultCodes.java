/*
 * Stand-in for Play Games' com.google.android.gms.games.GamesActivityResultCodes: the result a
 * games screen gives when the client has to connect again.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
