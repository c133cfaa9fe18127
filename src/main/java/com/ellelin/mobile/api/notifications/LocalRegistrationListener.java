/*
 * Two callbacks telling the caller whether a registration succeeded or failed.
 */
package com.ellelin.mobile.api.notifications;

public interface LocalRegistrationListener {

	void onSuccess();

	void onFail();

}
