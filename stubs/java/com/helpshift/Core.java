/*
 * Stand-in for HelpShift's Core, the entry of the HelpShift support service: init, install with the
 * app's credentials, and the logged-in user. No network: it keeps what it was given in process and
 * shows support messages as notifications with the installed icons.
 */
package com.helpshift;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Icon;

import com.helpshift.exceptions.InstallException;

public final class Core {

    private static All provider;
    private static Application app;
    private static InstallConfig installConfig;
    private static String[] user;

    private Core() {
    }

    public static synchronized void init(All all) {
        provider = all;
    }

    /**
     * Needs init first. An empty api key, domain or app id is refused and leaves an earlier install
     * as it was.
     */
    public static synchronized void install(Application application, String apiKey, String domainName,
                                            String appId, InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new IllegalStateException("Core.init must come before install");
        }
        if (isEmpty(apiKey) || isEmpty(domainName) || isEmpty(appId)) {
            throw new InstallException("api key, domain name and app id must not be empty");
        }
        app = application;
        installConfig = config;
    }

    public static synchronized void login(String identifier, String name, String email) {
        user = new String[]{identifier, name, email};
    }

    /** A support message for a user who has no conversation screen open; nothing before install. */
    public static synchronized void showNotification(String message, int unread) {
        if (app == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("helpshift", "Support",
                NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(app, "helpshift")
                .setSmallIcon(installConfig.notificationIcon != 0 ? installConfig.notificationIcon
                        : app.getApplicationInfo().icon)
                .setContentTitle("Support").setContentText(message).setNumber(unread);
        if (installConfig.largeNotificationIcon != 0) {
            builder.setLargeIcon(Icon.createWithResource(app, installConfig.largeNotificationIcon));
        }
        manager.notify(1, builder.build());
    }

    /** {identifier, name, email} of the logged-in user, or null. */
    public static synchronized String[] getUser() {
        return user;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
