/*
 * A dialog without a title, holding a message and two buttons whose texts and click listeners the
 * caller sets after construction. The layout's views are looked up once, in the constructor.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.helpyct.R;

/**
 * 确认对话框：确定按钮交给确认监听，取消按钮交给关闭监听
 */
public class ConfirmDialog extends Dialog {
	private TextView messageText;
	private Button positiveButton;
	private Button negativeButton;

	public ConfirmDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		messageText = (TextView) findViewById(R.id.text_confirm_message);
		positiveButton = (Button) findViewById(R.id.button_confirm_positive);
		negativeButton = (Button) findViewById(R.id.button_confirm_negative);
	}

	public void setMessage(int resId) {
		messageText.setText(resId);
	}

	public void setPositiveButton(int resId) {
		positiveButton.setText(resId);
	}

	public void setNegativeButton(int resId) {
		negativeButton.setText(resId);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		// The listener replaces the button's click handling, so the dialog stays open unless the
		// listener dismisses it.
		positiveButton.setOnClickListener(listener);
	}

	public void setDismissListener(View.OnClickListener listener) {
		// As with the confirm button, the click itself does not dismiss the dialog.
		negativeButton.setOnClickListener(listener);
	}
}
