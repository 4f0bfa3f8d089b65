/*
 * Static path fields filled once by init from the storage setting; they stay null until init runs.
 */
package com.kk.dict.utils;

import android.content.Context;

import com.kk.dict.helpyct.provider.SettingsStore;

/**
 * Storage paths, read at app start from the saved storage.
 */
public class PathUtils {
	public static String sdcardPath;
	/** The app's folder on the storage, which PackageMoveTask moves. */
	public static String rootPath;

	public static void init(Context context) {
		sdcardPath = SettingsStore.getSdcardPath(context);
		// The app folder ends with a slash, so "/storage/x" gives "/storage/x/kkdict_helpyct/".
		rootPath = sdcardPath + "/kkdict_helpyct/";
	}
}
