/*
 * Callback that only tells whether a login succeeded or failed.
 */
package com.ellelin.mobile.api;

public interface LoginListener {

    void onSuccess();

    void onFail();
}
