package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.utils.FileUtils;
import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络升级提示对话框的确定按钮：关闭对话框，没有在下载且可以下载时开始升级
 */
public class UpgradeConfirmListener implements View.OnClickListener {
	private final DownloadActivity activity;
	private final int type;
	private final ConfirmDialog dialog;

	public UpgradeConfirmListener(DownloadActivity activity, int type, ConfirmDialog dialog) {
		this.activity = activity;
		this.type = type;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (!VoiceDownloadManager.isDownloading(type) && FileUtils.canDownload(activity, type)) {
			VoiceDownloadManager.startDownload(activity, type, false);
		}
	}
}
