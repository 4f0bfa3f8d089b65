/*
 * A horizontal bar inflated from a layout; its back and setting views both send clicks to this
 * view's onClick, which passes them to one listener. A setting click first steps and saves the
 * text-size setting, then hands the new value on so the host can resize its pages.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.helpyct.provider.WordTable.WordKey;

/**
 * The bar above the word pages: back, the screen's title, the word on screen and the control
 * that steps the text-size setting.
 */
public class HeaderView extends LinearLayout implements View.OnClickListener {

	public interface OnHeaderActionListener {
		void onBackClicked();

		void onSettingChanged(int newSetting);
	}

	private final TextView titleText;
	private final TextView wordText;
	/**
	 * Null until setListener is called; while it is null every click is ignored, and the setting
	 * is not stepped either.
	 */
	private OnHeaderActionListener listener;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.header_view, this);
		titleText = (TextView) findViewById(R.id.header_title_id);
		wordText = (TextView) findViewById(R.id.header_word_id);
		findViewById(R.id.header_back_id).setOnClickListener(this);
		findViewById(R.id.header_setting_id).setOnClickListener(this);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	public void setWord(WordKey key) {
		// Only the word is shown; the key's meaning is not used here.
		wordText.setText(key.word);
	}

	public void setListener(OnHeaderActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.header_back_id) {
			listener.onBackClicked();
		} else if (v.getId() == R.id.header_setting_id) {
			// Small, medium, large, then small again
			int setting = (SettingsStore.getSetting(getContext()) + 1) % (SettingsStore.SETTING_LARGE + 1);
			// The setting is saved before the listener hears of it, so a listener that reads
			// SettingsStore already sees the new value; with large as 2, large steps to (2 + 1) %
			// 3 = 0.
			SettingsStore.setSetting(getContext(), setting);
			listener.onSettingChanged(setting);
		}
	}
}
