/*
 * Robolectric tests for SplashActivity's start-up. The activity copies each asset database to the
 * card when the installed copy is older than the asset's version, read as the first integer of the
 * matching .info asset. On a first run it shows the enter button, which leads to
 * ChooseBookActivity; with a saved book it opens HomeActivity directly. A recorded database
 * failure forces a fresh copy, and missing, full or unwritable storage shows a failure title and
 * message. Storage is mounted with room before each test, and the databases are closed after it.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.TestDatabases;
import com.kk.dict.database.DbManager;
import com.kk.dict.database.vocabulary.VocabularyDbManager;
import com.kk.dict.database.zidian.ZidianDbManager;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.BookTable;
import com.kk.dict.utils.ErrorLogger;
import com.kk.dict.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountCardWithRoom() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(PathUtils.sdcardPath, 100000, 100000, 100000);
	}

	@After
	public void close() {
		TestDatabases.closeAll();
	}

	/**
	 * Polls up to 300 × 20 ms, idling the main looper so posted work runs, and returns the final
	 * visibility so the caller can assert it.
	 */
	private static boolean waitFor(View view) throws InterruptedException {
		for (int i = 0; i < 300 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Creates a database at the manager's own path holding only table "old", with the given user
	 * version, so it looks like an earlier install without real data.
	 */
	private static void installOld(DbManager manager, int version) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(manager.getDbDir() + manager.getDbName(), null);
		db.execSQL("CREATE TABLE old (x INTEGER)");
		db.setVersion(version);
		db.close();
	}

	/**
	 * Reads the version from the asset named after the database with ".db" replaced by ".info";
	 * only the first integer in it is used.
	 */
	private static int assetVersion(DbManager manager) throws Exception {
		return new Scanner(RuntimeEnvironment.getApplication().getAssets()
				.open(manager.getDbName().replace(".db", ".info"))).nextInt();
	}

	@Test
	public void firstRunCopiesEveryDatabaseThenEntersTheBookChoice() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(waitFor(activity.findViewById(R.id.splash_enter_id)));
		for (DbManager manager : TestDatabases.ALL) {
			// On a first run every database must be copied, so each installed version equals its
			// asset version.
			assertEquals(assetVersion(manager), manager.getVersion());
		}
		activity.findViewById(R.id.splash_enter_id).performClick();

		assertEquals(ChooseBookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, BookTable.loadBook(app).time);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterRunCopiesOnlyNewerDatabasesThenOpensTheSavedBook() throws Exception {
		BookTable.BookRecord book = new BookTable.BookRecord(2);
		book.name = "二级";
		BookTable.saveBook(app, book);
		VocabularyDbManager vocabulary = VocabularyDbManager.getInstance();
		ZidianDbManager zidian = ZidianDbManager.getInstance();
		installOld(vocabulary, assetVersion(vocabulary) - 1);
		// Vocabulary is one version behind and must be replaced; zidian is at the current version
		// and must be kept.
		installOld(zidian, assetVersion(zidian));

		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The saved book's name is shown right away, before the activity finishes and opens
		// HomeActivity.
		assertEquals("二级", ((TextView) activity.findViewById(R.id.splash_book_id)).getText().toString());
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("book_id", 0));
		assertEquals("二级", home.getStringExtra("book_name"));
		assertEquals(assetVersion(vocabulary), vocabulary.getVersion());
		assertFalse(vocabulary.getWords(1).isEmpty());
		assertEquals(assetVersion(zidian), zidian.getVersion());
		// A null result shows that the kept zidian file is still the bare one from installOld, not
		// a fresh copy.
		assertTrue(zidian.queryHanzi("你") == null);
	}

	@Test
	public void recordedDatabaseFailureResetsTheDatabases() throws Exception {
		ZidianDbManager zidian = ZidianDbManager.getInstance();
		// The version is current, so only the recorded failure can make the splash screen copy
		// zidian again; the real data answering "nǐ" proves that it did.
		installOld(zidian, assetVersion(zidian));
		ErrorLogger.recordDatabaseFailure(zidian.getDbName(), new RuntimeException("test"));

		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(waitFor(activity.findViewById(R.id.splash_enter_id)));
		assertEquals("nǐ", zidian.queryHanzi("你")[0]);
		assertFalse(ErrorLogger.shouldResetDatabases());
	}

	/**
	 * Builds a new splash screen, waits for the title, compares both texts, then checks that Back
	 * finishes the activity.
	 */
	private static void assertFailure(int title, int message) throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView titleText = (TextView) activity.findViewById(R.id.splash_title_id);
		TextView messageText = (TextView) activity.findViewById(R.id.splash_message_id);
		assertTrue(waitFor(titleText));
		assertEquals(activity.getString(title), titleText.getText().toString());
		assertEquals(activity.getString(message), messageText.getText().toString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingFullOrUnwritableCardShowsWhy() throws Exception {
		// With no registered stats the card reports no room.
		ShadowStatFs.reset();
		assertFailure(R.string.splash_update_failed, R.string.splash_sdcard_full);

		ShadowStatFs.registerStats(PathUtils.sdcardPath, 100000, 100000, 100000);
		File dbDir = new File(PathUtils.rootPath + "database");
		// Any existing directory is removed first; a plain file is then created at that path, so
		// the database folder cannot be made even though there is room.
		dbDir.delete();
		dbDir.getParentFile().mkdirs();
		dbDir.createNewFile();
		assertFailure(R.string.splash_update_failed, R.string.splash_sdcard_reboot);

		// A removed card is reported as an open failure rather than an update failure.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFailure(R.string.splash_open_failed, R.string.splash_sdcard_notfound);
	}
}
