/*
 * Names of the history table and its columns, its creation SQL, and the request that
 * HistoryManager.startQuery records.
 */
package com.kk.dict.helpyct.provider;

/**
 * The words seen on the word pages, one row per word, reached through DictProvider.
 */
public class HistoryTable {
	public static final String tableName = "history";
	public static final String columnWord = "word";
	public static final String columnMeaning = "meaning";
	public static final String columnTime = "time";
	/**
	 * UNIQUE on word keeps one row per word, which HistoryManager relies on when it updates before
	 * inserting; IF NOT EXISTS makes repeated creation harmless.
	 */
	public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"" + tableName + "\"( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			columnWord + " TEXT UNIQUE, " +
			columnMeaning + " TEXT, " +
			columnTime + " INTEGER)";

	public static class WordRequest {
		public String word;
		public String meaning;

		public WordRequest(String word, String meaning) {
			this.word = word;
			this.meaning = meaning;
		}
	}
}
