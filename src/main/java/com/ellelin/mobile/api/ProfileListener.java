package com.ellelin.mobile.api;

/**
 * Told when the signed-in user's profile changes.
 */
public interface ProfileListener {

    void onChanged();
}
