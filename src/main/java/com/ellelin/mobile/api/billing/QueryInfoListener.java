/*
 * Receives in-app product details as strings, or a failure message.
 */
package com.ellelin.mobile.api.billing;

public interface QueryInfoListener {

    void onQueryInAppDetails(String[] details);

    void onFailure(String errorMsg);
}
