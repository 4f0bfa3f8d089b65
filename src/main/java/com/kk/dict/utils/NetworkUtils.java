/*
 * Reports whether the device has a connected active network, and whether that network is mobile
 * data, using the active network info from ConnectivityManager.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetworkUtils {

	/**
	 * 当前连接是否为移动数据
	 */
	public static boolean isMobileDataConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A null info means there is no active network, so both checks return false instead of
		// failing.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
