/*
 * Static helpers that copy text to the clipboard on the UI thread, read a few device properties,
 * and throw a test exception.
 */
package com.ellelin.mobile.api.system;

import android.content.Context;
import android.os.Build;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;

public final class AndroidSystemToolsApi {

    private static AndroidSystemToolsApi instance;

    private AndroidSystemToolsApi() {}

    /**
     * Only the first init() call creates the instance.
     */
    public static void init() {
        if (instance == null) {
            instance = new AndroidSystemToolsApi();
        }
    }

    /** Put to clipboard on main thread */
    public static void putToClipboard(final String text) {
        final BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before Honeycomb only the text ClipboardManager exists; later versions take a
                // ClipData labelled "Copied Text".
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);                            
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    public static String getProperty(String key) {
        // Three keys map to Build fields; any other key falls through to System.getProperty, which
        // returns null when that key is unset.
        if ("device.brand".equals(key)) return Build.BRAND;
        if ("device.model".equals(key)) return Build.MODEL;
        if ("os.version".equals(key)) return Build.VERSION.RELEASE;
        return System.getProperty(key);
    }

    public static void throwException() {
        // Throws unconditionally, so this method never returns normally.
        throw new RuntimeException("Platform Native Test Exception");
    }
}
