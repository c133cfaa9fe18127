package com.ellelin.mobile.api.statistics.appsflyer;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static; appsFlyerInit must run before emitting, setting the customer id or
 * reading the UID, because until then appsFlyerSDK is null.
 */
public final class AndroidAppsFlyerApi {

    private static AndroidAppsFlyerApi instance;
    private static AppsFlyerSDK appsFlyerSDK;
    /**
     * Both flags default to true and are passed to the SDK when appsFlyerInit creates it.
     */
    private static boolean trackIMEI = true;
    private static boolean trackAndroidID = true;

    private AndroidAppsFlyerApi() {}

    public static void init() {
        if (instance == null) {
            instance = new AndroidAppsFlyerApi();
        }
    }

    /** 
	@param event event name
	@param myParamAndStrings alternating keys and values
	@param revenue purchase revenue, 0 for a plain event */
	 
	public static void appsFlyerEmit(final String event, final String[] myParamAndStrings, final double revenue)
	{
	    Map<String, String> map = null;
	    if (myParamAndStrings != null)
	    {
	        map = new HashMap <String, String>();
	        // Keys sit at even indexes and values at the following odd ones, so the array length
	        // must be even. A null array sends a null map.
	        for (int i=0; i < myParamAndStrings.length; i+=2)
	        {
	            map.put(myParamAndStrings[i],myParamAndStrings[i+1]);
	        }
	    }
	
	    appsFlyerSDK.trackEvent(event, map, revenue);
	}

	/** 
	@param kDEV_KEY_PARAM AppsFlyer dev key
	@param kAPP_ID_PARAM app id, not used here */
	 
	public static void appsFlyerInit(final String kDEV_KEY_PARAM, final String kAPP_ID_PARAM)
	{
	    appsFlyerSDK = new AppsFlyerSDK(kDEV_KEY_PARAM, trackIMEI, trackAndroidID);
	}

	public static void appsFlyerSetCustomerId(final String customerUserId)
	{
	    appsFlyerSDK.setCustomerId(customerUserId);
	}

	public static String getAppsFlyerUID()
	{
	    return appsFlyerSDK.getAppsFlyerUID();
	}

	/** Applies to the SDK if it exists and is remembered for a later init. */
	public static void setCollectIMEI(boolean b)
	{
	    if (null != appsFlyerSDK)
	    {
	        appsFlyerSDK.setCollectIMEI(b);
	    }

	    // The flag is stored even when no SDK exists yet, so a later appsFlyerInit uses it.
	    trackIMEI = b;
	}

	/** Applies to the SDK if it exists and is remembered for a later init. */
	public static void setCollectAndroidID(boolean b)
	{
	    if (null != appsFlyerSDK)
	    {
	        appsFlyerSDK.setCollectAndroidID(b);
	    }
	    trackAndroidID = b;
	}
}
