/*
 * Tests local notifications through AndroidNotificationsApi, NotificationReceiver and alarms, and
 * remote ones through registration and a broadcast push. freshProcess clears the API's static
 * fields, unmutes the push receiver and starts a launcher. init runs the API's init on the
 * rendering thread and lets both threads finish what it queued. schedule wraps a single schedule
 * call in a begin and end edit and waits for the rendering thread. The tests read the outcome from
 * AlarmManager alarms, the launcher's shared preferences and the NotificationManager tray; a
 * second freshProcess and init show what survives a restart.
 */
package com.ellelin.mobile.api.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.vizorinteractive.zombiesettlersv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Local and remote notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private NativeAndroidActivity activity;

    @Before
    public void freshProcess() throws Exception {
        // Both statics are nulled so that init builds a new instance and sdk for this launcher.
        for (String name : new String[] {"instance", "sdk"}) {
            Field field = AndroidNotificationsApi.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // One test mutes the receiver; unmuting here keeps the next test from starting muted.
        GoogleCloudMessagingReceiver.muteReceiver(false);
        NativeAndroidActivity[] out = new NativeAndroidActivity[1];
        StartTest.start(out);
        activity = out[0];
    }

    /** Twice: work queued on the rendering thread queues more. */
    private static void renderingIdle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            new RenderingThreadRunner().run(done::countDown);
            // Each pass waits up to 10 seconds for its countDown.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    /** The engine calls init on the rendering thread. */
    private static void init(String senderId) throws InterruptedException {
        // Init runs on the rendering thread, as the engine calls it, and not on the test thread.
        new RenderingThreadRunner().run(() -> AndroidNotificationsApi.init(senderId, "ic_launcher"));
        renderingIdle();
        shadowOf(Looper.getMainLooper()).idle();
        // Rendering, main, then rendering again, so that work passed between the two threads in
        // either direction has run before the test reads state.
        renderingIdle();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private SharedPreferences prefs() {
        // Preferences are read from the private file named after the package.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    private NotificationManager tray() {
        return activity.getSystemService(NotificationManager.class);
    }

    /** In seconds, on the device clock. */
    private static long tomorrowAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Seconds and milliseconds are not cleared, so at 09:14:37.250 the result is tomorrow
        // 12:00:37, in whole seconds.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private int schedule(int uid, long time, String title, String icon) throws InterruptedException {
        AndroidNotificationsApi.beginNotificationsEdit();
        // The call's return value is handed back unchanged; the first test expects it to equal the
        // uid.
        int result = AndroidNotificationsApi.scheduleLocalNotification(uid, time, title, title + " text", icon);
        AndroidNotificationsApi.endNotificationsEdit();
        // Waits for the work the end of the edit queued on the rendering thread, so alarms and
        // preferences are set when schedule returns.
        renderingIdle();
        return result;
    }

    @Test
    public void localNotificationIsScheduledStoredListedAndRegistered() throws Exception {
        int mark = EngineCalls.mark();
        init("1234");
        AndroidNotificationsApi.registerLocalNotifications(new NativeLocalRegistrationListener(4));
        // The success is checked without waiting, so registration reports it before the call
        // returns.
        assertEquals(4L, EngineCalls.named(mark, "NativeonSuccess").get(0).args[0]);
        long time = tomorrowAt(12);
        // The icon is null on purpose; it falls back to the icon given to init.
        assertEquals(7, schedule(7, time, "Harvest", null));

        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The time is in seconds, and the alarm fires at that time times 1000 ms, on the wall
        // clock.
        assertEquals(time * 1000, alarm.triggerAtTime);
        // Lookups use the handle from the list, not the uid.
        int handle = AndroidNotificationsApi.getLocalNotifications()[0];
        assertEquals("Harvest text", AndroidNotificationsApi.getLocalNotificationMessage(handle));
        assertEquals("ic_launcher", AndroidNotificationsApi.getLocalNotificationIcon(handle));
        assertNotNull(prefs().getString(AndroidNotificationsSdk.HANDLE_PREFIX + handle, null));
        // Only one notification exists, so handle + 1 is unknown and its title is null.
        assertNull(AndroidNotificationsApi.getLocalNotificationTitle(handle + 1));

        // Other times: every listed handle answers (none is negative).
        for (int i = 1; i < 4; i++) {
            // Each runs 4200 s after the one before: i = 1 gives time + 4200, i = 3 gives time +
            // 12600.
            schedule(7 + i, time + i * 4200, "More", "ic_launcher");
        }
        for (int h : AndroidNotificationsApi.getLocalNotifications()) {
            assertTrue(AndroidNotificationsApi.getLocalNotificationTime(h) >= time * 1000);
            // Times come back in ms; for a handle that is not listed, -h, the answer is -1.
            assertEquals(-1, AndroidNotificationsApi.getLocalNotificationTime(-h));
        }
    }

    @Test
    public void cancellingByUidAndCancellingAll() throws Exception {
        init("1234");
        long time = tomorrowAt(12);
        schedule(3, time, "a", "ic_launcher");
        schedule(3, time + 60, "b", "ic_launcher");
        schedule(4, time + 120, "c", "ic_launcher");
        // No notification has uid 99, so the cancel reports false.
        assertFalse(AndroidNotificationsApi.cancelLocalNotification(99));
        // Both notifications with uid 3 are cancelled together.
        assertTrue(AndroidNotificationsApi.cancelLocalNotification(3));
        renderingIdle();
        assertEquals(1, alarms().size());
        assertEquals((time + 120) * 1000, alarms().get(0).triggerAtTime);
        // Only c remains stored under a NOTIFICATION_ key.
        assertEquals(1, prefs().getAll().keySet().stream().filter(k -> k.startsWith("NOTIFICATION_")).count());
        int[] left = AndroidNotificationsApi.getLocalNotifications();
        assertEquals(1, left.length);
        assertEquals("c", AndroidNotificationsApi.getLocalNotificationTitle(left[0]));
        // The handle list is stored as text; with one handle it is just that number in decimal.
        assertEquals("" + left[0], prefs().getString(AndroidNotificationsSdk.HANDLES_KEY, null));

        // A notification posted straight to the tray must also be cleared by cancelAll.
        tray().notify(1, new Notification());
        AndroidNotificationsApi.beginNotificationsEdit();
        AndroidNotificationsApi.cancelAllLocalNotifications();
        AndroidNotificationsApi.endNotificationsEdit();
        renderingIdle();
        assertEquals(0, shadowOf(tray()).size());
        assertEquals(0, alarms().size());
        assertEquals(0, AndroidNotificationsApi.getLocalNotifications().length);
        // No stored key beginning with N survives a cancel of all.
        assertTrue(prefs().getAll().keySet().stream().noneMatch(k -> k.startsWith("N")));
    }

    @Test
    public void restartReloadsUnexpiredAndDropsExpired() throws Exception {
        init("1234");
        long now = System.currentTimeMillis() / 1000;
        // One notification expired 60 s ago, the other is due in an hour.
        schedule(1, now - 60, "old", null);
        schedule(2, now + 3600, "new", null);

        // A restart in the same test: the preferences stay, only the API's statics and the
        // launcher are new.
        freshProcess();
        init("1234");
        int[] handles = AndroidNotificationsApi.getLocalNotifications();
        assertEquals(1, handles.length);
        assertEquals("new", AndroidNotificationsApi.getLocalNotificationTitle(handles[0]));
        assertEquals(String.valueOf(handles[0]), prefs().getString(AndroidNotificationsSdk.HANDLES_KEY, null));
        // The unexpired notification keeps its alarm and its stored entry after the reload.
        assertEquals(1, alarms().size()); // still set to fire, and still stored for the next start
        assertNotNull(prefs().getString(AndroidNotificationsSdk.HANDLE_PREFIX + handles[0], null));
    }

    private Notification fire(int uid, int hour) throws Exception {
        schedule(uid, tomorrowAt(hour), "Crops " + hour, null);
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Finds the alarm whose saved intent carries this uid (0 if the extra is missing) and
            // hands that intent straight to a new receiver.
            if (intent.getIntExtra(NotificationReceiver.NOTIFICATION_ID, 0) == uid) {
                new NotificationReceiver().onReceive(activity.getApplication(), intent);
            }
        }
        // The receiver posts the notification with the uid as its id.
        return shadowOf(tray()).getNotification(uid);
    }

    @Test
    public void alarmPostsNotificationThatOpensTheLauncher() throws Exception {
        init("1234");
        Notification night = fire(11, 23);
        assertEquals("Crops 23", shadowOf(night).getContentTitle().toString());
        assertEquals("Crops 23 text", shadowOf(night).getContentText().toString());
        // A null icon resolves to the launcher mipmap resource.
        assertEquals(R.mipmap.ic_launcher, night.getSmallIcon().getResId());
        // The notification at 23:00 has only the lights default, while the one at 12:00 has all
        // defaults.
        assertEquals(Notification.DEFAULT_LIGHTS, night.defaults);
        Intent open = shadowOf(night.contentIntent).getSavedIntent();
        assertEquals(NativeAndroidActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Notification.DEFAULT_ALL, fire(12, 12).defaults);
    }

    @Test
    public void remoteRegistrationGivesTokenOrFails() throws Exception {
        init("1234");
        EngineCalls.Call success = register(5, "NativeonSuccess");
        assertEquals(5L, success.args[0]);
        // The token begins with the sender id and a colon.
        assertTrue(((String) success.args[1]).startsWith("1234:"));

        freshProcess();
        // With an empty sender id, registration fails, and the failure is reported on the
        // rendering thread.
        init("");
        EngineCalls.Call fail = register(6, "NativeonFail");
        assertEquals(6L, fail.args[0]);
        assertTrue(fail.thread.startsWith("GLThread"));
    }

    private EngineCalls.Call register(long ptr, String name) throws InterruptedException {
        int mark = EngineCalls.mark();
        AndroidNotificationsApi.registerRemoteNotification(new NativeRemoteRegistrationListener(ptr));
        // Polls at most 200 times, 20 ms apart, or about 4 s, running main-looper work each time;
        // if nothing arrives, get(0) below throws.
        for (int i = 0; i < 200 && EngineCalls.named(mark, name).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return EngineCalls.named(mark, name).get(0);
    }

    private int push(String user, String title, String text, String id) {
        // Builds a push broadcast with the user, title, body and notification id as extras.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("userId", user);
        intent.putExtra("gcm.notification.title", title);
        intent.putExtra("gcm.notification.body", text);
        intent.putExtra("notificationId", id);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns how many notifications are in the tray after the broadcast has been handled.
        return shadowOf(tray()).size();
    }

    @Test
    public void pushMessagePostsForThisUserOnly() {
        // The stored user is u1.
        prefs().edit().putString("USER", "u1").commit();
        // A push with no user is posted under the hash code of its notification id.
        assertEquals(1, push(null, "Raid", "Zombies", "n1"));
        assertEquals(R.mipmap.ic_launcher, shadowOf(tray()).getNotification("n1".hashCode()).getSmallIcon().getResId());
        // The same id replaces the earlier notification: the count stays 1 and the text is
        // updated.
        assertEquals(1, push("u1", "Raid", "again", "n1"));
        assertEquals("again", shadowOf(shadowOf(tray()).getNotification("n1".hashCode())).getContentText().toString());
        // Another user's push, a missing title, a missing id or a muted receiver each post
        // nothing, so the count stays at 1.
        assertEquals(1, push("u2", "Gift", "not yours", "n3"));
        assertEquals(1, push(null, null, "no title", "n4"));
        assertEquals(1, push(null, "No id", "text", null));
        GoogleCloudMessagingReceiver.muteReceiver(true);
        assertEquals(1, push(null, "Muted", "text", "n5"));
    }
}
