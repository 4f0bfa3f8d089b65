/*
 * Robolectric tests for HomeActivity. The first test uses the databases that TestDatabases.install
 * puts in place, opens book 1 and checks its word list, the tapped word's detail intent and the
 * download button. The second test checks that the auto-download setting starts a download
 * broadcast only when the active network is Wi-Fi. close() shuts every test database after each
 * test, so the next test opens its own.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.TestDatabases;
import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.utils.Entity.BookListItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		TestDatabases.closeAll();
	}

	@Test
	public void listsTheBooksWordsAndOpensTheTappedOne() throws Exception {
		TestDatabases.install(app);
		Intent intent = new Intent(app, HomeActivity.class).putExtra("book_id", 1).putExtra("book_name", "一级");
		Activity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

		assertEquals("一级", ((TextView) activity.findViewById(R.id.home_title_id)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.home_word_list_id);
		assertEquals(5, list.getAdapter().getCount());
		// Taps position 1; the detail intent carries the whole word list plus an index, and the
		// index must select "你好" from that list.
		shadowOf(list).performItemClick(1);

		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailSlidingActivity.class.getName(), detail.getComponent().getClassName());
		ArrayList<BookListItemInfo> words = detail.getParcelableArrayListExtra(DetailSlidingActivity.EXTRA_LIST);
		assertEquals("你好", words.get(detail.getIntExtra(DetailSlidingActivity.EXTRA_INDEX, 0)).word);
		assertTrue(detail.getBooleanExtra(DetailSlidingActivity.EXTRA_IS_ADD_HISTORY, false));

		activity.findViewById(R.id.home_download_id).performClick();
		assertEquals(DownloadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoDownloadStartsOnlyOffMobileData() throws Exception {
		SettingsStore.setAutoDownload(app, true);
		// Robolectric's default active network is mobile data, so with auto download on, this
		// creation must send no broadcast.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Polls for up to 200 × 10 ms while the download for type 2 runs; the first broadcast
		// recorded must be the download start.
		for (int i = 0; i < 200 && VoiceDownloadManager.isDownloading(2); i++) {
			Thread.sleep(10);
		}
		assertEquals("com.kk.dict.helpyct.action.broadcast_download_start",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
