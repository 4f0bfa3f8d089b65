/*
 * Opens the package "com.kk.dict" when it is installed; otherwise a background thread copies the
 * bundled asset apk into an "apk/" folder under PathUtils.rootPath and hands the copy to
 * ApkInstaller. The activity shows no content of its own and closes itself straight after choosing
 * a path, while the copy thread carries on. Resume and pause are forwarded to Analytics.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.common.utils.app.AppInstallChecker;
import com.common.utils.app.AppLauncher;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.ApkInstaller;
import com.kk.dict.utils.FileUtils;
import com.kk.dict.utils.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortCutActivity extends Activity {
	
	private static final String DICT_PACKAGE_NAME = "com.kk.dict";
	private static final String APK_FILE_NAME = "kkdict.apk";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Launch the dictionary app if it is installed, otherwise install the bundled apk
		if(AppInstallChecker.isAppInstalled(this, DICT_PACKAGE_NAME)) {
			AppLauncher.launchApp(this, DICT_PACKAGE_NAME);
		} else {
			new ApkCopyThread(this).start();
		}
		
		// Called at once, so the activity closes even while ApkCopyThread is still copying; the
		// thread keeps the activity as its context for the install call.
		onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	
	private class ApkCopyThread extends Thread {
		private Context context;
		
		public ApkCopyThread(Context context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			super.run();
			
			String strDir = PathUtils.rootPath + "apk/";
			File file = new File(strDir);
			if(!file.exists()) {
				file.mkdirs();
			}
			
			String strPath = strDir + APK_FILE_NAME;
			file = new File(strPath);
			if(file.exists()) {
				file.delete();
			}
			// The installer is only called when the full copy succeeded.
			if(copyAssetToFile(APK_FILE_NAME, strPath)) {
				ApkInstaller.installApk(context, strPath);
			}
		}
		
		private boolean copyAssetToFile(String strSrc, String strDest) {
			File file = new File(strDest);
			// An old file that cannot be deleted makes the copy fail before any stream is opened.
			if(file.exists() && !file.delete()) {
				return false;
			}
			
			InputStream is = null;
			OutputStream os = null;
			try {
				is = new BufferedInputStream(ShortCutActivity.this.getAssets().open(strSrc), 256 * 1024);
				os = new BufferedOutputStream(new FileOutputStream(file), 64 * 1024);
				
				byte[] buffer = new byte[64 * 1024];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop.
				while((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				is.close();
				os.close();
				
				return true;
			} catch (IOException e) {
				// Removes the partly written apk so a truncated file is never left behind.
				file.delete();
			} finally {
				FileUtils.closeQuietly(is);
				FileUtils.closeQuietly(os);
			}
			
			return false;
		}
	}
}
