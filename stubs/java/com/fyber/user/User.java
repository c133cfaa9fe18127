/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.user;

import android.content.Context;

public final class User {
    private User() {
    }

    /** Kept in the app's preferences, as the user's answer outlives the process. */
    public static void setGdprConsent(boolean consent, Context context) {
        context.getSharedPreferences("FyberPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("gdpr_consent", consent).apply();
    }
}
