/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.requesters.a;

/** Request parameters. */
public interface k {
    k b(String key, Object value);

    String a();

    <T> T a(String key);

    <T> T a(String key, Class<T> clazz, T defaultValue);
}
