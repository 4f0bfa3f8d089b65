/*
 * Confirm button of the move-data prompt: the dialog closes, then a PackageMoveTask of the
 * download page is started with the old and new paths.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * 转移数据提示对话框的确定按钮：关闭对话框，把数据从旧的存储位置转移到新的
 */
public class MoveConfirmListener implements View.OnClickListener {
	private final DownloadActivity activity;
	private final ConfirmDialog dialog;
	private final String oldPath;
	private final String newPath;

	public MoveConfirmListener(DownloadActivity activity, ConfirmDialog dialog, String oldPath,
			String newPath) {
		this.activity = activity;
		this.dialog = dialog;
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// PackageMoveTask is an inner class of DownloadActivity, so it is created through the
		// activity instance with activity.new.
		activity.new PackageMoveTask(activity, oldPath, newPath).execute();
	}
}
