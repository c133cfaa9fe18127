/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils;

import java.util.Map;

public final class l {
    private l() {
    }

    /** True when the map holds at least one entry. */
    public static boolean b(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
