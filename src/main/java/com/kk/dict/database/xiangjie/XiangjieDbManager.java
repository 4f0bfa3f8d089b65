/*
 * Names the explanations file, xiangjie_helpyct.db, and inherits everything else; with no queries
 * of its own it is only opened, versioned and closed.
 */
package com.kk.dict.database.xiangjie;

import com.kk.dict.database.DbManager;

/**
 * The detailed explanations database. It is copied and versioned with the others.
 */
public class XiangjieDbManager extends DbManager {
	private static final XiangjieDbManager instance = new XiangjieDbManager();

	public static XiangjieDbManager getInstance() {
		return instance;
	}

	@Override
	public String getDbName() {
		return "xiangjie_helpyct.db";
	}
}
