/*
 * Forwards each VideoOffersResult to native code as its ordinal together with the stored pointer,
 * so the enum order must match the native side.
 */
package com.ellelin.mobile;

public class NativeOffersResultListener implements VideoOffersResultListener {

    private final long ptr;

    public NativeOffersResultListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onResult(VideoOffersResult result) {
        onResult(ptr, result.ordinal());
    }

    private native void onResult(long ptr, int result);
}
