/*
 * Static warning loggers plus one process-wide failure flag. The database managers set the flag
 * when an open fails, and shouldResetDatabases hands the flag out a single time before clearing
 * it.
 */
package com.kk.dict.utils;

import android.util.Log;

/**
 * Logs values that the code did not expect, and remembers a bundled database that failed to open
 * so that the next launch copies the databases again.
 */
public class ErrorLogger {
	private static final String TAG = "ErrorLogger";

	/**
	 * volatile, so a failure set on a database thread is seen by whichever thread later reads the
	 * flag.
	 */
	private static volatile boolean databaseFailed;

	public static void logUnexpected(int what) {
		Log.w(TAG, "unexpected message: " + what);
	}

	public static void logUnhandled(int operation) {
		Log.w(TAG, "unhandled operation: " + operation);
	}

	public static void logUnknownType(int type) {
		Log.w(TAG, "unknown type: " + type);
	}

	public static void logUnknownResult() {
		Log.w(TAG, "unknown result");
	}

	/**
	 * Called by the database managers when a bundled database cannot be opened.
	 */
	public static void recordDatabaseFailure(String dbName, Exception e) {
		// Only the flag is kept, not which database failed, so any single failure makes the copy
		// cover all of them.
		Log.w(TAG, "database failed: " + dbName + " " + e);
		databaseFailed = true;
	}

	/**
	 * True once after a database failure was recorded; reading it clears it.
	 */
	public static boolean shouldResetDatabases() {
		boolean reset = databaseFailed;
		databaseFailed = false;
		return reset;
	}
}
