/*
 * Playback outcomes; resolve maps an ordinal to its constant, for example 2 to error.
 */
package com.ellelin.mobile.api.video;

public enum VideoResult {
    ok, abort, error;
    public static VideoResult resolve(int code) {
        return values()[code];
    }
}
