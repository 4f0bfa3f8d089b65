/*
 * Builds a single-choice list of the given storage paths each time show runs, with the path saved
 * in the settings preselected. On a pick it hands the saved path and the chosen path to the
 * listener. Nothing is saved here; the listener decides what a change means.
 */
package com.kk.dict.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.utils.StorageUtils;

import java.util.List;

/**
 * 存储位置选择对话框，列出已挂载的存储设备，选中当前保存的位置
 */
public class SdcardChooserDialog {
	private final Context context;
	private final List<StorageUtils.StorageInfo> storageList;
	private PathChangeListener pathChangeListener;

	/**
	 * 选择存储位置后回调
	 */
	public interface PathChangeListener {
		/**
		 * @param oldPath 保存的存储位置
		 * @param newPath 选中的存储位置
		 */
		void onPathChanged(String oldPath, String newPath);
	}

	public SdcardChooserDialog(Context context, List<StorageUtils.StorageInfo> storageList) {
		this.context = context;
		this.storageList = storageList;
	}

	public void setPathChangeListener(PathChangeListener listener) {
		pathChangeListener = listener;
	}

	public void show() {
		// The saved path is read when the dialog opens and is captured for the click, so a change
		// saved while the dialog is open is not seen.
		final String oldPath = SettingsStore.getSdcardPath(context);
		String[] paths = new String[storageList.size()];
		// -1 leaves no item checked, which happens when the saved path is not among the mounted
		// volumes; if a path appears twice, the last match is checked.
		int checked = -1;
		for (int i = 0; i < paths.length; i++) {
			paths[i] = storageList.get(i).path;
			if (paths[i].equals(oldPath)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.sdcard_choose_title)
				.setSingleChoiceItems(paths, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Called even when the chosen path equals the saved one, so the listener
						// has to compare them itself.
						pathChangeListener.onPathChanged(oldPath, storageList.get(which).path);
					}
				})
				.show();
	}
}
