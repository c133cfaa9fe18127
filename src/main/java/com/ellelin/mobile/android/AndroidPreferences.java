/*
 * Key-value preferences stored in a private SharedPreferences file named after the package. Five
 * profiling keys are the exception: they live only in an in-memory map and are lost when the
 * process ends. Every read and write chooses its store by key through isRamPref.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelin.mobile.platform.Preferences;
import com.ellelin.mobile.utils.ProfilingUtils;

import java.util.HashMap;
import java.util.Map;

public class AndroidPreferences implements Preferences, ProfilingUtils.ProfilingConstants {
	private final SharedPreferences preferences;
	private Map<String, Object> ramPrefs = new HashMap<>();
	
	/**
	 * Keys must match exactly; any other key, including null, goes to SharedPreferences.
	 */
	private String[] ramPrefKeys = {
			"PROF_FPS",
			"PROF_DRAW",
			"PROF_MOTION",
			"PROF_UPD",
			"PROF_GC"
	};
	
	public AndroidPreferences(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * commit writes synchronously, so the call returns only after the value has been written.
	 */
	public void putBooleanPreference(String key, boolean value) {
		if (isRamPref(key)) {
			putRamPref(key, value);
		} else {
			preferences.edit().putBoolean(key, value).commit();
		}
	}
	
	public void putStringPreference(String key, String v) {
		if (isRamPref(key)) {
			putRamPref(key, v);
		} else {
			preferences.edit().putString(key, v).commit();
		}
	}
	
	private void putRamPref(String key, Object value) {
		ramPrefs.put(key, value);
	}
	
	public void removePreference(String key) {
		preferences.edit().remove(key).apply();
	}
	
	public String getStringPreference(String key, String defValue) {
		return isRamPref(key) ? getRamPref(key, defValue) : preferences.getString(key, defValue);
	}
	
	public boolean getBooleanPreference(String key, boolean defaultValue) {
		return isRamPref(key) ? getRamPref(key, defaultValue) : preferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * The cast is unchecked. A value read back with a different type than it was stored with fails
	 * at the caller; for example, a String stored under PROF_FPS and read through
	 * getBooleanPreference throws ClassCastException when it is unboxed.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getRamPref(String key, T defaultValue) {
		return ramPrefs.containsKey(key) ? ((T) ramPrefs.get(key)) : defaultValue;
	}
	
	private boolean isRamPref(String key) {
		boolean isRamPref = false;
		for (int i = 0; i < ramPrefKeys.length; i++) {
			if (ramPrefKeys[i].equals(key)) {
				isRamPref = true;
				break;
			}
		}
		return isRamPref;
	}
	
	@Deprecated
	public SharedPreferences getPreferences() {
		return preferences;
	}
}
