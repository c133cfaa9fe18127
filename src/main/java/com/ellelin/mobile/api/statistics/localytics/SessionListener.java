package com.ellelin.mobile.api.statistics.localytics;

/**
 * Told about Localytics session events.
 */
public interface SessionListener {
    void onSessionWillOpen(boolean isFirstOpen);

    void onSessionDidOpen();

    void onSessionWillClose();
}
