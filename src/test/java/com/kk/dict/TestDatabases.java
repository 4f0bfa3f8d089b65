/*
 * A test helper that copies every bundled database from the assets into its manager's database
 * folder before a test, replacing older copies, and closes every manager's database after the
 * test. ALL holds the four manager singletons in one array, so install and closeAll treat them
 * alike.
 */
package com.kk.dict;

import android.content.Context;

import com.kk.dict.database.DbManager;
import com.kk.dict.database.ciku.CikuDbManager;
import com.kk.dict.database.vocabulary.VocabularyDbManager;
import com.kk.dict.database.xiangjie.XiangjieDbManager;
import com.kk.dict.database.zidian.ZidianDbManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts the bundled databases where the launch copies them, and closes them after a test. */
public class TestDatabases {
	public static final DbManager[] ALL = {VocabularyDbManager.getInstance(), XiangjieDbManager.getInstance(),
			CikuDbManager.getInstance(), ZidianDbManager.getInstance()};

	public static void install(Context context) throws IOException {
		for (DbManager manager : ALL) {
			try (InputStream is = context.getAssets().open(manager.getDbName())) {
				// getDbDir and getDbName are joined as they are, so the folder must end with a
				// separator; try-with-resources closes the asset stream even when the copy throws.
				Files.copy(is, new File(manager.getDbDir() + manager.getDbName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static void closeAll() {
		for (DbManager manager : ALL) {
			// The singletons outlive a test, so closing them lets the next test open the freshly
			// copied files.
			manager.closeDatabase();
		}
	}
}
