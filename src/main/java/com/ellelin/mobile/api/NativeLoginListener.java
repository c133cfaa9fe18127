/*
 * Forwards login outcomes to native code, identified by a native pointer held as a long; each
 * callback calls a static native method with that pointer.
 */
package com.ellelin.mobile.api;

public final class NativeLoginListener implements LoginListener {

    private final long ptr;

    public NativeLoginListener(long ptr) {
        this.ptr = ptr;
    }

    public static native void NativeonFail(long ptr);

    @Override
    public void onFail() {
        NativeonFail(ptr);
    }

    public static native void NativeonSuccess(long ptr);

    @Override
    public void onSuccess() {
        NativeonSuccess(ptr);
    }

    /**
     * Equality is by native pointer; anything but a NativeLoginListener is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeLoginListener && ptr == ((NativeLoginListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        // Folds the pointer's two 32-bit halves together, as Long.hashCode does, so equal pointers
        // hash alike.
        return (int) (ptr ^ (ptr >>> 32));
    }
}
