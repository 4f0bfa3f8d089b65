/*
 * The splash for later runs. It shows the saved book's name, and when the host reports the load
 * result it either enters the failure state or starts the next screen. setBook must come before a
 * successful setLoadFinished, since the book decides which screen opens.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.kk.dict.activity.ChooseBookActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.helpyct.R;
import com.kk.dict.helpyct.provider.BookTable;

/**
 * The splash of later runs: shows the saved book and opens it once the databases are ready.
 */
public class SplashView extends SplashBaseView {
	private final TextView bookText;
	private BookTable.BookRecord book;

	public SplashView(Context context) {
		super(context, R.layout.splash);
		bookText = (TextView) findViewById(R.id.splash_book_id);
	}

	public void setBook(BookTable.BookRecord book) {
		this.book = book;
		// A bookId of 0 marks that no book was ever chosen.
		if (book.bookId == 0) {
			bookText.setText(R.string.splash_no_book);
		} else {
			bookText.setText(book.name);
		}
	}

	/**
	 * When loading finished, opens the saved book, or the book choice when none was ever chosen,
	 * and ends the splash.
	 */
	public void setLoadFinished(boolean finished) {
		if (!finished) {
			showFailure();
			return;
		}
		Intent intent;
		if (book.bookId == 0) {
			intent = new Intent(getContext(), ChooseBookActivity.class);
		} else {
			intent = new Intent(getContext(), HomeActivity.class);
			// The id and name travel as the book_id and book_name extras.
			intent.putExtra("book_id", book.bookId);
			intent.putExtra("book_name", book.name);
		}
		getContext().startActivity(intent);
		((Activity) getContext()).finish();
	}
}
