/*
 * Confirm button of the continue-download prompt; after the shared start it marks the voice row as
 * downloading at once instead of waiting for the first broadcast.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络继续下载提示对话框的确定按钮：关闭对话框，没有在下载且可以下载时继续下载，并立即显示下载中
 */
public class ContinueConfirmListener extends DownloadConfirmListener {

	public ContinueConfirmListener(DownloadActivity activity, int type, ConfirmDialog dialog) {
		super(activity, type, dialog);
	}

	@Override
	protected void onStarted() {
		activity.refreshVoiceState(type, 2);// 手动更新状态为正在下载(STATE_DOWNLOADING)
	}
}
