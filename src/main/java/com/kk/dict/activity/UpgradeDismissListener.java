package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络升级提示对话框的取消按钮：关闭对话框
 */
public class UpgradeDismissListener implements View.OnClickListener {
	private final ConfirmDialog dialog;

	public UpgradeDismissListener(DownloadActivity activity, ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
