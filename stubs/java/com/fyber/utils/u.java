/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils;

/** Builder of an SDK request URL; the stand-in only keeps the flag it is given. */
public final class u {
    private boolean a;

    public u a(boolean flag) {
        a = flag;
        return this;
    }
}
