/*
 * A progress dialog with an indeterminate spinner whose message can be set from a string resource.
 */
package com.kk.dict.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框：标题、提示语和转动的进度
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public void setMessage(int resId) {
		// Resolves the resource to its text for the CharSequence setter.
		setMessage(getContext().getString(resId));
	}
}
