package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * 转移数据提示对话框的取消按钮：关闭对话框
 */
public class MoveDialogDismissListener implements View.OnClickListener {
	private final ConfirmDialog dialog;

	public MoveDialogDismissListener(DownloadActivity activity, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
