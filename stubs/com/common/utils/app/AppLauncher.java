/*
 * Small working replacement for the outside utility library's app launcher, over PackageManager.
 */
package com.common.utils.app;

import android.content.Context;
import android.content.Intent;

public class AppLauncher {

	/**
	 * Starts the package's launch activity; returns false when it has none.
	 */
	public static boolean launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
