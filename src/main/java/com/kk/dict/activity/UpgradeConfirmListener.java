/*
 * Confirm button of the upgrade prompt; it acts exactly as the download confirm, since
 * startDownload marks an upgrade itself when the package is installed.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmDialog;

/**
 * 移动网络升级提示对话框的确定按钮：关闭对话框，没有在下载且可以下载时开始升级
 */
public class UpgradeConfirmListener extends DownloadConfirmListener {

	public UpgradeConfirmListener(DownloadActivity activity, int type, ConfirmDialog dialog) {
		super(activity, type, dialog);
	}
}
