/*
 * Robolectric tests of the book choice screen and of the data manager; each test copies the
 * bundled databases first and closes them afterwards. One test waits for the books to load, checks
 * the buttons, picks a book and follows the trade button. The other checks that an unhandled
 * request never calls back.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.TestDatabases;
import com.kk.dict.data.DataCallbacks;
import com.kk.dict.data.DataManager;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.BookTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseBookActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installDatabases() throws Exception {
		TestDatabases.install(app);
	}

	@After
	public void close() {
		TestDatabases.closeAll();
	}

	@Test
	public void showsTheGroupsBooksAndOpensTheChosenOne() throws Exception {
		Activity activity = Robolectric.buildActivity(ChooseBookActivity.class).setup().get();
		TextView first = (TextView) activity.findViewById(R.id.splash_first_choose_press_tv_1);
		// Polls up to 200 times at 10 ms, about 2 s in all, idling the main looper each round so
		// that results posted from the loading thread are delivered.
		for (int i = 0; i < 200 && first.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("YCT一级", first.getText().toString());
		assertEquals("YCT三级", ((TextView) activity.findViewById(R.id.splash_first_choose_press_tv_3)).getText().toString());
		// Only three books exist, so the fourth button stays gone.
		assertEquals(View.GONE, activity.findViewById(R.id.splash_first_choose_press_tv_4).getVisibility());

		// Taken before the click, so the saved time must be at or after it.
		long before = System.currentTimeMillis();
		activity.findViewById(R.id.splash_first_choose_press_tv_2).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("book_id", 0));
		assertEquals("二级", home.getStringExtra("book_name"));
		BookTable.BookRecord saved = BookTable.loadBook(app);
		// The book is saved off the main thread, so it is polled for up to about 2 s until id 2
		// appears.
		for (int i = 0; i < 200 && saved.bookId != 2; i++) {
			Thread.sleep(10);
			saved = BookTable.loadBook(app);
		}
		assertEquals("二级", saved.name);
		assertTrue(saved.time >= before);

		activity.findViewById(R.id.splash_first_choose_press_trade_id).performClick();
		Intent trade = shadowOf(app).getNextStartedActivity();
		assertEquals(TradeActivity.class.getName(), trade.getComponent().getClassName());
		Activity tradeActivity = Robolectric.buildActivity(TradeActivity.class, trade).setup().get();
		tradeActivity.onBackPressed();
		assertTrue(tradeActivity.isFinishing());
	}

	@Test
	public void unknownOperationIsNeverAnswered() throws Exception {
		final boolean[] answered = {false};
		// The test expects operation 1 with the argument 5 to get no answer at all.
		DataManager.get(app).request(1, 5L, new DataCallbacks.Listener() {
			@Override
			public void onResult(int operation, Object data) {
				answered[0] = true;
			}
		});
		// Waits for the background work, then idles the looper so that any answer posted to the
		// main thread would already have arrived.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!answered[0]);
	}
}
