/*
 * A word page that looks its word up in the character database manager and marks itself with the
 * character page id.
 */
package com.kk.dict.view;

import android.content.Context;

import com.kk.dict.database.zidian.ZidianDbManager;
import com.kk.dict.helpyct.R;

/**
 * The page of a single character, read from the character dictionary (zidian).
 */
public class DetailHanziView extends DetaiBaselView {

	public DetailHanziView(Context context) {
		super(context);
	}

	@Override
	public int getViewId() {
		// The base constructor makes this id the page's view id, which is how the activity and the
		// tests find the character page.
		return R.id.detail_line_id;
	}

	@Override
	protected String[] lookUp(String word) {
		return ZidianDbManager.getInstance().queryHanzi(word);
	}
}
