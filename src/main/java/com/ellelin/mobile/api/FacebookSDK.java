/*
 * Wraps the Facebook SDK for one BaseActivity. It logs in with read permissions, caches the
 * current profile's ID, names, access token and PNG picture, logs app events, and opens the
 * Facebook page. The constructor registers it for activity lifecycle calls; onCreate then
 * initializes the SDK, registers the login callback and profile tracker, and pushes the current
 * profile once. onActivityResult must be routed here for login results to arrive. Login outcomes
 * and profile changes reach listeners through RenderingThreadRunner.
 */
package com.ellelin.mobile.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class FacebookSDK implements FacebookCallback<LoginResult>, ActivityLifecycleListener {

	/**
	 * Width and height passed when requesting the profile picture URI.
	 */
	private static final int PICTURE_SIZE = 100;

	private final Log log;
	private final List<ProfileListener> profileListeners = new ArrayList<>();
	private AppEventsLogger statisticsLogger;
	/**
	 * The pending login's listener; at most one is held, and it is cleared once it has been told
	 * the outcome.
	 */
	private LoginListener loginListener;

	private ProfileTracker profileTracker;
	private String id;
	private String firstName;
	private String lastName;
	private byte[] picture;
	private String accessToken;
	private final BaseActivity context;
	private CallbackManager callbackManager;
	private final List<String> permissions;

	public FacebookSDK(List<String> perms) {
		log = AndroidLog.forClass(getClass());
		// Assumes the context provider returns a BaseActivity; anything else throws
		// ClassCastException.
		context = (BaseActivity) AndroidModules.ContextProvider.getContext();
		permissions = perms;
		context.addListener(this);
	}

	public void login(LoginListener loginListener) {
		// When already logged in, the new listener is neither stored nor called.
		if (!isLoggedIn()) {
			log.info("Not logged in. Will do login.");
			// A login that is already pending is failed before the new listener replaces it, so
			// the older listener still gets an answer.
			if (this.loginListener != null) {
				this.loginListener.onFail();
			}
			this.loginListener = loginListener;
			LoginManager.getInstance().logInWithReadPermissions(context, permissions);
		} else {
			log.info("Already logged in. Do nothing");
		}
	}

	public void logout() {
		if (this.loginListener != null) {
			this.loginListener.onFail();
		}
		this.loginListener = null;
		if (isLoggedIn()) {
			LoginManager.getInstance().logOut();
		}
	}

	public boolean isLoggedIn() {
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		// A token with no granted permissions counts as logged out.
		return accesstoken != null && !accesstoken.getPermissions().isEmpty();
	}

	@Override public void onCreate() {
		try {
			// The SDK is initialized once per process, but the callback manager and tracker are
			// rebuilt on each onCreate.
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
				FacebookSdk.sdkInitialize(context);
			}
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, this);
			// Creating a ProfileTracker starts tracking, and onDestroy stops it.
			profileTracker = new ProfileTracker() {
				@Override protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
					onProfileChanged(newProfile, false);
				}
			};
			Profile currentProfile = Profile.getCurrentProfile();

			log.info("onCreate", "Sending profile changed manualy. Current profile: {}", currentProfile);
			// The tracker reports only later changes, so the profile already present is pushed by
			// hand.
			onProfileChanged(currentProfile, false);

			if (isLoggedIn()) {
				AccessToken.refreshCurrentAccessTokenAsync();
			}
		} catch (Exception e) {
			// A setup failure is reported through NativeApp.serverLogWarning rather than thrown.
			NativeApp.serverLogWarning(e.getMessage(), Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * The picture downloads in the background while names and token update at once, so listeners
	 * told of the change may still read the old picture.
	 */
	private void onProfileChanged(Profile profile, boolean allowCachedRedirects) {
		log.debug("Profile changed.");
		if (profile != null) {
			Uri userImageUri = profile.getProfilePictureUri(PICTURE_SIZE, PICTURE_SIZE);
			log.debug("User pic uri: {}", userImageUri);
			ImageRequest.Builder builder = new ImageRequest.Builder(context, userImageUri);
			ImageRequest.Callback imageRequestCallback = new ImageRequest.Callback() {
				@Override public void onCompleted(ImageResponse response) {
					log.debug("Profile picture downloaded");
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// The quality of 100 is ignored for PNG, which is lossless.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						picture = stream.toByteArray();
						log.debug("Got picture bitmap of {} bytes (png)", picture.length);
					} else {
						// A failed download clears the picture instead of keeping the old one.
						picture = null;
					}
				}
			};
			ImageRequest request = builder
				.setAllowCachedRedirects(allowCachedRedirects)
				.setCallerTag(this)
				.setCallback(imageRequestCallback).build();
			ImageDownloader.downloadAsync(request);
			updateUserProfile(profile);
		} else {
			log.debug("Profile is null.");
			// A null profile clears every cached field and still notifies listeners.
			clearProfile();
		}
	}

	@Override public void onStart() {

	}

	@Override public void onResume() {

	}

	@Override public void onPause() {

	}

	@Override public void onStop() {

	}

	@Override public void onDestroy() {
		if (profileTracker != null) {
			profileTracker.stopTracking();
		}
	}

	@Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands activity results to the SDK's callback manager and returns whether it consumed
		// them.
		return callbackManager.onActivityResult(requestCode,resultCode,data);
	}

	@Override public void onSuccess(LoginResult loginResult) {
		// The listener is told on the rendering thread and then cleared, so it hears a single
		// outcome.
		new RenderingThreadRunner().run(new Runnable() {
			@Override public void run() {
				if (loginListener != null) {
					loginListener.onSuccess();
				}
				loginListener = null;
			}
		});
	}

	/**
	 * Cancel and error both report onFail.
	 */
	@Override public void onCancel() {
		new RenderingThreadRunner().run(new Runnable() {
			@Override public void run() {
				if (loginListener != null) {
					loginListener.onFail();
				}
				loginListener = null;
			}
		});
	}

	@Override public void onError(FacebookException error) {

		new RenderingThreadRunner().run(new Runnable() {
			@Override public void run() {
				if (loginListener != null) {
					loginListener.onFail();
				}
				loginListener = null;
			}
		});
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public byte[] getProfilePicture() {
		return picture;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void addListener(ProfileListener listener) {
		profileListeners.add(listener);
	}

	public void removeListener(ProfileListener listener) {
		profileListeners.remove(listener);
	}

	public void visitFacebook(String longUrl, String shortUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The app URI is tried first; the browser check reuses the same intent and overwrites its
		// data, so the started intent carries whichever URI resolved.
		if(canVisitFacebookThroughApp(intent, shortUrl) ||
			canVisitFacebookThroughBrowser(intent, longUrl, shortUrl)) {
			context.startActivity(intent);
		}
	}

	public boolean canVisitFacebook(String longUrl, String shortUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		return canVisitFacebookThroughApp(intent, shortUrl) || canVisitFacebookThroughBrowser(intent, longUrl, shortUrl);
	}

	private boolean canVisitFacebookThroughApp(Intent intent, String shortUrl) {
		intent.setData(Uri.parse("fb://page/" + shortUrl.replace("www.facebook.com/", "")));
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	private boolean canVisitFacebookThroughBrowser(Intent intent, String longUrl, String shortUrl) {
		intent.setData(Uri.parse(longUrl + "://" + shortUrl));
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	private void updateUserProfile(Profile profile) {
		AccessToken current = AccessToken.getCurrentAccessToken();
		id = profile.getId();
		firstName = profile.getFirstName();
		lastName = profile.getLastName();
		// With no current token, the previous token value is kept.
		if (current != null) {
			accessToken = current.getToken();
		}
		log.info("User profile[id={}, firstName={}, lastName={}", id, firstName, lastName);
		profileChanged();
	}

	public void clearProfile() {
		log.debug("Clearing user profile.");
		id = null;
		firstName = null;
		lastName = null;
		accessToken = null;
		picture = null;
		profileChanged();
	}

	public void initStatisticsLogger(String trackingId) {
		// Must run before statisticsEmmit, which otherwise dereferences a null logger.
		statisticsLogger = AppEventsLogger.newLogger(context);
	}

	public void statisticsEmmit(String event, String[] args) {
		Bundle parameters = new Bundle();
		// args holds key and value pairs, so {"level","3"} gives level=3; an odd count throws when
		// reading the last value.
		for (int i = 0; i < args.length; i += 2) {
			parameters.putString(args[i], args[i + 1]);
		}
		// Events ending in transaction are logged as purchases and need both price and currency:
		// "1.99" and "USD" log 1.99 US dollars, and a missing or malformed value throws.
		if (event.endsWith("transaction")) {
			String price = parameters.getString("price");
			String currency = parameters.getString("currency");
			statisticsLogger.logPurchase(BigDecimal.valueOf(Double.valueOf(price)), Currency.getInstance(currency));
		} else {
			statisticsLogger.logEvent(event, parameters);
		}
	}

	private void profileChanged() {
		new RenderingThreadRunner().run(new Runnable() {
			@Override public void run() {
				// Walks the listener list as it stands when the runnable runs.
				for (int i = 0; i < profileListeners.size(); i++) {
					profileListeners.get(i).onChanged();
				}
			}
		});
	}
}
