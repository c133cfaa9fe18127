/*
 * Keeps the activity from the most recent constructor call in a static field; ContextProvider
 * returns it, or null before any construction.
 */
package com.ellelin.mobile.android;

import android.content.Context;

public final class AndroidModules {
    private static BaseActivity context;

    AndroidModules(BaseActivity context) {
        AndroidModules.context = context;
    }

    public static class ContextProvider {
        public static Context getContext() {
            return context;
        }
    }
}
