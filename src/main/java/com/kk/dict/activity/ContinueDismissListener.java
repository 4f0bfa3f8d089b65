/*
 * Cancel button of the continue-download prompt; it only closes the dialog, as its parent does.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络继续下载提示对话框的取消按钮：关闭对话框
 */
public class ContinueDismissListener extends DownloadDismissListener {

	public ContinueDismissListener(DownloadActivity activity, ConfirmDialog dialog) {
		super(activity, dialog);
	}
}
