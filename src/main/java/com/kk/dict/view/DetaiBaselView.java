/*
 * A vertical page of three text views for a word, its pinyin and its meaning. setWord fills them
 * through the overridable lookUp and sizes them from the saved text-size setting. Subclasses
 * choose the dictionary by overriding lookUp and mark their kind by overriding getViewId, which
 * the constructor applies as the view id. Pages are reused: release empties them, then setWord
 * refills them and applies the size again.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;

/**
 * A word page: the word, its pinyin and its meaning. The base looks nothing up; the pages of
 * characters and phrases read their dictionaries through lookUp.
 */
public class DetaiBaselView extends LinearLayout {
	/** Text size in sp of the pinyin and meaning for each setting; the word is twice as large. */
	private static final float[] TEXT_SIZES = {16, 20, 24};

	private final TextView wordText;
	private final TextView pinyinText;
	private final TextView meaningText;

	public DetaiBaselView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Converts 16 dp to pixels; a density of 2 gives 32 px on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		inflate(context, R.layout.detail_page, this);
		wordText = (TextView) findViewById(R.id.detail_word_tv_id);
		pinyinText = (TextView) findViewById(R.id.detail_pinyin_tv_id);
		meaningText = (TextView) findViewById(R.id.detail_meaning_tv_id);
		// getViewId is called from the constructor, so the subclass override decides the id; the
		// overrides return constants and need no subclass field to be set up first.
		setId(getViewId());
	}

	/**
	 * Shows the word with its pinyin and meaning, in the current text size: a page taken again
	 * from the pool may have missed a change of the setting while it was not shown.
	 */
	public void setWord(String word) {
		wordText.setText(word);
		String[] row = lookUp(word);
		if (row == null) {
			// Not found: the pinyin is emptied and the meaning shows the not-found string.
			pinyinText.setText(null);
			meaningText.setText(R.string.detail_not_found);
		} else {
			// The lookUp row holds the pinyin at index 0 and the meaning at index 1.
			pinyinText.setText(row[0]);
			meaningText.setText(row[1]);
		}
		setSetting(SettingsStore.getSetting(getContext()));
	}

	/**
	 * @param setting one of SettingsStore.SETTING_SMALL, SETTING_MEDIUM, SETTING_LARGE
	 */
	public void setSetting(int setting) {
		// The setting indexes the table directly, so it must be 0 to 2; a setting of 2 gives 24 sp
		// text and a 48 sp word.
		float size = TEXT_SIZES[setting];
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * 2);
		pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Clears the texts of the word the page showed, before the page is reused for another.
	 */
	public void release() {
		// Sizes are not reset here, since setWord applies the current setting again.
		wordText.setText(null);
		pinyinText.setText(null);
		meaningText.setText(null);
	}

	/**
	 * @return the kind of page, which is also its view id; none for the base
	 */
	public int getViewId() {
		return View.NO_ID;
	}

	/**
	 * @return the word's pinyin and meaning, or null when it is not found
	 */
	protected String[] lookUp(String word) {
		return null;
	}
}
