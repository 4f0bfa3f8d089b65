/*
 * Stand-in for the Umeng analytics agent, which can't be had here (the served jar no longer has
 * updateOnlineConfig). It logs each call and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}

	public static void onEvent(Context context, String event, Map<String, String> values) {
		Log.d(TAG, "onEvent " + event + " " + values);
	}

	public static void reportError(String error) {
		Log.d(TAG, "reportError " + error);
	}
}
