/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils.testsuite;

import android.content.Context;
import android.content.Intent;

public final class IntegrationAnalyzer {
    private IntegrationAnalyzer() {
    }

    public static void showTestSuite(Context context) {
        context.startActivity(new Intent(context, IntegrationActivity.class));
    }
}
