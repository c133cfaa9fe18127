/*
 * Stream kinds; resolve is valueOf and throws IllegalArgumentException on any other name.
 */
package com.ellelin.mobile.api.video;

public enum Source {
    SIMPLE, DASH, HLS;
    public static Source resolve(String name) {
        return valueOf(name);
    }
}
