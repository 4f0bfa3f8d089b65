/*
 * Character lookup over zidian_helpyct.db through one shared instance; queryHanzi returns the
 * first matching row as pinyin, then meaning.
 */
package com.kk.dict.database.zidian;

import com.kk.dict.database.DbManager;

/**
 * The character dictionary: each character's pinyin and meaning.
 */
public class ZidianDbManager extends DbManager {
	private static final ZidianDbManager instance = new ZidianDbManager();

	public static ZidianDbManager getInstance() {
		return instance;
	}

	@Override
	public String getDbName() {
		return "zidian_helpyct.db";
	}

	/**
	 * @return the character's pinyin and meaning, or null when it is not in the dictionary
	 */
	public String[] queryHanzi(String hanzi) {
		// hanzi is bound to the ? mark; a miss and a failed query both come back as null.
		return queryRow("SELECT pinyin, meaning FROM zidian WHERE hanzi = ?", hanzi);
	}
}
