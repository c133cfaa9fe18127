/*
 * Keeps the app's local notifications in a map keyed by broadcast id, schedules and cancels their
 * alarms, and mirrors them into SharedPreferences. Each notification is stored under HANDLE_PREFIX
 * plus its id, and the list of ids under HANDLES_KEY. All preference writes go through one editor
 * that endNotificationsEdit commits, and alarm and storage work is handed to
 * RenderingThreadRunner. Remote registration asks GCM for a token on a background AsyncTask.
 */
package com.ellelin.mobile.api.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.AndroidPreferences;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.platform.Preferences;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AndroidNotificationsSdk implements ActivityLifecycleListener {

    public static final String SEPARATOR = ";";
    public static final String HANDLES_KEY = "NHK";
    public static final String HANDLE_PREFIX = "NOTIFICATION_";

    private final BaseActivity context;
    private final Map<Integer, AndroidNotification> notifications = new HashMap<>();
    private final Preferences preferences;
    private final String senderId;
    private final String defaultIcon;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The context provider must yield a BaseActivity and preferences must be AndroidPreferences,
     * or the casts throw ClassCastException. The single editor made here is reused for the whole
     * life of this object.
     */
    public AndroidNotificationsSdk(final Preferences preferences, final String senderId, final String defaultIcon) {
        this.context = (BaseActivity)AndroidModules.ContextProvider.getContext();
        this.context.addListener(this);
        this.preferences = preferences;
        this.prefsEditor = ((AndroidPreferences)this.preferences).getPreferences().edit();
        this.senderId = senderId;
        this.defaultIcon = defaultIcon;
    }

    public NotificationsPermissionState getNotificationPermissionState() {
        return NotificationsPermissionState.DENIED;
    }

    public void setNotificationPermissionState(final NotificationsPermissionState permissionState) {
        // no implementation
    }

    public void registerLocalNotifications(final LocalRegistrationListener registrationListener) {
        registrationListener.onSuccess();
    }

    public void beginNotificationsEdit() {
        // No implementation
    }

    public int scheduleLocalNotification(int uid, final long time, final String title, final String message, final String icon) {
        // time arrives in seconds and is stored in milliseconds, so 60 becomes 60000. A null icon
        // falls back to defaultIcon.
        AndroidNotification notification = new AndroidNotification(uid, time * 1000, title, message, (icon != null) ? icon : defaultIcon);
        // Because the map is keyed by broadcast id, two calls with the same uid and time replace
        // one entry, while the same uid at another time adds a second entry.
        notifications.put(notification.getBroadcastId(), notification);
        schedule(notification);
        saveUniqueHandles(notifications.keySet());
        // The id list is only staged on the editor here. It reaches storage once
        // endNotificationsEdit commits the editor or a store call applies it.
        return uid;
    }

    public void endNotificationsEdit() {
        if (null != prefsEditor) {
            final SharedPreferences.Editor editor = prefsEditor;
            // commit writes synchronously, unlike the apply used in AndroidNotification.store.
            new RenderingThreadRunner().run(new Runnable() {
				public void run() {
					editor.commit();
				}
            });
        }
    }

    public int[] getLocalNotifications() {
        Integer[] handles = notifications.keySet().toArray(new Integer[notifications.size()]);
        int[] nativeHandles = new int[handles.length];
        for (int i = 0; i < handles.length; i++) {
            // Each Integer key is auto-unboxed, and the order follows HashMap iteration rather
            // than being sorted.
            nativeHandles[i] = handles[i];
        }
        return nativeHandles;
    }

    public boolean cancelLocalNotification(final int handle) {
    	boolean cancelled = false;
        // Compares the caller's uid rather than the map key, so one call removes every entry with
        // that uid across all times. The iterator's remove keeps the loop valid while deleting.
        for (Iterator<AndroidNotification> i = notifications.values().iterator(); i.hasNext();) {
            AndroidNotification notification = i.next();
            if (notification.getUid() == handle) {
                cancel(notification);
                i.remove();
                cancelled = true;
            }
        }
        beginNotificationsEdit();
        saveUniqueHandles(notifications.keySet());
        endNotificationsEdit();
        return cancelled;
    }

    public void cancelAllLocalNotifications() {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        for (AndroidNotification notification : notifications.values()) {
            cancel(notification);
        }
        notifications.clear();
        // Stages only the removal of the id list. The per-notification keys are removed by the
        // cancel runnables.
        clearUniqueIDs();
    }

    public long getLocalNotificationTime(final int handle) {
        // handle is a broadcast id from getLocalNotifications. An unknown or negative handle gives
        // -1 here and null from the other getters.
        return isValidHandle(handle) ? notifications.get(handle).getTime() : -1;
    }

    public String getLocalNotificationTitle(final int handle) {
        return isValidHandle(handle) ? notifications.get(handle).getTitle() : null;
    }

    public String getLocalNotificationMessage(final int handle) {
        return isValidHandle(handle) ? notifications.get(handle).getMessage() : null;
    }

    public String getLocalNotificationIcon(final int handle) {
        return isValidHandle(handle) ? notifications.get(handle).getIcon() : null;
    }

    // Remote notification

    public void getRegistrationId(final RemoteRegistrationListener listener) {
        new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// An IOException from register leaves this empty string, which onPostExecute
				// treats as failure.
				String regID = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					regID = gcm.register(senderId);
				} catch (IOException ex) {
				}
				return regID;
			}

			@Override
			protected void onPostExecute(final String regID) {
				new RenderingThreadRunner().run(new Runnable() {
					@Override
					public void run() {
						// The listener is called through RenderingThreadRunner rather than
						// directly on the UI thread where onPostExecute runs.
						if (null != regID && !regID.isEmpty()) {
							listener.onSuccess(regID);
						} else {
							listener.onFail();
						}
					}
				});
			}
		}.execute();
    }

    /**
     * Clears the tray and reloads saved notifications. Each entry's alarm and stored data are
     * cancelled, only unexpired ones are scheduled and stored again and stay in the map, and the id
     * list is rewritten to match.
     */
    public void onCreate() {
    	new RenderingThreadRunner().run(new Runnable() {
			public void run() {
				// Cancel all old notifications
		        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		        // Load saved notifications
		        Set<Integer> uniqueHandles = loadUniqueHandles();
		        // Each handle is a broadcast id. fromString uses it as the uid only when the
		        // stored data cannot be parsed.
		        for (final int handle : uniqueHandles) {
		        	final String data = preferences.getStringPreference(HANDLE_PREFIX + handle, null);
		            if (null != data) {
		                AndroidNotification notification = AndroidNotification.fromString(handle, data);
		                cancel(notification);
		                if (!notification.isExpired()) {
		                    schedule(notification);
		                    notifications.put(handle, notification);
		                }
		            }
		        }
		        beginNotificationsEdit();
		        saveUniqueHandles(notifications.keySet()); // Re-save handles
		        endNotificationsEdit();
			}
		});
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

    private void schedule(final AndroidNotification notification) {
    	new RenderingThreadRunner().run(new Runnable() {
			public void run() {
				notification.schedule(context);
				notification.store(prefsEditor);
			}
    	});
    }

    private void cancel(final AndroidNotification notification) {
    	new RenderingThreadRunner().run(new Runnable() {
			public void run() {
				notification.cancel(context);
				notification.remove(prefsEditor);
			}
    	});
    }

    private boolean isValidHandle(int handle) {
        // containsKey alone would accept a key mapped to null, which the extra get rules out.
        return (handle >= 0) && notifications.containsKey(handle) && (notifications.get(handle) != null);
    }

    private Set<Integer> loadUniqueHandles() {
        // Each ';'-separated piece must parse as an int, or Integer.valueOf throws
        // NumberFormatException. A missing or empty value gives an immutable empty set.
        final String values = preferences.getStringPreference(HANDLES_KEY, null);
        final Set<Integer> uniqueHandles;
        if (null != values && !values.isEmpty()) {
        	String[] handles = values.split(SEPARATOR);
			uniqueHandles = new HashSet<>();
            for (int i = 0; i < handles.length; i++) {
            	uniqueHandles.add(Integer.valueOf(handles[i]));
			}
        } else {
            uniqueHandles = Collections.emptySet();
        }
        return uniqueHandles;
    }

    private void saveUniqueHandles(final Set<Integer> uniqueHandles) {
        // An empty set removes the key rather than storing an empty string. Otherwise ids are
        // joined with the separator, for example {3, 7} gives "3;7", and the decrementing size
        // counter leaves no trailing separator.
        if (uniqueHandles.isEmpty()) {
            clearUniqueIDs();
        } else {
        	StringBuilder builder = new StringBuilder();
        	int size = uniqueHandles.size();
            for (int h : uniqueHandles) {
            	builder.append(h);
            	if (--size > 0) {
            		builder.append(SEPARATOR);
            	}
            }
            prefsEditor.putString(HANDLES_KEY, builder.toString());
        }
    }

    private void clearUniqueIDs() {
        prefsEditor.remove(HANDLES_KEY);
    }

}
