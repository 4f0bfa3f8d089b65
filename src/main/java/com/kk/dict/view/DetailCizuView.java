/*
 * A word page that looks its word up in the phrase database manager and marks itself with the
 * phrase page id.
 */
package com.kk.dict.view;

import android.content.Context;

import com.kk.dict.database.ciku.CikuDbManager;
import com.kk.dict.helpyct.R;

/**
 * The page of a phrase of two or more characters, read from the phrase dictionary (ciku).
 */
public class DetailCizuView extends DetaiBaselView {

	public DetailCizuView(Context context) {
		super(context);
	}

	@Override
	public int getViewId() {
		// The base constructor makes this id the page's view id, which is how the activity and the
		// tests find the phrase page.
		return R.id.cizu_line_id;
	}

	@Override
	protected String[] lookUp(String word) {
		return CikuDbManager.getInstance().queryCizu(word);
	}
}
