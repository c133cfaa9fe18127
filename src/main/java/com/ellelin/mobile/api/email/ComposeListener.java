package com.ellelin.mobile.api.email;

/**
 * Receives the outcome of one e-mail compose.
 */
public interface ComposeListener {

	void onMailComposeResultCancelled();

	void onMailComposeResultFailed();

	void onMailComposeResultSaved();

	void onMailComposeResultSent();

}
