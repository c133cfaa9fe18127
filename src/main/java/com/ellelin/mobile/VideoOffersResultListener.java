/*
 * Callback that reports whether a video offer is available, not available or failed.
 */
package com.ellelin.mobile;

public interface VideoOffersResultListener {

    enum VideoOffersResult {
        AVAILABLE,
        NOT_AVAILABLE,
        ERROR
    }

    void onResult(VideoOffersResult result);
}
