/*
 * Runs each request on a new thread, looks up the data for its operation code and posts the answer
 * to the listener through a main-looper handler. Only the book list operation is known; any other
 * code is logged and the listener never hears back.
 */
package com.kk.dict.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kk.dict.database.vocabulary.VocabularyDbManager;
import com.kk.dict.utils.ErrorLogger;

/**
 * Answers data requests off the main thread and delivers the answer on it.
 */
public class DataManager {
	/** The books of the group given as the parameter. */
	public static final int OPERATION_BOOK_LIST = 4015;

	private static DataManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Creates one shared instance on first call; synchronized so two first callers cannot create
	 * two.
	 */
	public static synchronized DataManager get(Context context) {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void request(final int operation, final long param, final DataCallbacks.Listener listener) {
		new Thread() {
			@Override
			public void run() {
				final Object data;
				switch (operation) {
				case OPERATION_BOOK_LIST:
					// The book list takes the param as its group id, narrowed to int.
					data = VocabularyDbManager.getInstance().getBooks((int) param);
					break;
				default:
					ErrorLogger.logUnhandled(operation);
					return;
				}
				// Posting moves the callback to the main thread, so listeners may touch views
				// directly.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(operation, data);
					}
				});
			}
		}.start();
	}
}
