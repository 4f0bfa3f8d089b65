/*
 * Cancel button of the upgrade prompt; it only closes the dialog, as its parent does.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络升级提示对话框的取消按钮：关闭对话框
 */
public class UpgradeDismissListener extends DownloadDismissListener {

	public UpgradeDismissListener(DownloadActivity activity, ConfirmDialog dialog) {
		super(activity, dialog);
	}
}
