/*
 * Restarts the app on a new storage root: every database manager drops its open connection, the
 * paths are read again and the splash opens in a fresh task.
 */
package com.kk.dict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.dict.activity.SplashActivity;
import com.kk.dict.database.ciku.CikuDbManager;
import com.kk.dict.database.vocabulary.VocabularyDbManager;
import com.kk.dict.database.xiangjie.XiangjieDbManager;
import com.kk.dict.database.zidian.ZidianDbManager;
import com.kk.dict.utils.PathUtils;

/**
 * Answers the self-restart broadcast sent after the app's folder moved: closes the databases,
 * re-reads the paths and starts the app again from the splash.
 */
public class SelfRestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The closes must come before PathUtils.init, because each manager reopens its file under
		// whatever root is current when it next needs a connection.
		ZidianDbManager.getInstance().closeDatabase();
		CikuDbManager.getInstance().closeDatabase();
		XiangjieDbManager.getInstance().closeDatabase();
		VocabularyDbManager.getInstance().closeDatabase();
		PathUtils.init(context);

		Intent splash = new Intent(context, SplashActivity.class);
		// CLEAR_TASK drops the screens already open; NEW_TASK is needed because a receiver's
		// context is not an activity.
		splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(splash);
	}
}
