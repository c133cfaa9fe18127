/*
 * Forwards local registration success or failure to native callbacks, passing the native pointer
 * supplied at construction. Equality and hashCode depend only on that pointer, which is hashed by
 * XOR-folding its two 32-bit halves.
 */
package com.ellelin.mobile.api.notifications;

public final class NativeLocalRegistrationListener implements LocalRegistrationListener {

	public static native void NativeonFail(final long ptr);
	public static native void NativeonSuccess(final long ptr);

	private final long ptr;

	public NativeLocalRegistrationListener(long ptr) {
		this.ptr = ptr;
	}

	@Override
	public void onFail() {
		NativeonFail(ptr);
	}

	@Override
	public void onSuccess() {
		NativeonSuccess(ptr);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NativeLocalRegistrationListener && this.ptr == ((NativeLocalRegistrationListener)o).ptr;
	}

	@Override
	public int hashCode() {
		return (int) (ptr ^ (ptr >>> 32));
	}

}
