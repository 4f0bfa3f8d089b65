/*
 * Robolectric tests of the sliding word-detail screen over freshly copied databases. The screen is
 * built from an intent carrying a word list, a start index and the add-history flag. The tests
 * check the dictionary text on the phrase and character pages, the history records, the header's
 * text-size stepping across all live pages, the first-use prompt, and the result handed back on
 * back.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DetailSlidingActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.dict.TestDatabases;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.DictProvider;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.utils.Entity.BookListItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DetailSlidingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void copyDatabases() throws Exception {
		TestDatabases.install(app);
	}

	@After
	public void closeDatabases() {
		TestDatabases.closeAll();
	}

	private ActivityController<DetailSlidingActivity> build(String... words) {
		ArrayList<BookListItemInfo> items = new ArrayList<>();
		for (String word : words) {
			// The meaning is left empty and the time is "0"; the pages read pinyin and meaning
			// from the dictionaries, not from these items.
			items.add(new BookListItemInfo(word, "", "0"));
		}
		// Starts at index 1 and asks that the words shown be added to the history.
		Intent intent = new Intent(app, DetailSlidingActivity.class).putParcelableArrayListExtra(EXTRA_LIST, items)
				.putExtra(EXTRA_INDEX, 1).putExtra(EXTRA_IS_ADD_HISTORY, true);
		return Robolectric.buildActivity(DetailSlidingActivity.class, intent);
	}

	private DetailSlidingActivity open() {
		// Index 1 is the two-character phrase, so the page on screen is the phrase page, and the
		// single characters on either side use the character page.
		return build("你", "老师", "好").setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheWordsFromTheDictionariesAndRecordsThem() throws Exception {
		DetailSlidingActivity activity = open();
		// Found by the id the phrase page sets on itself.
		View page = activity.findViewById(R.id.cizu_line_id);
		assertEquals("lǎo shī", text(page, R.id.detail_pinyin_tv_id));
		assertEquals("教学生的人", text(page, R.id.detail_meaning_tv_id));

		((ViewPager) activity.findViewById(R.id.detail_sliding_viewpager_id)).setCurrentItem(2, false);
		// After the move to index 2, the single-character page is found by its own id.
		page = activity.findViewById(R.id.detail_line_id);
		assertEquals("hǎo", text(page, R.id.detail_pinyin_tv_id));
		assertEquals("优点多的，使人满意的", text(page, R.id.detail_meaning_tv_id));
		assertEquals("好", text(activity.findViewById(R.id.detail_sliding_header_id), R.id.header_word_id));

		TreeSet<String> seen = new TreeSet<>();
		// Polls every 20 ms, up to 100 rounds, until two words are recorded, since the history is
		// written off the main thread.
		for (int i = 0; i < 100 && seen.size() < 2; i++) {
			Thread.sleep(20);
			try (Cursor c = app.getContentResolver().query(DictProvider.HISTORY_URI, new String[]{"word"}, null, null, null)) {
				while (c.moveToNext()) {
					seen.add(c.getString(0));
				}
			}
		}
		// The match must be exact, so "你", never on screen, must not be in the history.
		assertEquals(new TreeSet<>(Arrays.asList("老师", "好")), seen);
	}

	@Test
	public void settingControlStepsTheTextSizeOfTheLivePages() {
		DetailSlidingActivity activity = open();
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.detail_sliding_viewpager_id);
		// Text sizes are given in sp, so the expected pixel size is the sp value times
		// scaledDensity.
		float sp = activity.getResources().getDisplayMetrics().scaledDensity;
		for (int expected : new int[]{24, 16}) {
			// From the starting setting, one click gives 24 sp and the next wraps around to 16 sp,
			// the large and small sizes.
			activity.findViewById(R.id.header_setting_id).performClick();
			// All three pages are live at once, and each must take the new size, not only the page
			// on screen.
			assertEquals(3, pager.getChildCount());
			for (int i = 0; i < 3; i++) {
				TextView meaning = (TextView) pager.getChildAt(i).findViewById(R.id.detail_meaning_tv_id);
				assertEquals(expected * sp, meaning.getTextSize(), 0.01);
			}
		}
		// Two steps from the start end on small, and that setting is saved.
		assertEquals(SettingsStore.SETTING_SMALL, SettingsStore.getSetting(activity));
	}

	@Test
	public void promptShowsUntilDismissed() {
		DetailSlidingActivity activity = open();
		View prompt = activity.findViewById(R.id.detail_sliding_first_prompt_id);
		View promptText = activity.findViewById(R.id.detail_sliding_first_prompt_tv_id);
		int[] moves = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE};
		for (int action : moves) {// 按下后在原处移动不算拖动
			promptText.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300, 10, 0));
		}
		// A down and a move at the same x is not a drag, so the prompt stays.
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// A 100 px move along x counts as a drag and hides the prompt.
		promptText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 10, 0));
		assertEquals(View.GONE, prompt.getVisibility());
		// A second screen starts with the prompt gone, so the dismissal is remembered.
		assertEquals(View.GONE, open().findViewById(R.id.detail_sliding_first_prompt_id).getVisibility());
	}

	@Test
	public void backReturnsTheWordOnScreenAndAnEmptyListFinishes() {
		DetailSlidingActivity activity = open();
		((ViewPager) activity.findViewById(R.id.detail_sliding_viewpager_id)).setCurrentItem(2, false);
		activity.findViewById(R.id.header_back_id).performClick();
		assertTrue(activity.isFinishing());
		// Back from index 2 hands back that index and the word that was shown.
		assertEquals(RESULT_CODE_CHANGED, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(2, result.getIntExtra(EXTRA_INDEX, -1));
		assertEquals("好", result.getStringExtra(EXTRA_WORDS));

		// An empty word list makes the screen finish during create.
		assertTrue(build().create().get().isFinishing());
	}
}
