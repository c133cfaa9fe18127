/*
 * Static entry point for notifications that creates one AndroidNotificationsSdk on first init and
 * forwards every other call to it; calling anything before init throws NullPointerException.
 * Handles returned by getLocalNotifications and taken by the getters are broadcast ids.
 * scheduleLocalNotification instead returns the caller's uid, and cancelLocalNotification matches
 * on that uid.
 */
package com.ellelin.mobile.api.notifications;

import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.platform.Preferences;

public final class AndroidNotificationsApi {

    private static AndroidNotificationsApi instance;
    private static AndroidNotificationsSdk sdk;

    private AndroidNotificationsApi() {
    }

    /**
     * Only the first call builds the sdk, and later calls ignore their arguments.
     */
    public static void init(final Preferences preferences, final String senderId, final String defaultIcon) {
        if (null == instance) {
            instance = new AndroidNotificationsApi();
            sdk = new AndroidNotificationsSdk(preferences, senderId, defaultIcon);
        }
    }

    /**
     * onCreate sits outside the null guard, so it runs on every call. Each time it clears the tray
     * and reloads and reschedules the notifications stored in preferences.
     */
    public static void init(final String senderId, final String defaultIcon) {
        init(NativeApp.getPreferences(), senderId, defaultIcon);
        sdk.onCreate();
    }

    public static void cancelAllLocalNotifications() {
        sdk.cancelAllLocalNotifications();
    }

    public static boolean cancelLocalNotification(int handle) {
        return sdk.cancelLocalNotification(handle);
    }

    public static String getLocalNotificationIcon(final int handle) {
        return sdk.getLocalNotificationIcon(handle);
    }

    public static String getLocalNotificationMessage(final int handle) {
        return sdk.getLocalNotificationMessage(handle);
    }

    public static long getLocalNotificationTime(final int handle) {
        return sdk.getLocalNotificationTime(handle);
    }

    public static String getLocalNotificationTitle(final int handle) {
        return sdk.getLocalNotificationTitle(handle);
    }

    public static int[] getLocalNotifications() {
        return sdk.getLocalNotifications();
    }

    public static void registerLocalNotifications(final LocalRegistrationListener listener) {
        sdk.registerLocalNotifications(listener);
    }

    public static void registerRemoteNotification(final RemoteRegistrationListener listener) {
        sdk.getRegistrationId(listener);
    }

    /**
     * Writes made between begin and end are staged on one shared editor, and end commits them.
     */
    public static void beginNotificationsEdit() {
        sdk.beginNotificationsEdit();
    }

    public static int scheduleLocalNotification(int uid, final long time, final String title, final String message, final String icon) {
        return sdk.scheduleLocalNotification(uid, time, title, message, icon);
    }

    public static void endNotificationsEdit() {
        sdk.endNotificationsEdit();
    }

}
