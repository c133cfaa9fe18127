/*
 * Forwards each VideoAdsResult to native code as its ordinal together with the stored pointer, so
 * the enum order must match the native side.
 */
package com.ellelin.mobile;

public class NativeAdsResultListener implements VideoAdsResultListener {

    private final long ptr;

    public NativeAdsResultListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onResult(VideoAdsResult result) {
        onResult(ptr, result.ordinal());
    }

    private native void onResult(long ptr, int result);
}
