/*
 * Reads and writes single values in the settings SharedPreferences file, each getter supplying its
 * own default when the key is missing. Writes use apply, so they return before the value reaches
 * disk.
 */
package com.kk.dict.helpyct.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class SettingsStore {
	private static final String PREFS_NAME = "settings";
	/**
	 * A prefix: saveChoice appends the index, so index 3 is stored under choice_3.
	 */
	private static final String KEY_CHOICE = "choice_";
	private static final String KEY_SETTING = "text_size";
	private static final String KEY_FIRST_PROMPT = "first_prompt";
	private static final String KEY_AUTO_DOWNLOAD = "auto_download";
	private static final String KEY_SDCARD_PATH = "sdcard_path";

	/** Text sizes that the setting control steps through. */
	public static final int SETTING_SMALL = 0;
	public static final int SETTING_MEDIUM = 1;
	public static final int SETTING_LARGE = 2;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveChoice(Context context, int index, String choice) {
		prefs(context).edit().putString(KEY_CHOICE + index, choice).apply();
	}

	public static int getSetting(Context context) {
		// Medium when nothing was saved.
		return prefs(context).getInt(KEY_SETTING, SETTING_MEDIUM);
	}

	public static void setSetting(Context context, int setting) {
		prefs(context).edit().putInt(KEY_SETTING, setting).apply();
	}

	public static boolean shouldShowPrompt(Context context) {
		// True until setFirstPrompt stores otherwise, so a fresh install shows the prompt.
		return prefs(context).getBoolean(KEY_FIRST_PROMPT, true);
	}

	public static void setFirstPrompt(Context context, boolean show) {
		prefs(context).edit().putBoolean(KEY_FIRST_PROMPT, show).apply();
	}

	public static boolean isAutoDownload(Context context) {
		// Off by default; HomeActivity starts the voice download by itself only while this is on.
		return prefs(context).getBoolean(KEY_AUTO_DOWNLOAD, false);
	}

	public static void setAutoDownload(Context context, boolean auto) {
		prefs(context).edit().putBoolean(KEY_AUTO_DOWNLOAD, auto).apply();
	}

	public static String getSdcardPath(Context context) {
		// Without a saved path, the device's primary external storage directory is returned.
		return prefs(context).getString(KEY_SDCARD_PATH,
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public static void setSdcardPath(Context context, String path) {
		prefs(context).edit().putString(KEY_SDCARD_PATH, path).apply();
	}
}
