/*
 * Turns an incoming GCM push into a tray notification. It reads title, message and notification id
 * from the extras, and the main activity class and small icon from this receiver's manifest
 * meta-data. The notification is shown only when the push's userId is absent or equals the "USER"
 * value in the preferences file named after the package. muteReceiver switches all of this off
 * through a static flag shared by every instance.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class GoogleCloudMessagingReceiver extends BroadcastReceiver {

	private static final String MESSAGE_KEY = "gcm.notification.text";
	private static final String MESSAGE_KEY_FALLBACK = "gcm.notification.body";
	private static final String TITLE_KEY = "gcm.notification.title";
	private static final String UID_KEY = "userId";
	private static final String NOTIFICATION_ID_KEY = "notificationId";
	private static final String MAIN_ACTIVITY_KEY = "com.ellelin.mobile.android.MAIN_ACTIVITY";
	private static final String ICON_RESOURCE_ID_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID";
	public static final String ACTIVITY_CLASS = "activity-class";

	private static boolean muted;

	public static void muteReceiver(boolean state) {
		muted = state;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// While muted, the broadcast is dropped without setting a result code.
		if (muted) {
			return;
		}
		Bundle data = intent.getExtras();
        Bundle metaData;
        try {
            ComponentName receiver = new ComponentName(context, GoogleCloudMessagingReceiver.class);
            PackageManager pm = context.getPackageManager();
            ActivityInfo ai = pm.getReceiverInfo(receiver, PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        	return;
        }

        String uid = data.getString(UID_KEY);
        String title = data.getString(TITLE_KEY);
        String message = data.getString(MESSAGE_KEY);
		// Uses the text key and falls back to the body key only when text is missing.
		message = message != null ? message : data.getString(MESSAGE_KEY_FALLBACK);
        String notificationId = data.getString(NOTIFICATION_ID_KEY);

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String userId = preferences.getString("USER", null);

        // notNull also rejects empty strings. For example, a push with userId "42" is ignored when
        // no "USER" is stored, while a push with no userId is shown to any user.
        if ((metaData != null) &&
                notNull(title) && notNull(message) && notNull(notificationId) &&
                (!notNull(uid) ||
                        (notNull(userId) && notNull(uid) && userId.equals(uid)))) {
            // Any failure, such as a missing or unknown activity class name, is swallowed, and the
            // receiver still reports RESULT_OK.
            try {
				scheduleNotification(context, metaData, title, message, notificationId);
			} catch (Exception e) {
			}
        }
        setResultCode(Activity.RESULT_OK);
    }

	private void scheduleNotification(
			final Context context,
			final Bundle metaData,
			final String title,
			final String message,
			final String notificationId)
					throws ClassNotFoundException {
		int smallIconId;
		int bigIconId;
		// The string's hashCode serves as both notify id and request code. So a push that repeats
		// a notificationId replaces the earlier one in the tray instead of adding another.
		int id = notificationId.hashCode();
		Intent intent =
				new Intent(context, Class.forName(metaData.getString(MAIN_ACTIVITY_KEY)));
		PendingIntent pending = PendingIntent.getActivity(
				context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		bigIconId = context.getResources().getIdentifier(
				"ic_launcher", "mipmap", context.getPackageName());
		smallIconId = metaData.getInt(ICON_RESOURCE_ID_KEY);
		Notification notification = AndroidNotificationIntent.create(
				context, id, smallIconId, bigIconId,
				title, message, pending, System.currentTimeMillis());
		// FLAG_ONLY_ALERT_ONCE keeps an update to an already shown id from sounding again.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		NotificationManager mgr =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.notify(id, notification);
	}

	private boolean notNull(String value) {
		return value != null && !value.isEmpty();
	}

}
