/*
 * Receives a finished purchase flow's info, a service purchase's status and data, or a failure.
 */
package com.ellelin.mobile.api.billing;

public interface BillingListener {

    void onPurchaseFlowFinished(String[] purchasedInAppsInfo);

    void onBillingServicePurchaseFinished(String status, String data);

    void onFailure(String errorMsg);
}
