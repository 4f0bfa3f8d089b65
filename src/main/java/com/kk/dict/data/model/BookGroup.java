package com.kk.dict.data.model;

/**
 * The books of one group (a YCT level).
 */
public class BookGroup {

	public static class BookInfo {
		public int id;
		public String name;
		public String description;
	}
}
