/*
 * Stores booleans and strings under string keys; each getter takes a fallback value.
 */
package com.ellelin.mobile.platform;

/**
 * Key-value settings that outlive the process.
 */
public interface Preferences {

    void putBooleanPreference(String key, boolean value);

    void putStringPreference(String key, String value);

    void removePreference(String key);

    String getStringPreference(String key, String defValue);

    boolean getBooleanPreference(String key, boolean defaultValue);

}
