/*
 * Shows a swipeable pager of word detail pages for a list passed in the launching intent, opening
 * at a given index, with the header showing the current word and meaning. Pages come from a pool
 * of five views indexed by position modulo five. A slot is swapped for a character view or a
 * phrase view depending on the word's length. Selecting a page updates currentIndex and the
 * header, and when the history flag is set it queries the word into history; onStop then reports
 * the last index to history. Both back paths return the current index and word to the caller. A
 * first-use prompt closes on a tap or on a horizontal drag past the touch slop. Settings changed
 * while the screen was away are applied on resume to the current page and its neighbours.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.HistoryManager;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.helpyct.provider.WordTable.WordKey;
import com.kk.dict.helpyct.provider.HistoryTable.WordRequest;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.Entity.BookListItemInfo;
import com.kk.dict.view.DetaiBaselView;
import com.kk.dict.view.DetailCizuView;
import com.kk.dict.view.DetailHanziView;
import com.kk.dict.view.HeaderView;

import java.util.LinkedList;
import java.util.List;

public class DetailSlidingActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        HeaderView.OnHeaderActionListener {

    /**
     * KEY_INDEX and EXTRA_INDEX hold the same key string, so either name reads the same extra.
     */
    public static final String KEY_INDEX = "index";
    /**
     * Set on both back paths whether or not the user moved to another page.
     */
    public static final int RESULT_CODE_CHANGED = 1;
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_INDEX = "index";
    /**
     * When this flag is true, viewed words are queried into history and the final position is
     * reported in onStop.
     */
    public static final String EXTRA_IS_ADD_HISTORY = "isadd_history";
    public static final String EXTRA_WORDS = "words";

    private ViewPager viewPager;
    private HeaderView header;

    private List<Entity.BookListItemInfo> items;
    private List<DetaiBaselView> detailViews;
    // Pages are recycled from a fixed pool of views, indexed by position modulo the pool size
    private static final int VIEW_POOL_SIZE = 5;
    /**
     * The setting last applied to the pages; onResume compares it with the stored setting to
     * notice a change made while this screen was not showing.
     */
    private int savedSetting;
    private boolean addToHistory;

    private int initialIndex;
    /**
     * Starts at initialIndex and then follows onPageSelected; the back result, the settings
     * refresh and onStop all read it.
     */
    private int currentIndex;
    // Where the touch on the prompt went down, for measuring the drag
    private int lastX;

    private TextView promptText;
    private Button promptButton;
    private View promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_sliding);

        items = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        initialIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        addToHistory = getIntent().getBooleanExtra(EXTRA_IS_ADD_HISTORY, false);
        
        // With no list there is nothing to page through, and returning here keeps items.get below
        // from running on a null or empty list.
        if (null == items || items.size() == 0) {
            finish();
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.detail_sliding_viewpager_id);
        header = (HeaderView) findViewById(R.id.detail_sliding_header_id);
        promptText = (TextView) findViewById(R.id.detail_sliding_first_prompt_tv_id);
        promptButton = (Button) findViewById(R.id.detail_sliding_header_more_first_prompt_button);
        promptView = findViewById(R.id.detail_sliding_first_prompt_id);

        detailViews = new LinkedList<DetaiBaselView>();
        // The pool starts with plain base views; instantiateItem replaces a slot with a character
        // or phrase view the first time that slot needs one.
        for (int i = 0; i < VIEW_POOL_SIZE; i++) {
            detailViews.add(new DetaiBaselView(this));
        }

        viewPager.setAdapter(new DetailPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        savedSetting = SettingsStore.getSetting(this);
        header.setTitle(R.string.detail);
        header.setListener(this);
        promptText.setOnClickListener(this);
        promptButton.setOnClickListener(this);
        promptText.setOnTouchListener(this);

        currentIndex = initialIndex;
        BookListItemInfo current = items.get(initialIndex);
        header.setWord(new WordKey(current.word, current.meaning));
        viewPager.setCurrentItem(initialIndex);

        // Here history is queried only when the pager opens on index 0; for other starting indexes
        // this method makes no query itself.
        if (addToHistory) {
            if (initialIndex == 0) {
                HistoryManager.get(this).startQuery(this, new WordRequest(current.word, current.meaning));
            }
        }
        // The prompt overlay appears only while the stored flag allows it; onClick and onTouch
        // both clear the flag, so once dismissed it stays hidden.
        if (SettingsStore.shouldShowPrompt(this)) {
            promptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int setting = SettingsStore.getSetting(this);
        // The pages are refreshed only when the stored setting differs from the one they were last
        // given.
        if (savedSetting != setting) {
            onSettingChanged(setting);
        }
        Analytics.onResume(this);
        Analytics.logEvent(this, "detail_resume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onSettingChanged(int newSetting) {
        savedSetting = newSetting;
        // Only the current page and its two neighbours are refreshed, and a side outside the list
        // is skipped. Example: currentIndex 7 updates slots 7 % 5 = 2, 6 % 5 = 1 and 8 % 5 = 3.
        int index = currentIndex % VIEW_POOL_SIZE;
        DetaiBaselView dbv = detailViews.get(index);
        dbv.setSetting(newSetting);

        if (currentIndex > 0) {
            index = (currentIndex - 1) % VIEW_POOL_SIZE;
            dbv = detailViews.get(index);
            dbv.setSetting(newSetting);
        }
        if (currentIndex < (items.size() - 1)) {
            index = (currentIndex + 1) % VIEW_POOL_SIZE;
            dbv = detailViews.get(index);
            dbv.setSetting(newSetting);
        }
    }

    @Override
    public void onBackClicked() {
        // onBackClicked and onBackPressed build the same result, holding the current index and its
        // word, so the caller learns where the user stopped whichever way they leave.
        Intent data = new Intent();
        data.putExtra(EXTRA_INDEX, currentIndex);
        data.putExtra(EXTRA_WORDS, items.get(currentIndex).word);
        setResult(RESULT_CODE_CHANGED, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(EXTRA_INDEX, currentIndex);
        data.putExtra(EXTRA_WORDS, items.get(currentIndex).word);
        setResult(RESULT_CODE_CHANGED, data);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        if (addToHistory) {
            String time = items.get(currentIndex).time;
            // The current index and that item's time are passed to the history store before the
            // activity stops.
            HistoryManager.get(this).startUpdate(0, this, currentIndex, time, null);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Either the prompt text or its button dismisses the prompt and clears its stored flag.
        if (v.equals(promptText) || v.equals(promptButton)) {
            SettingsStore.setFirstPrompt(this, false);
            promptView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left. Example: with a touch slop of 16 px, a
                // press at x = 200 then a move to x = 180 gives 20 > 16, so the prompt closes.
                int moveX = (int) (lastX - event.getX());
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                if (Math.abs(moveX) > touchSlop) {
                    SettingsStore.setFirstPrompt(this, false);
                    promptView.setVisibility(View.GONE);
                }
                break;
        }
        // The event is never consumed, so promptText still gets its own click handling after this
        // listener runs.
        return false;
    }

    private class DetailPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions five apart share a slot; for example, positions 2 and 7 both map to slot
            // 2, so this releases and removes whichever view sits in that slot now.
            final int index = position % VIEW_POOL_SIZE;
            DetaiBaselView v = detailViews.get(index);
            v.release();
            container.removeView(detailViews.get(index));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The pooled view is kept when its id already matches the word's kind; otherwise a new
            // view is built and stored back in the slot. An empty word keeps whatever view the
            // slot holds.
            BookListItemInfo info = items.get(position);
            int index = position % VIEW_POOL_SIZE;
            DetaiBaselView newDetaiBaselView = detailViews.get(index);
            // Single characters use the character view, longer words the phrase view
            if (info.word.length() == 1) {
                if (newDetaiBaselView.getViewId() != R.id.detail_line_id) {
                    newDetaiBaselView = new DetailHanziView(DetailSlidingActivity.this);
                    detailViews.set(index, newDetaiBaselView);
                }
            } else if (info.word.length() > 1) {
                if (newDetaiBaselView.getViewId() != R.id.cizu_line_id) {
                    newDetaiBaselView = new DetailCizuView(DetailSlidingActivity.this);
                    detailViews.set(index, newDetaiBaselView);
                }
            }
            newDetaiBaselView.setWord(info.word);
            ((ViewPager) container).addView(newDetaiBaselView);
            // The pooled view itself serves as the page key, which is why isViewFromObject can
            // compare by identity.
            return detailViews.get(index);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Rebuilds the header key from the selected item and records the new position. When
            // history is on, every page reached this way is queried into history.
            BookListItemInfo info = items.get(index);
            WordKey key = new WordKey();
            key.word = info.word;
            key.meaning = info.meaning;
            header.setWord(key);
            currentIndex = index;
            if (addToHistory) {
                HistoryManager.get(DetailSlidingActivity.this).startQuery(DetailSlidingActivity.this,
                        new WordRequest(info.word, info.meaning));
            }
        }

    }
}
