/*
 * Robolectric tests for ShortCutActivity, which finishes itself in onCreate and then either opens
 * the dictionary app or installs the APK bundled as an asset. The first test registers a
 * MAIN/LAUNCHER activity for package com.kk.dict so that the package manager has a launch target,
 * and expects that component to be started. The second test registers nothing, waits for the asset
 * to be copied to rootPath, and expects an install view intent for that file.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;


import com.kk.dict.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {

	@Test
	public void opensTheInstalledDictionary() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName launcher = new ComponentName("com.kk.dict", "com.kk.dict.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		// Only create() is run, so both the start of the launcher activity and the finish happen
		// in onCreate.
		ActivityController<ShortCutActivity> controller = Robolectric.buildActivity(ShortCutActivity.class).create();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(launcher, started.getComponent());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void installsTheBundledApkWhenTheDictionaryIsMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShortCutActivity activity = Robolectric.buildActivity(ShortCutActivity.class).create().get();
		assertTrue(activity.isFinishing());

		File apk = new File(PathUtils.rootPath + "apk/kkdict.apk");
		Intent install = null;
		// The copy runs in the background, so this polls up to 100 × 20 ms, idling the main
		// looper, until an activity start is recorded.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The written file must equal the asset byte for byte, not just exist.
		try (InputStream bundled = app.getAssets().open("kkdict.apk")) {
			byte[] expected = new byte[bundled.available()];
			bundled.read(expected);
			assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		}
	}
}
