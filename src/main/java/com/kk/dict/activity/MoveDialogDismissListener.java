/*
 * Cancel button of the move-data prompt; it only closes the dialog, as its parent does.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmDialog;

/**
 * 转移数据提示对话框的取消按钮：关闭对话框
 */
public class MoveDialogDismissListener extends DownloadDismissListener {

	public MoveDialogDismissListener(DownloadActivity activity, ConfirmDialog dialog) {
		super(activity, dialog);
	}
}
