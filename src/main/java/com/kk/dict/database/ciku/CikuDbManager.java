/*
 * Phrase lookup over ciku_helpyct.db through one shared instance; queryCizu returns the first
 * matching row's pinyin and meaning as a two-element array.
 */
package com.kk.dict.database.ciku;

import com.kk.dict.database.DbManager;

/**
 * The phrase dictionary: each phrase's pinyin and meaning.
 */
public class CikuDbManager extends DbManager {
	private static final CikuDbManager instance = new CikuDbManager();

	public static CikuDbManager getInstance() {
		return instance;
	}

	@Override
	public String getDbName() {
		return "ciku_helpyct.db";
	}

	/**
	 * @return the phrase's pinyin and meaning, or null when it is not in the dictionary
	 */
	public String[] queryCizu(String cizu) {
		// An exact match on cizu; when several rows match, only the first returned is used.
		return queryRow("SELECT pinyin, meaning FROM ciku WHERE cizu = ?", cizu);
	}
}
