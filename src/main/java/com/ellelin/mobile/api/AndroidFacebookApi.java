/*
 * Static facade over a single FacebookSDK for login, profile data, statistics events and opening
 * the Facebook page. init must run first, because every other method dereferences the static sdk
 * and throws NullPointerException while it is null.
 */
package com.ellelin.mobile.api;

import java.util.Arrays;

public final class AndroidFacebookApi {

	private static AndroidFacebookApi instance;

	private static FacebookSDK sdk;

	/**
	 * Once a call has built the sdk, later calls do nothing. Login requests only the public_profile
	 * read permission.
	 */
	public static void init() {
		if (sdk == null) {
			instance = new AndroidFacebookApi();
			sdk = new FacebookSDK(Arrays.asList("public_profile"));
		}
	}

	private AndroidFacebookApi() {
	}

	public static void initStatistics(String trackingId) {
		sdk.initStatisticsLogger(trackingId);
	}

	public static void emitStatisticsEvent(String event, String[] args) {
		// args alternates keys and values; see FacebookSDK.statisticsEmmit.
		sdk.statisticsEmmit(event, args);
	}

	public static void visitFacebook(String longUrl, String shortUrl) {
		sdk.visitFacebook(longUrl, shortUrl);
	}

	public static boolean canVisitFacebook(String longUrl, String shortUrl) {
		return sdk.canVisitFacebook(longUrl, shortUrl);
	}

	public static void login(LoginListener loginListener) {
		sdk.login(loginListener);
	}

	public static void logout() {
		sdk.logout();
	}

	public static boolean isLoggedIn() {
		return sdk.isLoggedIn();
	}

	public static String getId() {
		return sdk.getId();
	}

	public static String getFirstName() {
		return sdk.getFirstName();
	}

	public static String getLastName() {
		return sdk.getLastName();
	}

	public static byte[] getProfilePicture() {
		return sdk.getProfilePicture();
	}

	public static String getAccessToken() {
		return sdk.getAccessToken();
	}

	public static void addListener(ProfileListener listener) {
		sdk.addListener(listener);
	}

	public static void removeListener(ProfileListener listener) {
		sdk.removeListener(listener);
	}
}
