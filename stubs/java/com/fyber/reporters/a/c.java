/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.reporters.a;

/** What a reporter runs when its report is done, under a tag. */
public abstract class c {
    public abstract void a();

    protected abstract String b();
}
