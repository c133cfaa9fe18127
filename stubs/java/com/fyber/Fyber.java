/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber;

import android.app.Activity;
import android.content.Context;

import com.fyber.a.a_2;
import com.fyber.utils.FyberLogger;

/** Started once per application with the app ID; ad requests fail until then. */
public final class Fyber {
    private static Fyber started;

    private final String appId;
    private final Context application;
    private String securityToken;
    private final Settings settings = new Settings();

    private Fyber(String appId, Context application) {
        this.appId = appId;
        this.application = application;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity.getApplicationContext());
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Settings start() {
        started = this;
        FyberLogger.i("Fyber", "Started with app ID " + appId);
        return settings;
    }

    /** Whether the SDK was started in this context's application. */
    public static boolean isStarted(Context context) {
        return started != null && started.application == context.getApplicationContext();
    }

    public static Configs getConfigs() {
        return new Configs(started);
    }

    public static final class Configs {
        private final Fyber fyber;

        private Configs(Fyber fyber) {
            this.fyber = fyber;
        }

        /** The started app's configuration, or null before start. */
        public a_2 i() {
            return fyber == null ? null : new a_2(fyber.appId, fyber.securityToken);
        }

        public Settings getSettings() {
            return fyber == null ? new Settings() : fyber.settings;
        }
    }

    public static final class Settings {
        private boolean notifyUserOnCompletion = true;
        private boolean notifyUserOnReward = true;

        public Settings notifyUserOnCompletion(boolean notify) {
            notifyUserOnCompletion = notify;
            return this;
        }

        public Settings notifyUserOnReward(boolean notify) {
            notifyUserOnReward = notify;
            return this;
        }

        public boolean notifiesOnCompletion() {
            return notifyUserOnCompletion;
        }
    }
}
