/*
 * Static wrappers that pass lifecycle calls, events and error reports on to the MobclickAgent
 * analytics library, so callers never use it directly. reportError also writes the same text to
 * the log as a warning.
 */
package com.kk.dict.stats;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The app's one analytics entry point; every call hands on to MobclickAgent.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void logEvent(Context context, String event) {
		MobclickAgent.onEvent(context, event);
	}

	public static void onEventValue(Context context, String event, String key, String value) {
		// Puts the one key and value into a one-entry map, the form that the attribute overload of
		// onEvent takes.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, event, map);
	}

	/**
	 * @param location file name and line where the error was caught
	 * @param message the error's description
	 */
	public static void reportError(String location, String message) {
		// Location and message are joined by a single space, so "Foo.java:12" and "null row"
		// become "Foo.java:12 null row".
		Log.w(TAG, location + " " + message);
		MobclickAgent.reportError(location + " " + message);
	}
}
