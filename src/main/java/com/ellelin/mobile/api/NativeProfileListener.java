/*
 * Forwards profile changes to native code through the stored pointer; equality goes by that
 * pointer, so removeListener with a new wrapper around the same pointer removes the registered
 * one.
 */
package com.ellelin.mobile.api;

public final class NativeProfileListener implements ProfileListener {

    private final long ptr;

    public NativeProfileListener(long ptr) {
        this.ptr = ptr;
    }

    public static native void NativeonChanged(long ptr);

    @Override
    public void onChanged() {
        NativeonChanged(ptr);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeProfileListener && ptr == ((NativeProfileListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        return (int) (ptr ^ (ptr >>> 32));
    }
}
