/*
 * A mutable word-and-meaning pair with public fields; HeaderView shows only its word, and the
 * empty constructor leaves both fields null.
 */
package com.kk.dict.helpyct.provider;

public class WordTable {

	/**
	 * A word with its meaning, as the header shows it.
	 */
	public static class WordKey {
		public String word;
		public String meaning;

		public WordKey() {
		}

		public WordKey(String word, String meaning) {
			this.word = word;
			this.meaning = meaning;
		}
	}
}
