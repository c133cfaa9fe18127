/*
 * Holds one local notification and moves it between two forms: a semicolon-separated string kept
 * in SharedPreferences, and an AlarmManager alarm that delivers its fields as extras to
 * NotificationReceiver. The alarm's PendingIntent request code and the preferences key both come
 * from broadcastUid. So schedule, cancel, store and remove reach the same alarm and entry only
 * while time and uid stay unchanged.
 */
package com.ellelin.mobile.api.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

public final class AndroidNotification {

    private int uid = -1;
    private long time;
    private final String title;
    private final String message;
    private final String icon;

    /**
     * When deserialize throws, for example on a non-numeric uid, the handle becomes the uid, the
     * first field is read as the time and the texts are empty. If that field is not a number
     * either, the exception leaves this method.
     */
    public static AndroidNotification fromString(final int handle, final String dataString) {
        AndroidNotification notification;
        try {
            notification = deserialize(dataString);
        } catch (Exception e) {
            notification = new AndroidNotification(
                    handle,
                    Long.valueOf(dataString.split(AndroidNotificationsSdk.SEPARATOR)[0]),
                    "", "",
                    "");
        }
        return notification;
    }

    private static AndroidNotification deserializeOldFormat(final String dataString) {
        return null;
    }

    /**
     * Fields are written in the order uid, time, icon, title, message: uid 3, time 1000, icon
     * "ic", title "Hi", message "Go" gives "3;1000;ic;Hi;Go". A null text is written as the word
     * null.
     */
    private static String serialize(final AndroidNotification notification) {
        return String.valueOf(notification.uid)
                    + AndroidNotificationsSdk.SEPARATOR + notification.time
                    + AndroidNotificationsSdk.SEPARATOR + notification.icon
                    + AndroidNotificationsSdk.SEPARATOR + notification.title
                    + AndroidNotificationsSdk.SEPARATOR + notification.message;
    }

    /**
     * Missing fields take defaults (uid 0, time -1, null texts). String.split also drops trailing
     * empty strings, so "3;1000;;;" yields two values and all texts come back null. The
     * constructor takes title before icon, unlike the stored order.
     */
    private static AndroidNotification deserialize(final String dataString) {
        String[] values = dataString.split(AndroidNotificationsSdk.SEPARATOR);
        // Parsing as a long and then taking intValue keeps the low 32 bits of an out-of-range
        // value instead of throwing.
        final int uid = Long.valueOf(getOrElse(values, 0, "0")).intValue();
        final long time = Long.valueOf(getOrElse(values, 1, "-1"));
        final String icon = getOrElse(values, 2, null);
        final String title = getOrElse(values, 3, null);
        final String message = getOrElse(values, 4, null);
        return new AndroidNotification(uid, time, title, message, icon);
    }

    /**
     *
     * @param uid Unique notification identifier.
     * @param time Trigger notification time
     * @param title Short notification title.
     * @param message Notification message.
     * @param icon Icon resource file name.
     */
    public AndroidNotification(final int uid, final long time, final String title, final String message, final String icon) {
        this.uid = uid;
        this.time = time;
        this.icon = icon;
        this.title = title;
        this.message = message;
    }

    public int uid() {
        return this.uid;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getIcon() {
    	return icon;
    }

    /**
     * time must be in epoch milliseconds, and a time equal to now does not yet count as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > this.time;
    }

    public void schedule(final Context context) {
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_ID, uid);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_TIME, time);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_MESSAGE, message);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_ICON, icon);
        notificationIntent.putExtra(NotificationReceiver.ACTIVITY_CLASS, context.getClass().getName());
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps. Setting an alarm for
        // an equal PendingIntent replaces the earlier one rather than adding a second.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, generatePendingIntent(context, notificationIntent));
    }

    /**
     * Used both as the PendingIntent request code and as the preferences key suffix. Example: time
     * 1000, uid 3 gives (1000<<8)+3 = 256003. The int cast keeps only the low 32 bits of the sum,
     * and the sign bit is cleared so the handle is never negative (the getters reject those).
     */
    private int broadcastUid() {
        return (int)((this.time << 8) + this.uid) & Integer.MAX_VALUE;
    }

    public void cancel(final Context context) {
        // This bare intent still finds the alarm, because PendingIntent matching ignores extras
        // and compares the component plus the request code from broadcastUid.
        final Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent = generatePendingIntent(context, notificationIntent);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private PendingIntent generatePendingIntent(final Context context, final Intent notificationIntent) {
        return PendingIntent.getBroadcast(context, broadcastUid(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void store(final SharedPreferences.Editor editor) {
    	String data = serialize(this);
    	// apply also writes any other edits already pending on this shared editor.
    	editor.putString(AndroidNotificationsSdk.HANDLE_PREFIX + this.getBroadcastId(), data).apply();
    }

    private static String getOrElse(final String[] array, final int index, final String defaultValue) {
    	return array.length > index ? array[index] : defaultValue;
    }

	@Override
	public String toString() {
		return "{uid=" + uid + ", time=" + time + ", icon=" + icon + ", title=" + title + ", message="
				+ message + ", date=" + new Date(time) + "}";
	}

	public void remove(SharedPreferences.Editor editor) {
		// Only stages the removal, which takes effect when the editor is later applied or
		// committed.
		editor.remove(AndroidNotificationsSdk.HANDLE_PREFIX + this.getBroadcastId());
	}

	public int getBroadcastId() {
		return broadcastUid();
	}

	public int getUid() {
		return uid;
	}

}
