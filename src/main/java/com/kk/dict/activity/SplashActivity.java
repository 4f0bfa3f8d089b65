/*
 * Prepares the bundled dictionary databases before the app is used, showing progress on one of two
 * views. The stored book record decides the view: SplashGuildView on a first run, SplashView
 * otherwise. When storage is missing or short of space, a failure message is posted and no copying
 * starts; otherwise DatabaseUpdateThread copies each database from the assets when it is missing
 * or older than its asset version. The thread touches the UI only by posting message codes to
 * StatusHandler, which runs on the main thread, updates the visible view and sets loadFailed.
 * loadFailed then decides whether back leaves the activity.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kk.dict.database.ciku.CikuDbManager;
import com.kk.dict.database.zidian.ZidianDbManager;
import com.kk.dict.database.vocabulary.VocabularyDbManager;
import com.kk.dict.database.xiangjie.XiangjieDbManager;
import com.kk.dict.stats.Analytics;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.BookTable;
import com.kk.dict.utils.ErrorLogger;
import com.kk.dict.utils.FileUtils;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity implements SplashGuildView.OnGuildDismissListener {
	
	/**
	 * Codes posted to StatusHandler; the first three set loadFailed, while MSG_UPDATE_FAILED only
	 * changes the view.
	 */
	private static final int MSG_NO_SDCARD = 1;
	private static final int MSG_SDCARD_FULL = 2;
	private static final int MSG_FIRST_COPY_FAILED = 3;
	private static final int MSG_UPDATE_FAILED = 4;
	private static final int MSG_UPDATE_SUCCESS = 5;
	private static final int MSG_FINISH_SPLASH = 6;
	
	/**
	 * Each database asset is paired with an .info asset whose text holds its version as a decimal
	 * number.
	 */
	private static final String ZIDIAN_DB_NAME = "zidian_helpyct.db";
	private static final String ZIDIAN_INFO_NAME = "zidian_helpyct.info";
	private static final String VOCABULARY_DB_NAME = "vocabulary.db";
	private static final String VOCABULARY_INFO_NAME = "vocabulary.info";
	private static final String XIANGJIE_DB_NAME = "xiangjie_helpyct.db";
	private static final String XIANGJIE_INFO_NAME = "xiangjie_helpyct.info";
	private static final String CIKU_DB_NAME = "ciku_helpyct.db";
	private static final String CIKU_INFO_NAME = "ciku_helpyct.info";

	private StatusHandler handler;
	private SplashGuildView guildView;
	private SplashView splashView;
	/**
	 * Written only in StatusHandler on the main thread and read in onBackPressed; true lets back
	 * close the activity.
	 */
	private boolean loadFailed;
	/**
	 * Filled by isFirstRun and passed to SplashView; it is null or has time 0 on a first run.
	 */
	private BookTable.BookRecord dbInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        
		// Created on the main thread, so the handler delivers the worker thread's messages there;
		// it must exist before any message is posted below.
		handler = new StatusHandler();
		
		// isFirstRun also loads dbInfo, which the else branch needs.
		if(isFirstRun()) {
			guildView = new SplashGuildView(this);
			setContentView(guildView);
			guildView.setOnDismissListener(this);
		} else {
			splashView = new SplashView(this);
			setContentView(splashView);
			splashView.setBook(dbInfo);
		}
		
		// Both failure paths skip the update thread, so MSG_FINISH_SPLASH is never posted in these
		// cases.
		if(!FileUtils.hasSdcard()) {
			handler.sendEmptyMessage(MSG_NO_SDCARD);
			Analytics.onEventValue(this, "splash_update_database", "splash_key_result", "splash_value_without_sdcard");
		} else if(FileUtils.getAvailableSize(this) < FileUtils.MIN_FREE_SIZE){
			handler.sendEmptyMessage(MSG_SDCARD_FULL);
			Analytics.onEventValue(this, "splash_update_database", "splash_key_result", "splash_value_sdcard_full");
		} else {
			new DatabaseUpdateThread().start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		Analytics.logEvent(this, "splash_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Until a failure sets loadFailed, back is handed to whichever view is shown instead of
		// closing the activity.
		if(loadFailed) {
			super.onBackPressed();
		} else {
			if(guildView != null) {
				guildView.handleBackPressed();
			}
			if(splashView != null) {
				splashView.handleBackPressed();
			}
		}
	}
	
	/**
	 * Reloads the book record on every call, so the call from DatabaseUpdateThread also reassigns
	 * dbInfo from that thread.
	 */
	private boolean isFirstRun() {
		dbInfo = BookTable.loadBook(this);
		if(dbInfo == null || dbInfo.time == 0) {
			return true;
		}
		
		return false;
	}
	
	private class StatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			
			// A null splashView means the first-run guide view is showing.
			case MSG_NO_SDCARD:
				loadFailed = true;
				
				if(splashView == null) {
					guildView.setFirstStageDone(false);
					guildView.setLoadFinished(false);
					guildView.setTitle(R.string.splash_open_failed);
					guildView.setMessage(R.string.splash_sdcard_notfound);
				} else {
					splashView.setLoadFinished(false);
					splashView.setTitle(R.string.splash_open_failed);
					splashView.setMessage(R.string.splash_sdcard_notfound);
				}
				break;
				
			case MSG_SDCARD_FULL:
				loadFailed = true;
				
				if(splashView == null) {
					guildView.setFirstStageDone(false);
					guildView.setLoadFinished(false);
					guildView.setTitle(R.string.splash_update_failed);
					guildView.setMessage(R.string.splash_sdcard_full);
				} else {
					splashView.setLoadFinished(false);
					splashView.setTitle(R.string.splash_update_failed);
					splashView.setMessage(R.string.splash_sdcard_full);
				}
				break;
				
			// Posted when the vocabulary copy fails; unlike the other failures, the guide branch
			// does not call setLoadFinished.
			case MSG_FIRST_COPY_FAILED:
				loadFailed = true;
				
				if(splashView == null) {
					guildView.setFirstStageDone(false);
					guildView.setTitle(R.string.splash_update_failed);
					guildView.setMessage(R.string.splash_sdcard_reboot);
				} else {
					splashView.setLoadFinished(false);
					splashView.setTitle(R.string.splash_update_failed);
					splashView.setMessage(R.string.splash_sdcard_reboot);
				}
				
				break;
				
			// loadFailed stays unchanged here, so back is still passed to the view after this
			// failure.
			case MSG_UPDATE_FAILED:
				if(splashView == null) {
					guildView.setLoadFinished(false);
					guildView.setTitle(R.string.splash_update_failed);
					guildView.setMessage(R.string.splash_sdcard_reboot);
				} else {
					splashView.setLoadFinished(false);
					splashView.setTitle(R.string.splash_update_failed);
					splashView.setMessage(R.string.splash_sdcard_reboot);
				}
				break;
				
			// Sent after the vocabulary database is ready; only the guide view reacts, by marking
			// its first stage done.
			case MSG_UPDATE_SUCCESS:
				if(splashView == null) {
					loadFailed = false;
					guildView.setFirstStageDone(true);
				}
				break;
				
			// Sent only after all four databases succeed, but loadFailed is still checked so an
			// earlier failure keeps the error text.
			case MSG_FINISH_SPLASH:
				if(splashView == null) {
					if(!loadFailed) {
						guildView.setLoadFinished(true);
					} else {
						guildView.setLoadFinished(false);
						guildView.setTitle(R.string.splash_update_failed);
						guildView.setMessage(R.string.splash_sdcard_reboot);
					}
				} else {
					if(!loadFailed) {
						splashView.setLoadFinished(true);
					} else {
						splashView.setLoadFinished(false);
						splashView.setTitle(R.string.splash_update_failed);
						splashView.setMessage(R.string.splash_sdcard_reboot);
					}
				}
				break;
				
			default:
				ErrorLogger.logUnexpected(msg.what);
				break;
			}
		}
	}
	
	/**
	 * Runs the checks in a fixed order: vocabulary first, then xiangjie, ciku and zidian. The
	 * first failure posts its message and skips the rest, so a completed run posts exactly one
	 * final code.
	 */
	private class DatabaseUpdateThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			// On a first run the work waits 1000 ms first.
			if(isFirstRun()) {
				FileUtils.sleep(1000);
			}
			
			// When ErrorLogger.shouldResetDatabases() is true, all four database files are deleted
			// before any version check runs.
			deleteOldDatabases();
			
			// A vocabulary failure posts MSG_FIRST_COPY_FAILED and ends the run; success posts
			// MSG_UPDATE_SUCCESS before the other three are tried.
			if(!updateVocabularyDatabase()) {
				handler.sendEmptyMessage(MSG_FIRST_COPY_FAILED);
				Analytics.onEventValue(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_failed");
			} else {
				handler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
				Analytics.onEventValue(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_succ");
				
				if(!updateXiangjieDatabase()) {
					handler.sendEmptyMessage(MSG_UPDATE_FAILED);
					Analytics.onEventValue(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_failed");
				} else if(!updateCikuDatabase()) {
					handler.sendEmptyMessage(MSG_UPDATE_FAILED);
					Analytics.onEventValue(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_failed");
				} else {
					if(!updateZidianDatabase()) {
						handler.sendEmptyMessage(MSG_UPDATE_FAILED);
						Analytics.onEventValue(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_failed");
					} else {
						handler.sendEmptyMessage(MSG_FINISH_SPLASH);
						Analytics.onEventValue(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_succ");
					}
				}
			}
		}
		
		/**
		 * Returns true when nothing needs copying. The asset is copied when the file is missing,
		 * or when the installed version is below the asset version; for example, installed 3 and
		 * .info text "4" gives 3 < 4, so the file is replaced.
		 */
		private boolean updateZidianDatabase() {
			ZidianDbManager manager = ZidianDbManager.getInstance();
			boolean result = true;
			
			if(manager.isDbExists()) {
				if(manager.getVersion() < readVersionFromAssets(ZIDIAN_INFO_NAME)) {
					// Closes the open database before its file is deleted and rewritten.
					manager.closeDatabase();
					String strPath = manager.getDbDir() + manager.getDbName();
					result = copyAssetToFile(ZIDIAN_DB_NAME, strPath);
				}
			} else {
				String strPath = manager.getDbDir() + manager.getDbName();
				result = copyAssetToFile(ZIDIAN_DB_NAME, strPath);
			}
			
			return result;
		}

		/**
		 * Same check-and-copy steps as updateZidianDatabase, for the vocabulary database and its
		 * info asset.
		 */
		private boolean updateVocabularyDatabase() {
			VocabularyDbManager manager = VocabularyDbManager.getInstance();
			boolean result = true;
			
			if(manager.isDbExists()) {
				if(manager.getVersion() < readVersionFromAssets(VOCABULARY_INFO_NAME)) {
					manager.closeDatabase();
					String strPath = manager.getDbDir() + manager.getDbName();
					result = copyAssetToFile(VOCABULARY_DB_NAME, strPath);
				}
			} else {
				String strPath = manager.getDbDir() + manager.getDbName();
				result = copyAssetToFile(VOCABULARY_DB_NAME, strPath);
			}
			
			return result;
		}
		
		/**
		 * Same steps for the xiangjie database.
		 */
		private boolean updateXiangjieDatabase() {
			XiangjieDbManager manager = XiangjieDbManager.getInstance();
			boolean result = true;
			
			if(manager.isDbExists()) {
				if(manager.getVersion() < readVersionFromAssets(XIANGJIE_INFO_NAME)) {
					manager.closeDatabase();
					String strPath = manager.getDbDir() + manager.getDbName();
					result = copyAssetToFile(XIANGJIE_DB_NAME, strPath);
				}
			} else {
				String strPath = manager.getDbDir() + manager.getDbName();
				result = copyAssetToFile(XIANGJIE_DB_NAME, strPath);
			}
			
			return result;
		}
		
		/**
		 * Same steps for the ciku database.
		 */
		private boolean updateCikuDatabase() {
			CikuDbManager manager = CikuDbManager.getInstance();
			boolean result = true;
			
			if(manager.isDbExists()) {
				if(manager.getVersion() < readVersionFromAssets(CIKU_INFO_NAME)) {
					manager.closeDatabase();
					String strPath = manager.getDbDir() + manager.getDbName();
					result = copyAssetToFile(CIKU_DB_NAME, strPath);
				}
			} else {
				String strPath = manager.getDbDir() + manager.getDbName();
				result = copyAssetToFile(CIKU_DB_NAME, strPath);
			}
			
			return result;
		}
		
		private void deleteOldDatabases() {
			if(ErrorLogger.shouldResetDatabases()) {
				ZidianDbManager zidianDbManager = ZidianDbManager.getInstance();
				String strPath = zidianDbManager.getDbDir() + zidianDbManager.getDbName();
				File file = new File(strPath);
				if(file.exists()) {
					file.delete();
				}
				
				XiangjieDbManager xiangjieDbManager = XiangjieDbManager.getInstance();
				strPath = xiangjieDbManager.getDbDir() + xiangjieDbManager.getDbName();
				file = new File(strPath);
				if(file.exists()) {
					file.delete();
				}
				
				CikuDbManager cikuDbManager = CikuDbManager.getInstance();
				strPath = cikuDbManager.getDbDir() + cikuDbManager.getDbName();
				file = new File(strPath);
				if(file.exists()) {
					file.delete();
				}
				
				VocabularyDbManager vocabularyDbManager = VocabularyDbManager.getInstance();
				strPath = vocabularyDbManager.getDbDir() + vocabularyDbManager.getDbName();
				file = new File(strPath);
				if(file.exists()) {
					file.delete();
				}
			}
		}
		
		/**
		 * Returns 0 when the asset cannot be read or parsed, so an installed database whose
		 * version is 0 or higher is then kept. Integer.valueOf does not trim, so text "12" gives
		 * 12 but "12\n" throws and yields 0.
		 */
		private int readVersionFromAssets(String strInfo) {
			int version = 0;
			
			byte[] buffer;
			try {
				InputStream is = SplashActivity.this.getAssets().open(strInfo);
				// The buffer is sized from available() and filled by a single read call.
				buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
			} catch(IOException e) {
				// The top frame of a fresh Throwable is this method, which gives the file name and
				// line for the error report.
				StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
				Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
				return version;
			}
			
			try {
				version = Integer.valueOf(new String(buffer));
			} catch (NumberFormatException e) {
				StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
				Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
				return version;
			}
			
			return version;
		}
		
		/**
		 * Any existing destination is removed first; a file that cannot be deleted returns false
		 * without copying. On IOException the error is reported and false is returned, and the
		 * finally block closes whichever streams were opened.
		 */
		private boolean copyAssetToFile(String strSrc, String strDest) {
			File dest = new File(strDest);
			if(dest.exists() && !dest.delete()) {
				return false;
			}
			InputStream is = null;
			OutputStream os = null;
			try {
				is = SplashActivity.this.getAssets().open(strSrc);
				os = new FileOutputStream(dest);
				byte[] buffer = new byte[4096];
				int len = 0;
				while((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				is.close();
				os.close();
				return true;
			} catch (IOException e) {
				StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
				Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
			} finally {
				FileUtils.closeQuietly(is);
				FileUtils.closeQuietly(os);
			}
			
			return false;
		}
	}

	/**
	 * Called by the guide view when it is dismissed; sets the book time flag to false through
	 * BookTable and closes the activity.
	 */
	@Override
	public void onGuildDismiss() {
		BookTable.setTimeFlag(this, false);
		finish();
	}
}
