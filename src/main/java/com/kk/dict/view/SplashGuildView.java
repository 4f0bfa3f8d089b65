/*
 * The splash for the first run. The host reports the vocabulary stage and then the overall load
 * result, and the view switches its stage text, spinner and enter button to match. Pressing enter
 * starts the book choice screen and then tells the dismiss listener, if one is set.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.activity.ChooseBookActivity;
import com.kk.dict.helpyct.R;

/**
 * The first-run guide: shows the databases' progress and, once all are in, offers to enter the
 * book choice.
 */
public class SplashGuildView extends SplashBaseView {

	public interface OnGuildDismissListener {
		void onGuildDismiss();
	}

	private final TextView stageText;
	private final View enterButton;
	private OnGuildDismissListener listener;

	public SplashGuildView(Context context) {
		super(context, R.layout.splash_guild);
		stageText = (TextView) findViewById(R.id.splash_stage_id);
		enterButton = findViewById(R.id.splash_enter_id);
		enterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book choice screen starts first; the listener is told afterwards.
				getContext().startActivity(new Intent(getContext(), ChooseBookActivity.class));
				if (listener != null) {
					listener.onGuildDismiss();
				}
			}
		});
	}

	public void setOnDismissListener(OnGuildDismissListener listener) {
		this.listener = listener;
	}

	/**
	 * The first stage is the vocabulary copy; false means it failed.
	 */
	public void setFirstStageDone(boolean done) {
		if (done) {
			stageText.setText(R.string.splash_first_stage_done);
		} else {
			// A failed first stage hides the stage text and enters the shared failure state, so
			// back then finishes the activity.
			stageText.setVisibility(View.GONE);
			showFailure();
		}
	}

	public void setLoadFinished(boolean finished) {
		if (finished) {
			// On success the spinner and stage text are hidden and only then is the enter button
			// shown.
			progress.setVisibility(View.GONE);
			stageText.setVisibility(View.GONE);
			enterButton.setVisibility(View.VISIBLE);
		} else {
			enterButton.setVisibility(View.GONE);
			showFailure();
		}
	}
}
