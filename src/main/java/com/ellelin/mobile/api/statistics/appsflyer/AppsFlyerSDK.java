/*
 * Wraps the AppsFlyer library for the current BaseActivity. Building it with a dev key sets the
 * IMEI and Android ID collection flags, starts tracking and launches
 * AppsflyerRegistrationIntentService, all on the UI thread. Event and customer-id calls are posted
 * to the same UI thread, so they run after any init already queued there. The AppsFlyer UID is
 * fetched on a background AsyncTask and kept in a static field shared by all instances.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSDK{
	
	private static String TAG = "AppsFlyerSDK";
	/**
	 * Stays null until a lookup returns a value, so a null result makes the next getAppsFlyerUID
	 * call try again.
	 */
	private static String appsflyerUID = null;
	private BaseActivity activity;
	
	public AppsFlyerSDK(){
		this.activity = (BaseActivity)AndroidModules.ContextProvider.getContext();
	}
	
	public AppsFlyerSDK(String devKey, final boolean trackImei, final boolean trackAndroidID){
		this();
		init(devKey, trackImei, trackAndroidID);
	}
	
	public void init(final String devKey, final boolean trackImei, final boolean trackAndroidID) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The collection flags are applied before startTracking so they are already in
				// effect when tracking begins.
				setCollectIMEI(trackImei);
				setCollectAndroidID(trackAndroidID);
				
				//You need to set the GCM Sender ID to the App Flyer server
				AppsFlyerLib.getInstance().setGCMProjectNumber("YOUR_GCM_SENDER_ID");
				AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);
				activity.startService(new Intent(activity, AppsflyerRegistrationIntentService.class));

			}
		});
	}
	
	public void setCustomerId(final String customerId) {
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Application app = activity.getApplication();
				Map<String, Object> eventValue = new HashMap<String, Object>();
				// Besides setting the user id, a separate "customer_id" event sends it under
				// af_customer_user_id.
				eventValue.put("af_customer_user_id", customerId);
				AppsFlyerLib.getInstance().setCustomerUserId(customerId);
				AppsFlyerLib.getInstance().trackEvent(app, "customer_id", eventValue);
				
			}
		});
	}
	
	public void trackEvent(String event, Map eventValues, Double value) {
		final String keyEvent = event;
		final Double keyValue = value;
		// A null map becomes an empty one, so the non-purchase branch can call putAll without a
		// check.
		final Map keyEventValues = eventValues != null ? eventValues : new HashMap();
		
		final Application app = activity.getApplication();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String eventName = keyEvent;
				
				Map<String, Object> eventValue = new HashMap<String, Object>();

				// a positive value marks an in-app purchase
				if (keyValue > 0) {
					// For value 4.99 and {"iap id"="gems", "currency"="USD"} the event is sent as
					// af_purchase with af_revenue 4.99, af_content_type InApp, af_content_id gems
					// and af_currency USD; other keys are dropped and missing ones go in as null.
					eventValue.put("af_revenue", keyValue);
					eventValue.put("af_content_type", "InApp");
					eventValue.put("af_content_id", keyEventValues.get("iap id"));
					eventValue.put("af_currency", keyEventValues.get("currency"));
					eventName = "af_purchase";
				} else {
					eventValue.putAll(keyEventValues);
				}
				
				AppsFlyerLib.getInstance().trackEvent(app, eventName, eventValue);
			}
		});
	}
	
	/** Returns the AppsFlyer UID. Can be called after startTracking(app) is called */
	public String getAppsFlyerUID() {
		try {
			if (appsflyerUID == null ) {
			    // get() blocks the caller until doInBackground returns; any exception is swallowed
			    // and the cached value is returned as it was.
			    appsflyerUID = (String)new AFgetUIDWorkTask().execute(activity).get();
			}
		} catch (Exception e) {
		}
		return appsflyerUID;
	}

	public void setCollectIMEI(boolean val){
		AppsFlyerLib.getInstance().setCollectIMEI(val);
	}
	
	public void setCollectAndroidID(boolean val){
		AppsFlyerLib.getInstance().setCollectAndroidID(val);
	}

	private static class AFgetUIDWorkTask extends AsyncTask {

		@Override
		protected String  doInBackground(Object[] objects) {
			Context context = (Context) objects[0];
			return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		}
	}
	
}
