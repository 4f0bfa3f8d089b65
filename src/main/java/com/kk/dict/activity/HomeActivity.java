/*
 * Shows the words of the book named in the launching intent as "word  meaning" rows and opens the
 * word pages at the tapped row, passing the whole list. When the word pages end on another word,
 * the returned index scrolls the list there. On creation it may also start the voice package
 * download by itself, and the download control opens the download page.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.database.vocabulary.VocabularyDbManager;
import com.kk.dict.download.VoiceDownloadManager;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.Entity.BookListItemInfo;
import com.kk.dict.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * The chosen book's word list. A word opens the word pages; the download control opens the voice
 * package page.
 */
public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code that lets onActivityResult pick out the word pages' answer.
	 */
	private static final int REQUEST_DETAIL = 1;

	private ArrayList<BookListItemInfo> words;
	private ListView wordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Book 0 is used when the extra is missing; getWords then returns the rows with book_id 0,
		// possibly none, which gives an empty list.
		int bookId = getIntent().getIntExtra("book_id", 0);
		((TextView) findViewById(R.id.home_title_id)).setText(getIntent().getStringExtra("book_name"));
		findViewById(R.id.home_download_id).setOnClickListener(this);

		// Kept as a field because clicks index into it later: rows is built from words in the same
		// order, so a row's position is also its index in words.
		words = VocabularyDbManager.getInstance().getWords(bookId);
		ArrayList<String> rows = new ArrayList<String>();
		for (BookListItemInfo info : words) {
			rows.add(info.word + "  " + info.meaning);
		}
		wordList = (ListView) findViewById(R.id.home_word_list_id);
		wordList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		wordList.setOnItemClickListener(this);

		// The voice package starts by itself when the learner asked for that and the connection
		// is not mobile data.
		if (SettingsStore.isAutoDownload(this) && NetworkUtils.isNetworkAvailable(this)
				&& !NetworkUtils.isMobileDataConnected(this) && !VoiceDownloadManager.isDownloaded(2)
				&& !VoiceDownloadManager.isDownloading(2)) {
			// Type 2 is the voice package, the only type VoiceDownloadManager accepts; auto set to
			// true only changes which analytics event is logged.
			VoiceDownloadManager.startDownload(this, 2, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		Analytics.logEvent(this, "home_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailSlidingActivity.class);
		// The whole list and the tapped position go along, so position indexes into that same list
		// on the word pages.
		intent.putParcelableArrayListExtra(DetailSlidingActivity.EXTRA_LIST, words);
		intent.putExtra(DetailSlidingActivity.EXTRA_INDEX, position);
		intent.putExtra(DetailSlidingActivity.EXTRA_IS_ADD_HISTORY, true);
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	/**
	 * The word pages return the index they ended on, which the list scrolls to.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && resultCode == DetailSlidingActivity.RESULT_CODE_CHANGED) {
			// The index is read only under the changed result code, and falls back to 0, the top
			// of the list, when the extra is absent.
			wordList.setSelection(data.getIntExtra(DetailSlidingActivity.EXTRA_INDEX, 0));
		}
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, DownloadActivity.class));
		Analytics.logEvent(this, "home_download_click");
	}
}
