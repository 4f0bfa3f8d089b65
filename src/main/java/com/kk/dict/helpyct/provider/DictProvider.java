/*
 * Serves two tables of a private SQLite file as a ContentProvider: the table comes from the URI's
 * last path segment, checked against the two known names, and each operation hands the caller's
 * selection and values straight to SQLiteDatabase. The helper creates the file on first access,
 * making the book table with the row from BookTable.insertRowSql and the history table.
 */
package com.kk.dict.helpyct.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own records: the chosen book (my_book) and the words seen (history). A URI's last
 * segment names the table.
 */
public class DictProvider extends ContentProvider {
	public static final String AUTHORITY = "com.kk.dict.helpyct.provider";
	/**
	 * The URIs callers pass for the book choice and for the history; their last segments are the
	 * table names that table accepts.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BookTable.tableName);
	public static final Uri HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + HistoryTable.tableName);

	private static final String DB_NAME = "helpyct.db";
	private static final int DB_VERSION = 1;

	/**
	 * Created in onCreate; the file itself is opened only on the first query or write.
	 */
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Any other last segment throws IllegalArgumentException, so a URI ending in a row id, such as
	 * .../history/5, is refused too.
	 */
	private static String table(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!BookTable.tableName.equals(table) && !HistoryTable.tableName.equals(table)) {
			throw new IllegalArgumentException("unknown uri: " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A plain table query, with no grouping or having clause.
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// insert gives -1 on failure, returned here as a null URI; otherwise the new row id is
		// appended, as in .../history/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file does not exist yet, so the book row is inserted once, at
			// creation.
			db.execSQL(BookTable.createTableSql);
			db.execSQL(BookTable.insertRowSql);
			db.execSQL(HistoryTable.createTableSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
