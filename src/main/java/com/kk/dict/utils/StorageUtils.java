/*
 * Builds the list of mounted storage volumes as plain path holders, which the storage chooser
 * dialog offers as its choices.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储设备列表
 */
public class StorageUtils {

	/**
	 * 一个已挂载的存储设备
	 */
	public static class StorageInfo {
		public final String path;

		public StorageInfo(String path) {
			this.path = path;
		}
	}

	/**
	 * 获取已挂载的存储设备
	 */
	public static List<StorageInfo> getStorageList(Context context) {
		StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		for (StorageVolume volume : manager.getStorageVolumes()) {
			// Volumes in any other state, such as removed or mounted read-only, are left out, so
			// the list can be empty.
			if (Environment.MEDIA_MOUNTED.equals(volume.getState())) {
				// Uses each volume's root folder as an absolute path.
				list.add(new StorageInfo(volume.getDirectory().getAbsolutePath()));
			}
		}
		return list;
	}
}
