/*
 * Passes a remote registration token, or a failure, to native callbacks together with the pointer
 * supplied at construction. Two wrappers are equal exactly when their pointers match, and the hash
 * XORs the pointer's high and low 32 bits.
 */
package com.ellelin.mobile.api.notifications;

public final class NativeRemoteRegistrationListener implements RemoteRegistrationListener {

	public static native void NativeonFail(final long ptr);
	public static native void NativeonSuccess(final long ptr, final String token);

	private final long ptr;

	public NativeRemoteRegistrationListener(long ptr) {
		this.ptr = ptr;
	}

	@Override
	public void onFail() {
		NativeonFail(ptr);
	}

	@Override
	public void onSuccess(String token) {
		NativeonSuccess(ptr, token);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NativeRemoteRegistrationListener && this.ptr == ((NativeRemoteRegistrationListener)o).ptr;
	}

	@Override
	public int hashCode() {
		return (int) (ptr ^ (ptr >>> 32));
	}

}
