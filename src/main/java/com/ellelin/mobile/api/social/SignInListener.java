/*
 * Tells the caller whether a sign-in attempt succeeded or failed.
 */
package com.ellelin.mobile.api.social;

public interface SignInListener {
    void onSuccess();

    void onFail();
}
