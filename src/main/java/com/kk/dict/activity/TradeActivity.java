/*
 * Shows the trade layout with no further logic; each resume and pause is reported to Analytics,
 * paired the same way as on the home screen.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kk.dict.helpyct.R;
import com.kk.dict.stats.Analytics;

/**
 * The trade screen opened from the book choice; back returns to it.
 */
public class TradeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
}
