/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean notNullNorEmpty(String string) {
        return string != null && !string.isEmpty();
    }
}
