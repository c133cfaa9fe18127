/*
 * Bridges BillingListener callbacks into native code. Each callback forwards its arguments to a
 * static native method, passing along the ptr given at construction.
 */
package com.ellelin.mobile.api.billing;

public final class NativeBillingListener implements BillingListener {

    private final long ptr;

    public NativeBillingListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onPurchaseFlowFinished(String[] purchasedInAppsInfo) {
        NativeonPurchaseFlowFinished(ptr, purchasedInAppsInfo);
    }

    @Override
    public void onBillingServicePurchaseFinished(String status, String data) {
        NativeonBillingServicePurchaseFinished(ptr, status, data);
    }

    @Override
    public void onFailure(String errorMsg) {
        NativeonFailure(ptr, errorMsg);
    }

    /**
     * Two wrappers are equal when they hold the same ptr. hashCode folds both 32-bit halves of it,
     * as Long.hashCode does, so equal wrappers hash alike.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NativeBillingListener && ptr == ((NativeBillingListener) o).ptr;
    }

    @Override
    public int hashCode() {
        return (int) (ptr ^ (ptr >>> 32));
    }

    public native static void NativeonPurchaseFlowFinished(long ptr, String[] purchasedInAppsInfo);

    public native static void NativeonBillingServicePurchaseFinished(long ptr, String status, String data);

    public native static void NativeonFailure(long ptr, String errorMsg);
}
