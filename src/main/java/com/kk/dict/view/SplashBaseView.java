/*
 * A package-private base that inflates the subclass's layout into a centred vertical column and
 * finds the shared spinner, title and message views in it, so every such layout must contain those
 * ids. The failed flag is set only by showFailure and decides whether back finishes the activity.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.helpyct.R;

/**
 * What the guide and the splash view share: a spinner while the databases load, and a title with
 * a message when loading fails.
 */
abstract class SplashBaseView extends LinearLayout {
	/**
	 * Protected so that subclasses can also hide the spinner when loading succeeds.
	 */
	protected final View progress;
	private final TextView titleText;
	private final TextView messageText;
	private boolean failed;

	SplashBaseView(Context context, int layout) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		inflate(context, layout, this);
		progress = findViewById(R.id.splash_progress_id);
		titleText = (TextView) findViewById(R.id.splash_title_id);
		messageText = (TextView) findViewById(R.id.splash_message_id);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
		// Title and message are made visible only once they are set, so a layout can start with
		// them hidden.
		titleText.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		messageText.setText(resId);
		messageText.setVisibility(View.VISIBLE);
	}

	/**
	 * Loading stopped: the spinner goes and back leaves the app.
	 */
	protected void showFailure() {
		failed = true;
		progress.setVisibility(View.GONE);
	}

	/**
	 * While loading, back is ignored so that the copy is not cut off; after a failure it closes
	 * the screen.
	 */
	public void handleBackPressed() {
		// The context must be an Activity, since it is cast to one in order to finish it.
		if (failed) {
			((Activity) getContext()).finish();
		}
	}
}
