/*
 * Receives the alarm broadcast set by AndroidNotification.schedule and shows it as a tray
 * notification. It reads id, time, title, message, icon name and activity class from the extras
 * under the keys declared here.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION_TIME = "notification-time";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_MESSAGE = "notification-message";
    public static final String NOTIFICATION_ICON = "notification-icon";
    public static final String ACTIVITY_CLASS = "activity-class";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The icon extra is a resource name looked up in mipmap, and getIdentifier returns 0
            // for a name it cannot find.
            int smallIcon = context.getResources().getIdentifier(
                    intent.getStringExtra(NOTIFICATION_ICON), "mipmap", context.getPackageName());
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            int bigIcon = context.getResources().getIdentifier(
                    "ic_launcher", "mipmap", context.getPackageName());
            // Reopens the activity class recorded when the alarm was set. ACTION_MAIN with the
            // launcher category matches how the app is started from the home screen.
            Intent startIntent = new Intent(context, Class.forName(intent.getStringExtra(ACTIVITY_CLASS)));
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            PendingIntent pending = PendingIntent.getActivity(
                    context, id, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A missing time extra falls back to the current time, which only affects the
            // night-time quiet defaults in AndroidNotificationIntent.
            Notification notification =
                    AndroidNotificationIntent.create(context, id,
                            smallIcon, bigIcon,
                            intent.getStringExtra(NOTIFICATION_TITLE),
                            intent.getStringExtra(NOTIFICATION_MESSAGE),
                            pending, intent.getLongExtra(NOTIFICATION_TIME, System.currentTimeMillis()));
            NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.notify(id, notification);
            // Reached only when every step succeeds. Any exception, such as an unknown activity
            // class, is swallowed and leaves the result code unset.
            setResultCode(Activity.RESULT_OK);
        } catch(Exception e) {
        }
    }

}
