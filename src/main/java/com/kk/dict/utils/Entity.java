/*
 * A parcelable word entry that carries a book word, its meaning and a time string between screens
 * in Intent extras.
 */
package com.kk.dict.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Entity {

	/**
	 * One word of a book's list, handed to the word pages.
	 */
	public static class BookListItemInfo implements Parcelable {
		public String word;
		public String meaning;
		public String time;

		public BookListItemInfo(String word, String meaning, String time) {
			this.word = word;
			this.meaning = meaning;
			this.time = time;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order word, meaning, time must match the read order in CREATOR, because a
			// parcel keeps no field names.
			dest.writeString(word);
			dest.writeString(meaning);
			dest.writeString(time);
		}

		public static final Creator<BookListItemInfo> CREATOR = new Creator<BookListItemInfo>() {
			@Override
			public BookListItemInfo createFromParcel(Parcel source) {
				// Java evaluates arguments left to right, so the three reads fill word, meaning
				// and time in the order they were written.
				return new BookListItemInfo(source.readString(), source.readString(), source.readString());
			}

			@Override
			public BookListItemInfo[] newArray(int size) {
				return new BookListItemInfo[size];
			}
		};
	}
}
