/*
 * Builds a tray notification that cancels itself when tapped, with quiet defaults at night. From
 * 22:00 to 07:59 local time only lights are used; at other hours sound, vibration and lights are
 * all used.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class AndroidNotificationIntent {

    public static Notification create(final Context context, final int id, final int smallIconResource, final int bigIconResource, final String title, final String text, final PendingIntent intent, final long time) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        // For example, a time of 23:15 gives hour 23, which is >= 22, so DEFAULT_LIGHTS is chosen.
        // A time of 08:00 gives hour 8 and DEFAULT_ALL.
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(smallIconResource)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults((hourOfDay < 8 || hourOfDay >= 22) ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL)
                .setContentIntent(intent);
        // A resource id of 0 means none, which is what Resources.getIdentifier returns for a name
        // it cannot find, so the large icon is simply skipped.
        if (bigIconResource != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconResource));
        }
        return builder.build();
    }

    private AndroidNotificationIntent() {
        // No instantiation
    }

}
