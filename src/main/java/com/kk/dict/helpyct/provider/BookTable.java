/*
 * Keeps one book record in the row with _id 1 of the "my_book" table, reached through
 * DictProvider's content URI. loadBook reads that row into a BookRecord, saveBook writes the
 * record's fields plus the current time into it, and setTimeFlag overwrites only its time column
 * with 0 or 1. The row must already exist, because both writers update rather than insert.
 * Failures are reported to Analytics and swallowed, so callers only see a default record or a
 * false result.
 */
package com.kk.dict.helpyct.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.kk.dict.stats.Analytics;

public class BookTable {
    private static final int version = 1;
    public static final String tableName = "my_book";
    /**
     * Column order here matters because insertRowSql supplies its values by position, with no
     * column list.
     */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\"( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "book_id INTEGER, " +
            "book_name TEXT, " +
            "book_description TEXT, " +
            "book_title TEXT, " +
            "time INTEGER)";

    /**
     * Seeds row 1 with book_id 0, single-space strings and time 0. Every read and write selects
     * _id=1, so without this row updates affect nothing and loadBook returns an empty record.
     */
    public static final String insertRowSql = "INSERT INTO \"" + tableName + "\" " + "VALUES (1, 0, \" \", \" \", \" \", 0)";

    private static final String columnId = "_id";           //INT
    private static final String columnBookId = "book_id";         //INT
    private static final String columnBookName = "book_name";       //STRING
    private static final String columnBookDescription = "book_description"; //STRING
    private static final String columnBookTitle = "book_title";        //STRING
    private static final String columnTime = "time";

    /**
     * Holder for one row. An instance that was never filled from the table keeps rowId and bookId
     * at 0 and its strings null.
     */
    public static class BookRecord {
        public int rowId;
        public int bookId;
        public String name;
        public String description;
        public String title;
        public long time;

        public BookRecord() {

        }

        public BookRecord(int bookId) {
            this.bookId = bookId;
        }
    }

    /**
     * Always returns a record, never null: if the query fails or finds no row, the fields keep
     * their defaults.
     */
    public static BookRecord loadBook(Context context) {
        BookRecord book = new BookRecord();

        Cursor cursor = null;
        String[] columns = new String[]{
                columnId,
                columnBookId,
                columnBookName,
                columnBookDescription,
                columnBookTitle,
                columnTime
        };
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The selection is the literal "_id=1", so at most the seeded row is matched and only
            // the first row is read.
            cursor = contentResolver.query(DictProvider.CONTENT_URI, columns, columnId + "=1", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex(columnId);
                int bookIdIndex = cursor.getColumnIndex(columnBookId);
                int bookNameIndex = cursor.getColumnIndex(columnBookName);
                int bookDescIndex = cursor.getColumnIndex(columnBookDescription);
                int bookTitleIndex = cursor.getColumnIndex(columnBookTitle);
                int timeIndex = cursor.getColumnIndex(columnTime);

                book.rowId = cursor.getInt(idIndex);
                book.bookId = cursor.getInt(bookIdIndex);
                book.name = cursor.getString(bookNameIndex);
                book.description = cursor.getString(bookDescIndex);
                book.title = cursor.getString(bookTitleIndex);
                book.time = cursor.getLong(timeIndex);
            }
        } catch (Exception e) {
            // A Throwable created here has this method as its first stack frame, so the report
            // carries this file's name and the line of this catch block.
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            Analytics.reportError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    public static boolean saveBook(Context context, BookRecord book) {
        int result = 0;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(columnBookId, book.bookId);
            contentValues.put(columnBookName, book.name);
            contentValues.put(columnBookDescription, book.description);
            contentValues.put(columnBookTitle, book.title);
            // Stamps the current time into the same column setTimeFlag uses, so a save replaces
            // any earlier 0/1 flag.
            contentValues.put(columnTime, System.currentTimeMillis());

            // update returns the number of rows changed, which is 0 when row 1 is missing, so the
            // method then returns false.
            result = contentResolver.update(DictProvider.CONTENT_URI, contentValues, columnId + "=1", null);
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            Analytics.reportError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }

        return result > 0;
    }

    // Writes 0 (flag set) or 1 (flag cleared) into the time column of row 1
    public static boolean setTimeFlag(Context context, boolean useSystemStrategy) {
        int timeFlag = useSystemStrategy ? 0 : 1;
        int result = 0;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // Only the time column is written, so the book fields stay as they were; a later
            // saveBook overwrites this flag with a timestamp.
            contentValues.put(columnTime, timeFlag);

            result = contentResolver.update(DictProvider.CONTENT_URI, contentValues, columnId + "=1", null);
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            Analytics.reportError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }

        return result > 0;
    }
}
