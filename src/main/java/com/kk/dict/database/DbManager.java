/*
 * Each subclass names a database file; the base resolves it under PathUtils.rootPath, opens it
 * read-only on first use and keeps that one connection until closeDatabase. query and queryRow
 * build on getDatabase and turn every open or query failure into null after logging it through
 * ErrorLogger, so callers test for null instead of catching. The connection is guarded by the
 * instance lock, and closeDatabase must run before the root changes, since the path is read again
 * only when a connection is opened.
 */
package com.kk.dict.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.kk.dict.utils.ErrorLogger;
import com.kk.dict.utils.PathUtils;

import java.io.File;

/**
 * What the bundled database managers share: where the file lies, its version and one read-only
 * connection, opened when first needed.
 */
public abstract class DbManager {
	/**
	 * One connection per manager; null until first use and again after a close or a failed open.
	 */
	private SQLiteDatabase database;

	/** The file's name, the same as its asset's. */
	public abstract String getDbName();

	/**
	 * The folder of the databases, created when missing so that a copy can write into it.
	 */
	public String getDbDir() {
		// rootPath is read on every call, so a changed root takes effect at the next open.
		String dir = PathUtils.rootPath + "database/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	public boolean isDbExists() {
		return new File(getDbDir() + getDbName()).exists();
	}

	/**
	 * The file's SQLite user_version, or 0 when it cannot be opened.
	 */
	public int getVersion() {
		// Opens the database when needed, so asking for the version also leaves a connection open.
		SQLiteDatabase db = getDatabase();
		return db == null ? 0 : db.getVersion();
	}

	public synchronized void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * The open connection, or null when the file cannot be opened; that failure is recorded so
	 * that the next launch copies the databases again.
	 */
	protected synchronized SQLiteDatabase getDatabase() {
		// A connection closed elsewhere is replaced too, not only a missing one.
		if (database == null || !database.isOpen()) {
			try {
				database = SQLiteDatabase.openDatabase(getDbDir() + getDbName(), null,
						SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				ErrorLogger.recordDatabaseFailure(getDbName(), e);
				database = null;
			}
		}
		return database;
	}

	/**
	 * The query's cursor, or null when the database cannot be opened or the query fails.
	 */
	protected Cursor query(String sql, String... args) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}
		try {
			// args bind to the ? marks, so the caller's values are never spliced into the SQL
			// text.
			return db.rawQuery(sql, args);
		} catch (SQLiteException e) {
			ErrorLogger.recordDatabaseFailure(getDbName(), e);
			return null;
		}
	}

	/**
	 * The first row of a query as its text columns, or null when there is none or the query fails.
	 */
	protected String[] queryRow(String sql, String... args) {
		Cursor cursor = query(sql, args);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, the same as a failure, so callers cannot tell the two
			// apart.
			if (!cursor.moveToFirst()) {
				return null;
			}
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				// Every column is read as text; a query of pinyin and meaning yields a two-element
				// array in that order.
				row[i] = cursor.getString(i);
			}
			return row;
		} finally {
			// The cursor is closed on every path, the empty result included.
			cursor.close();
		}
	}
}
