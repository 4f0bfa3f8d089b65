/*
 * Cancel button of the delete prompt; it only closes the dialog, as its parent does.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmDialog;

/**
 * 删除发音包提示对话框的取消按钮：关闭对话框
 */
public class DeleteDismissListener extends DownloadDismissListener {

	public DeleteDismissListener(DownloadActivity activity, ConfirmDialog dialog) {
		super(activity, dialog);
	}
}
