/*
 * Reads the book and word lists from vocabulary.db through the shared read-only connection, each
 * as a list in id order. A failed open or query gives an empty list rather than null, so the
 * screens can show nothing without checking.
 */
package com.kk.dict.database.vocabulary;

import android.database.Cursor;

import com.kk.dict.data.model.BookGroup.BookInfo;
import com.kk.dict.database.DbManager;
import com.kk.dict.utils.Entity.BookListItemInfo;

import java.util.ArrayList;

/**
 * The word lists: books, grouped by level, and the words of each book.
 */
public class VocabularyDbManager extends DbManager {
	private static final VocabularyDbManager instance = new VocabularyDbManager();

	public static VocabularyDbManager getInstance() {
		return instance;
	}

	@Override
	public String getDbName() {
		return "vocabulary.db";
	}

	public ArrayList<BookInfo> getBooks(int group) {
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		Cursor cursor = query("SELECT id, name, description FROM book WHERE group_id = ? ORDER BY id",
				String.valueOf(group));
		// A null cursor means the open or query failed; the list is then returned empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookInfo info = new BookInfo();
				info.id = cursor.getInt(0);
				info.name = cursor.getString(1);
				info.description = cursor.getString(2);
				books.add(info);
			}
			cursor.close();
		}
		return books;
	}

	public ArrayList<BookListItemInfo> getWords(int bookId) {
		ArrayList<BookListItemInfo> words = new ArrayList<BookListItemInfo>();
		Cursor cursor = query("SELECT word, meaning FROM word WHERE book_id = ? ORDER BY id",
				String.valueOf(bookId));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Only word and meaning come from the table; the third constructor argument is
				// null.
				words.add(new BookListItemInfo(cursor.getString(0), cursor.getString(1), null));
			}
			cursor.close();
		}
		return words;
	}
}
