/*
 * Confirm button shared by the mobile-data prompts; subclasses override onStarted to react once a
 * download has really begun.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.utils.FileUtils;
import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络下载提示对话框的确定按钮：关闭对话框，没有在下载且可以下载时开始下载
 */
public class DownloadConfirmListener implements View.OnClickListener {
	protected final DownloadActivity activity;
	protected final int type;
	private final ConfirmDialog dialog;

	public DownloadConfirmListener(DownloadActivity activity, int type, ConfirmDialog dialog) {
		this.activity = activity;
		this.type = type;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The check keeps a second worker thread from starting while one already runs, and
		// respects canDownload; onStarted runs only when a download was actually started.
		if (!VoiceDownloadManager.isDownloading(type) && FileUtils.canDownload(activity, type)) {
			VoiceDownloadManager.startDownload(activity, type, false);
			onStarted();
		}
	}

	/**
	 * 下载开始后调用
	 */
	protected void onStarted() {
	}
}
