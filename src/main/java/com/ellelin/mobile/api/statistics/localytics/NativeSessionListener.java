/*
 * Passes each session callback to a static native method along with the long handle given at
 * construction.
 */
package com.ellelin.mobile.api.statistics.localytics;

public final class NativeSessionListener implements SessionListener {
    private final long ptr;

    public NativeSessionListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onSessionDidOpen() {
        NativeonSessionDidOpen(ptr);
    }

    @Override
    public void onSessionWillClose() {
        NativeonSessionWillClose(ptr);
    }

    @Override
    public void onSessionWillOpen(boolean isFirstOpen) {
        NativeonSessionWillOpen(ptr, isFirstOpen);
    }

    @Override
    public boolean equals(Object o) {
        // Two listeners are equal exactly when they hold the same handle.
        return o instanceof NativeSessionListener && ptr == ((NativeSessionListener) o).ptr;
    }

    @Override
    public int hashCode() {
        // The high and low 32 bits are XORed, so ptr 0x100000002 hashes to 3.
        return (int) (ptr ^ (ptr >>> 32));
    }

    public static native void NativeonSessionDidOpen(long ptr);
    public static native void NativeonSessionWillClose(long ptr);
    public static native void NativeonSessionWillOpen(long ptr, boolean isFirstOpen);
}
