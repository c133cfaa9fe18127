/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils;

import android.util.Log;

public final class FyberLogger {
    private static volatile boolean logging;

    private FyberLogger() {
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void i(String tag, String message) {
        if (logging) {
            Log.i("Fyber" + tag, message);
        }
    }
}
