/*
 * Runs every write on one single-thread executor, so writes happen in the order asked and never on
 * the main thread. startRecord saves the book choice, startQuery upserts a word into history and
 * remembers it, and startUpdate refreshes the time of that remembered word; results go back
 * through a main-looper handler when a listener is given. Because lastWord is set and read on the
 * same worker, startUpdate always sees the word of the last startQuery queued before it.
 */
package com.kk.dict.helpyct.provider;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kk.dict.data.DataCallbacks;
import com.kk.dict.helpyct.provider.HistoryTable.WordRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the book choice and the words seen, one at a time, off the main thread.
 */
public class HistoryManager {
	private static HistoryManager instance;

	/**
	 * One thread means tasks never overlap, which also lets lastWord go without a lock.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The word recorded last, which is the one on screen. Touched on the worker only. */
	private String lastWord;

	public static synchronized HistoryManager get(Context context) {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	/**
	 * Saves the chosen book; a listener, when given, hears the result under token.
	 */
	public void startRecord(final int token, final Context context, final BookTable.BookRecord record,
			final DataCallbacks.Listener listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The boolean from BookTable.saveBook is passed on as the result.
				answer(listener, token, BookTable.saveBook(context, record));
			}
		});
	}

	/**
	 * Records the word as seen now: its row is refreshed, or added when it is new.
	 */
	public void startQuery(final Context context, final WordRequest request) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Set before the write, so even a failed write changes which word startUpdate will
				// touch.
				lastWord = request.word;
				ContentValues values = new ContentValues();
				values.put(HistoryTable.columnWord, request.word);
				values.put(HistoryTable.columnMeaning, request.meaning);
				// Time in milliseconds since the epoch.
				values.put(HistoryTable.columnTime, System.currentTimeMillis());
				// Update first and insert only when no row matched: the word column is unique, so
				// inserting a word already seen would fail.
				if (context.getContentResolver().update(DictProvider.HISTORY_URI, values,
						HistoryTable.columnWord + "=?", new String[]{request.word}) == 0) {
					context.getContentResolver().insert(DictProvider.HISTORY_URI, values);
				}
			}
		});
	}

	/**
	 * Refreshes the time of the history row of the word on screen, the one recorded last. index
	 * and time are that item's place and time in the caller's list.
	 */
	public void startUpdate(final int token, final Context context, int index, String time,
			final DataCallbacks.Listener listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int rows = 0;
				// Before any startQuery there is no word, so nothing is updated and the listener
				// hears false.
				if (lastWord != null) {
					ContentValues values = new ContentValues();
					values.put(HistoryTable.columnTime, System.currentTimeMillis());
					rows = context.getContentResolver().update(DictProvider.HISTORY_URI, values,
							HistoryTable.columnWord + "=?", new String[]{lastWord});
				}
				// True only when a row for that word existed and was updated.
				answer(listener, token, rows > 0);
			}
		});
	}

	private void answer(final DataCallbacks.Listener listener, final int token, final boolean result) {
		// Without a listener the result is dropped; otherwise it reaches the main thread under the
		// caller's token.
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(token, result);
				}
			});
		}
	}
}
