/*
 * Robolectric tests for DownloadActivity's voice package page, run against real HTTP from a local
 * SimpleWebServer that serves the stubs/voice-package folder on the port taken from the
 * voice_package_url string, so the page's own download URL reaches it. Each test opens a fresh
 * activity with a faked network type, clicks views and then calls settle(), which waits until
 * VoiceDownloadManager reports no download or delete for type 2. It then checks files under
 * PathUtils.rootPath and the status text. setUp must mount the card and register free space before
 * any page opens, and tearDown stops whichever server serve() left running.
 */
package com.kk.dict.activity;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.utils.PathUtils;

import fi.iki.elonen.SimpleWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	/**
	 * A relative path, resolved against the working directory, so the tests expect to run from the
	 * project folder; it is served as the web root and also read directly as new File(PACKAGE,
	 * "voice.zip").
	 */
	private static final String PACKAGE = "stubs/voice-package";
	private final Application app = RuntimeEnvironment.getApplication();
	private SimpleWebServer server;
	private DownloadActivity activity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs reports zero blocks for paths that are not registered, as the card-full
		// case in SplashActivityTest relies on, so this gives the card room before any download
		// starts.
		ShadowStatFs.registerStats(PathUtils.sdcardPath, 100000, 100000, 100000);
		serve(PACKAGE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Swaps the web root while keeping the port; the old server is stopped first because the new
	 * one binds the same address and port.
	 */
	private void serve(String root) throws Exception {
		if (server != null) {
			server.stop();
		}
		int port = Uri.parse(app.getString(R.string.voice_package_url)).getPort();
		server = new SimpleWebServer("127.0.0.1", port, new File(root), true);
		server.start();
	}

	/** Opens the page on the given connection, -1 for none. */
	private void open(int network) {
		// Each call builds and sets up a new activity. The connection is set only after setup(),
		// so it governs what the page checks on later clicks, not during its creation; a negative
		// argument leaves no active network.
		activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(network < 0 ? null : ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm_positive).performClick();
		settle();
	}

	/**
	 * The do-while always sleeps and idles at least once, so work that the click just posted has
	 * 20 ms to start before the manager is asked. The final idle delivers whatever the finished
	 * background work posted to the main thread.
	 */
	private void settle() {
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (VoiceDownloadManager.isDownloading(2) || VoiceDownloadManager.isDeleting(2));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks both that the given button or row is visible and that the shared status line shows
	 * the given string.
	 */
	private void assertShown(int id, int textId) {
		assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		TextView status = activity.findViewById(R.id.text_download_status_voice);
		assertEquals(app.getString(textId), status.getText().toString());
	}

	private File voice(String name) {
		// rootPath already ends with a separator (test movesThePackageToAChosenStorageWithRoom
		// asserts the trailing "/"), so the names are appended directly.
		return new File(PathUtils.rootPath + "voice/" + name);
	}

	@Test
	public void downloadsThePackageOnWifi() {
		open(TYPE_WIFI);
		click(R.id.image_download_voice);
		assertTrue(voice("readme.txt").isFile());
		// A full length of 102400 bytes shows the archive was unpacked completely, and the next
		// line shows the zip was removed afterwards.
		assertEquals(102400, voice("placeholder_3.bin").length());
		assertFalse(new File(PathUtils.rootPath + "voice.zip").exists());
		assertShown(R.id.package_voice, R.string.setting_download_ok_text);
	}

	@Test
	public void pausesAndContinuesToTheEnd() {
		open(TYPE_WIFI);
		// The two clicks come without settling in between, so the pause lands while the download
		// is still running; settle() only follows the pause.
		activity.findViewById(R.id.image_download_voice).performClick();
		activity.findViewById(R.id.progress_download_voice).performClick();
		settle();
		assertShown(R.id.image_continue_voice, R.string.setting_download_pause_text);
		click(R.id.image_continue_voice);
		assertEquals(102400, voice("placeholder_3.bin").length());
		assertShown(R.id.package_voice, R.string.setting_download_ok_text);
	}

	@Test
	public void keepsThePartialFileOnAnHttpErrorAndResumesIt() throws Exception {
		byte[] zip = Files.readAllBytes(new File(PACKAGE, "voice.zip").toPath());
		zip[40] = 'p';// 续传时保留已有部分，释放出的说明文件以小写开头
		File part = new File(PathUtils.rootPath + "voice.zip");
		part.getParentFile().mkdirs();
		// Only the first 150000 bytes are written, so any remaining bytes must come from the
		// server when the download resumes.
		Files.write(part.toPath(), Arrays.copyOf(zip, 150000));
		serve("src");// 没有发音包：404
		open(TYPE_WIFI);
		// A partial zip on disk makes the page open in the paused state with the continue button.
		assertShown(R.id.image_continue_voice, R.string.setting_download_pause_text);
		click(R.id.image_continue_voice);
		// The 404 neither truncates the partial file nor adds to it, and the page stays paused.
		assertEquals(150000, part.length());
		assertShown(R.id.image_continue_voice, R.string.setting_download_pause_text);

		serve(PACKAGE);
		click(R.id.image_continue_voice);
		// The lowercase start comes from the edited byte in the kept head, so this shows the
		// download appended to the partial file instead of fetching the whole zip again.
		assertTrue(new String(Files.readAllBytes(voice("readme.txt").toPath()), "UTF-8")
				.startsWith("placeholder"));
		assertShown(R.id.package_voice, R.string.setting_download_ok_text);
	}

	@Test
	public void upgradesAnOutdatedPackageOnlyWhenTheNewOneIsIn() throws Exception {
		voice("").mkdirs();
		voice("old.txt").createNewFile();// 没有保存版本的旧发音包
		// With the server stopped, the upgrade download cannot finish, so the old files must
		// survive and the upgrade must stay pending until the package is served again.
		server.stop();
		open(TYPE_WIFI);
		assertShown(R.id.image_upgrade_voice, R.string.setting_download_upgrade_text);
		click(R.id.image_upgrade_voice);
		assertShown(R.id.image_continue_voice, R.string.setting_download_pause_text);
		assertTrue(voice("old.txt").exists());
		assertTrue(VoiceDownloadManager.isUpgrading(app, 2));

		serve(PACKAGE);
		click(R.id.image_continue_voice);
		assertFalse(voice("old.txt").exists());
		assertTrue(voice("readme.txt").exists());
		// After a completed upgrade, the package is neither outdated nor still marked as
		// upgrading.
		assertFalse(VoiceDownloadManager.isOutdated(app, 2) || VoiceDownloadManager.isUpgrading(app, 2));
		assertShown(R.id.package_voice, R.string.setting_download_ok_text);
	}

	@Test
	public void deletesThePackageAfterConfirming() throws Exception {
		voice("").mkdirs();
		voice("old.txt").createNewFile();
		open(TYPE_WIFI);
		// A failed delete leaves the package offered for another try.
		app.sendBroadcast(new Intent("com.kk.dict.helpyct.action.broadcast_delete_start").putExtra("param_delete_type", 2));
		app.sendBroadcast(new Intent("com.kk.dict.helpyct.action.broadcast_delete_finished")
				.putExtra("param_delete_type", 2).putExtra("param_delete_result", false));
		settle();
		// The package row must still accept a long click after the failed delete; the long click
		// then opens the confirmation dialog, whose positive button confirm() presses.
		assertTrue(activity.findViewById(R.id.package_voice).isLongClickable());
		activity.findViewById(R.id.package_voice).performLongClick();
		confirm();
		assertFalse(voice("").exists());
		assertShown(R.id.image_download_voice, R.string.setting_download_no_text);
	}

	@Test
	public void asksOnMobileDataAndRefusesWithoutNetwork() {
		open(-1);
		// With no active network, the click only shows a toast.
		click(R.id.image_download_voice);
		assertEquals(app.getString(R.string.without_network_to_download), ShadowToast.getTextOfLatestToast());

		open(TYPE_MOBILE);
		click(R.id.image_download_voice);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm_message);
		assertEquals(app.getString(R.string.mobiledata_download_voice_package), message.getText().toString());
		// On mobile data nothing starts until the dialog is confirmed, and then the download runs
		// as on Wi-Fi.
		confirm();
		assertTrue(voice("readme.txt").isFile());
	}

	@Test
	public void movesThePackageToAChosenStorageWithRoom() throws Exception {
		File old = voice("");
		old.mkdirs();
		voice("old.txt").createNewFile();
		File card = Files.createTempDirectory("card").toFile();
		open(TYPE_WIFI);
		StorageManager storage = app.getSystemService(StorageManager.class);
		String[] paths = { PathUtils.sdcardPath, card.getPath() };
		// Volumes are added one at a time with a click after each. With one volume the click shows
		// the only-one toast; with two it opens the storage list, so the latest toast is still the
		// prompt.
		for (String path : paths) {
			shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(path, new File(path), path,
					Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
			click(R.id.relative_download_path);
		}
		assertEquals(app.getString(R.string.sdcard_only_one_prompt), ShadowToast.getTextOfLatestToast());
		int[] results = { R.string.move_target_storage_not_enough, R.string.move_package_successful };
		for (int result : results) {
			// Picks item 1, the temporary card. On the first pass the card has no registered
			// space, so the move is refused; stats are then registered and the list is reopened,
			// so the second pass succeeds.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			confirm();
			// The move is not tracked by settle(), so this polls up to 100 settles until the
			// expected toast appears.
			for (int i = 0; i < 100 && !app.getString(result).equals(ShadowToast.getTextOfLatestToast()); i++) {
				settle();
			}
			assertEquals(app.getString(result), ShadowToast.getTextOfLatestToast());
			ShadowStatFs.registerStats(card, 100000, 100000, 100000);
			click(R.id.relative_download_path);
		}
		assertTrue(new File(card, "kkdict_helpyct/voice/old.txt").exists());
		assertFalse(old.exists());
		assertEquals(card.getPath(), SettingsStore.getSdcardPath(app));
		assertTrue(((TextView) activity.findViewById(R.id.text_sdcard_usage)).getText().toString()
				.contains(card.getPath() + "/kkdict_helpyct/"));
		// A successful move saves the new card path, updates rootPath and the usage text, and
		// restarts the app at SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(card.getPath() + "/kkdict_helpyct/", PathUtils.rootPath);
	}

	@Test
	public void savesTheAutoDownloadToggle() {
		open(TYPE_WIFI);
		activity.findViewById(R.id.toggle_download_auto).performClick();
		assertTrue(SettingsStore.isAutoDownload(app));
		// A second, fresh activity shows the toggle checked, so the page reads its state from
		// SettingsStore instead of keeping it in the view.
		open(TYPE_WIFI);
		assertTrue(((ToggleButton) activity.findViewById(R.id.toggle_download_auto)).isChecked());
	}
}
