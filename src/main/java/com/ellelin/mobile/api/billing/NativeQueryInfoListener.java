/*
 * Does for QueryInfoListener what NativeBillingListener does for billing: detail arrays and
 * failure messages go to static native methods together with the ptr held since construction.
 */
package com.ellelin.mobile.api.billing;

public final class NativeQueryInfoListener implements QueryInfoListener {

    private final long ptr;

    public NativeQueryInfoListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onQueryInAppDetails(String[] details) {
        NativeonQueryInAppDetails(ptr, details);
    }

    @Override
    public void onFailure(String errorMsg) {
        NativeonFailure(ptr, errorMsg);
    }

    public native static void NativeonQueryInAppDetails(long ptr, String[] details);

    public native static void NativeonFailure(long ptr, String errorMsg);

    /**
     * Equality and hash depend only on ptr, so two wrappers around one ptr compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NativeQueryInfoListener && ptr == ((NativeQueryInfoListener) o).ptr;
    }

    @Override
    public int hashCode() {
        return (int) (ptr ^ (ptr >>> 32));
    }
}
