/*
 * Fixes the storage root once per process, in onCreate, before any activity or receiver reads
 * PathUtils.
 */
package com.kk.dict;

import android.app.Application;

import com.kk.dict.utils.PathUtils;

/**
 * Sets the storage paths before any screen starts.
 */
public class DictApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PathUtils.init(this);
	}
}
