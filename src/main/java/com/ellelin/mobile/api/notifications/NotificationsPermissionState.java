/*
 * Notification permission states; DENIED is the single constant defined.
 */
package com.ellelin.mobile.api.notifications;

public enum NotificationsPermissionState {
	DENIED
}
