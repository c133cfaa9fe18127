package com.ellelin.mobile.api.notifications;

public interface RemoteRegistrationListener {

	/**
	 * @param token the push registration id
	 */
	void onSuccess(String token);

	void onFail();

}
