/*
 * Forwards each mail compose result to a native callback, passing along the native pointer given
 * at construction so the native side can find its own listener object.
 */
package com.ellelin.mobile.api.email;

public final class NativeComposeListener implements ComposeListener {

	public static native void NativeonMailComposeResultCancelled(final long ptr);
	public static native void NativeonMailComposeResultFailed(final long ptr);
	public static native void NativeonMailComposeResultSaved(final long ptr);
	public static native void NativeonMailComposeResultSent(final long ptr);

	private final long ptr;

	public NativeComposeListener(long ptr) {
		this.ptr = ptr;
	}

	@Override
	public void onMailComposeResultCancelled() {
		NativeonMailComposeResultCancelled(ptr);
	}

	@Override
	public void onMailComposeResultFailed() {
		NativeonMailComposeResultFailed(ptr);
	}

	@Override
	public void onMailComposeResultSaved() {
		NativeonMailComposeResultSaved(ptr);
	}

	@Override
	public void onMailComposeResultSent() {
		NativeonMailComposeResultSent(ptr);
	}

	/**
	 * Two wrappers are equal when they carry the same pointer, and hashCode XOR-folds the
	 * pointer's high and low 32 bits. For example, ptr 0x100000002 hashes to 1 ^ 2 = 3.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof NativeComposeListener && this.ptr == ((NativeComposeListener)o).ptr;
	}

	@Override
	public int hashCode() {
		return (int) (ptr ^ (ptr >>> 32));
	}

}
