/*
 * Callback that reports how a video ad ended: finished, aborted or errored.
 */
package com.ellelin.mobile;

public interface VideoAdsResultListener {

    enum VideoAdsResult {
        FINISHED,
        ABORTED,
        ERROR
    }

    void onResult(VideoAdsResult result);
}
