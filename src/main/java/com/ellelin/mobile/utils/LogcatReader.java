package com.ellelin.mobile.utils;

/**
 * Reads the device log. isActive tells whether a read is running.
 */
public class LogcatReader {

    private boolean active = false;

    public boolean isActive() {
        return active;
    }
}
