/*
 * Confirm button of the delete prompt: the dialog closes first, then the voice package removal
 * runs on its own thread and reports its start and result through broadcasts.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.view.ConfirmDialog;

/**
 * 删除发音包提示对话框的确定按钮：关闭对话框，开始删除
 */
public class DeleteConfirmListener implements View.OnClickListener {
	private final DownloadActivity activity;
	private final int type;
	private final ConfirmDialog dialog;

	public DeleteConfirmListener(DownloadActivity activity, int type, ConfirmDialog dialog) {
		this.activity = activity;
		this.type = type;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		VoiceDownloadManager.startDelete(activity, type);
	}
}
