/*
 * Lets the user pick a book from a list that arrives asynchronously, showing up to four entries in
 * fixed text views. Each view is made visible only once the list has an entry for it. Tapping a
 * book opens HomeActivity with that book's id and name, records the choice in history and
 * settings, and logs an analytics event. The book list starts empty in onCreate and is replaced
 * when onResult delivers it. onResult also attaches each BookInfo to its view as a tag, and the
 * shared click listener reads that tag back. A separate trade link, animated on every resume,
 * opens TradeActivity.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.data.DataCallbacks;
import com.kk.dict.data.DataManager;
import com.kk.dict.data.model.BookGroup.BookInfo;
import com.kk.dict.stats.Analytics;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.BookTable.BookRecord;
import com.kk.dict.helpyct.provider.HistoryManager;
import com.kk.dict.helpyct.provider.SettingsStore;
import com.kk.dict.utils.ErrorLogger;
import com.kk.dict.utils.FileUtils;

import java.util.LinkedList;
import java.util.List;

public class ChooseBookActivity extends Activity implements View.OnClickListener, DataCallbacks.Listener {
	
    /**
     * Put in front of every book name that onResult writes into a book view.
     */
    private static final String BOOK_NAME_PREFIX = "YCT";

    /**
     * Starts as an empty list in onCreate and is replaced wholesale by the list handed to
     * onResult; only its first four entries ever reach the screen.
     */
    private List<BookInfo> bookList;
    
    private ImageView headerImage;
    private TextView bookView1;
    private TextView bookView2;
    private TextView bookView3;
    private TextView bookView4;
    private TextView tradeView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_book);
        
        tradeView = (TextView) findViewById(R.id.splash_first_choose_press_trade_id);
        bookView1 = (TextView) findViewById(R.id.splash_first_choose_press_tv_1);
        bookView2 = (TextView) findViewById(R.id.splash_first_choose_press_tv_2);
        bookView3 = (TextView) findViewById(R.id.splash_first_choose_press_tv_3);
        bookView4 = (TextView) findViewById(R.id.splash_first_choose_press_tv_4);
        headerImage = (ImageView) findViewById(R.id.header_id);
        
        // A single listener serves all four book views and tells them apart only by the BookInfo
        // tag that onResult sets on each view.
        BookItemClickListener bookItemClickListener = new BookItemClickListener();
        bookView1.setOnClickListener(bookItemClickListener);
        bookView2.setOnClickListener(bookItemClickListener);
        bookView3.setOnClickListener(bookItemClickListener);
        bookView4.setOnClickListener(bookItemClickListener);
        tradeView.setOnClickListener(this);
        
        bookList = new LinkedList<BookInfo>();
        
        // The result comes back through onResult under the same operation code.
        DataManager.get(this).request(DataManager.OPERATION_BOOK_LIST, 5L, this);
        
        // Header height keeps the 306:1280 ratio of the design
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
        int width = FileUtils.getScreenWidth(this);
        // Integer arithmetic: a 720-pixel-wide screen gives 720 * 306 = 220320, and 220320 / 1280
        // = 172 pixels, with the fraction dropped.
        params.height = width * 306 / 1280;
        headerImage.setLayoutParams(params);
        
    }
    
    private class BookItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the BookInfo that onResult attached to this particular view.
            BookInfo info = (BookInfo) v.getTag();
            Intent intent = new Intent(ChooseBookActivity.this, HomeActivity.class);
            // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it
            // cleared and gets this intent, instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("book_id", info.id);
            intent.putExtra("book_name", info.name);
            startActivity(intent);
            // Copies the chosen book's id, name and description into a record for the history
            // store, after the navigation has already been started.
            BookRecord record = new BookRecord(info.id);
            record.name = info.name;
            record.description = info.description;
            HistoryManager.get(ChooseBookActivity.this).startRecord(0, ChooseBookActivity.this, record, null);
            SettingsStore.saveChoice(ChooseBookActivity.this, 0, "@");
            Analytics.logEvent(ChooseBookActivity.this, "choose_book_choose_book_item_click");
        }
        
    }

    @Override
    public void onResult(int operation, Object data) {
        switch (operation) {
            case DataManager.OPERATION_BOOK_LIST:
                // The data for this operation is cast to a list of BookInfo without a check. Each
                // threshold below fills one more view: a list of two fills views one and two and
                // leaves three and four untouched, and entries past the fourth are never shown.
                this.bookList = (List<BookInfo>) data;
                int bookCount = this.bookList.size();
                if (bookCount > 0) {
                    bookView1.setVisibility(View.VISIBLE);
                    // The shown text is the prefix followed by the book name.
                    bookView1.setText(BOOK_NAME_PREFIX + this.bookList.get(0).name);
                    bookView1.setTag(this.bookList.get(0));
                }
                if (bookCount > 1) {
                    bookView2.setVisibility(View.VISIBLE);
                    bookView2.setText(BOOK_NAME_PREFIX + this.bookList.get(1).name);
                    bookView2.setTag(this.bookList.get(1));
                }
                if (bookCount > 2) {
                    bookView3.setVisibility(View.VISIBLE);
                    bookView3.setText(BOOK_NAME_PREFIX + this.bookList.get(2).name);
                    bookView3.setTag(this.bookList.get(2));
                }
                if (bookCount > 3) {
                    bookView4.setVisibility(View.VISIBLE);
                    bookView4.setText(BOOK_NAME_PREFIX + this.bookList.get(3).name);
                    bookView4.setTag(this.bookList.get(3));
                }
                break;

            default:
                // Any operation code other than the book list is passed to the error logger and
                // otherwise ignored.
                ErrorLogger.logUnhandled(operation);
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume slides the trade link from one of its own heights above its place down into
        // position, taking 800 ms.
        TranslateAnimation tranAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, 
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        tranAnim.setDuration(800);
        tradeView.startAnimation(tranAnim);
        Analytics.onResume(this);
        Analytics.logEvent(this, "choose_book_resume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only the trade view has this activity as its click listener; the book views go to
        // BookItemClickListener, so other views never reach here.
        if (v.equals(tradeView)) {
            startActivity(new Intent(this, TradeActivity.class));
            Analytics.logEvent(this, "choose_book_trade_click");
        }
    }

}
