/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO
}
