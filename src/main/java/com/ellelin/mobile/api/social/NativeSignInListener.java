/*
 * Forwards sign-in outcomes to native code identified by ptr, calling the native methods directly
 * on whatever thread invokes the callback. Equality by pointer lets the helper's listener list
 * skip repeated registrations of the same native listener.
 */
package com.ellelin.mobile.api.social;

public final class NativeSignInListener implements SignInListener {
    private final long ptr;

    public NativeSignInListener(long ptr) {
        this.ptr = ptr;
    }

    public static native void NativeonFail(long ptr);
    public void onFail() {
        NativeonFail(ptr);
    }

    public static native void NativeonSuccess(long ptr);
    public void onSuccess() {
        NativeonSuccess(ptr);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof NativeSignInListener && ptr == ((NativeSignInListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        return (int) (ptr ^ (ptr >>> 32));
    }
}
