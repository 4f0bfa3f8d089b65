/*
 * Holds the callback through which DataManager and HistoryManager hand results back on the main
 * thread.
 */
package com.kk.dict.data;

public class DataCallbacks {

	public interface Listener {
		/**
		 * Called on the main thread with the answer to a request of that operation.
		 */
		void onResult(int operation, Object data);
	}
}
