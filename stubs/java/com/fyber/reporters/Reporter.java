/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.reporters;

import com.fyber.reporters.a.c;
import com.fyber.utils.u;

/** A conversion reporter for an advertiser app ID; subclasses give its parts. */
public abstract class Reporter {
    protected final String advertiserAppId;

    protected Reporter(String advertiserAppId) {
        this.advertiserAppId = advertiserAppId;
    }

    protected abstract u a(u urlBuilder);

    protected abstract String c();

    protected abstract String d();

    protected abstract c e();

    protected abstract com.fyber.a.a_2 b();
}
