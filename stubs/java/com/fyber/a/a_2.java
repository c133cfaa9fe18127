/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.a;

import com.fyber.utils.StringUtils;

/** The app's configuration the SDK was started with. */
public final class a_2 {
    private final String appId;
    private final String securityToken;

    public a_2(String appId, String securityToken) {
        this.appId = appId;
        this.securityToken = securityToken;
    }

    public String getAppId() {
        return appId;
    }

    /** True when the app ID cannot be used: null, empty or blank. */
    public static boolean b(String appId) {
        return !StringUtils.notNullNorEmpty(appId == null ? null : appId.trim());
    }
}
