/*
 * Holds one user's favourites as a list of words and a list of books. The KEY_ constants are the
 * JSON field names FavoriteSyncClient uses to write and read this data. BookInfo can also travel
 * in a Parcel through BookInfoCreator.
 */
package com.kk.dict.user.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class FavoriteInfo {

	public static final String KEY_UID = "uid";

	public static final String KEY_DATA_WORD = "data_word";
	public static final String KEY_DATA_BOOK = "data_book";

	public static final String KEY_WORD_WORD = "word_word";
	public static final String KEY_WORD_PINYIN = "word_pinyin";
	public static final String KEY_WORD_ZIPIN = "word_zipin";
	public static final String KEY_WORD_TIME = "word_time";
	public static final String KEY_WORD_TYPE = "word_type";

	public static final String KEY_BOOK_ID = "book_id";
	public static final String KEY_BOOK_TIME = "book_time";
	public static final String KEY_BOOK_TYPE = "book_type";

	public String userId;

	public List<WordInfo> words;

	public List<BookInfo> books;

	public FavoriteInfo() {
		this.userId = "";
		this.words = new LinkedList<WordInfo>();
		this.books = new LinkedList<BookInfo>();
	}

	/**
	 * Keeps the given list objects themselves, so later changes by the caller show up here. Nulls
	 * are accepted, and toJson writes a null list as an empty array.
	 */
	public FavoriteInfo(String userId, List<WordInfo> words, List<BookInfo> books) {
		this.userId = userId;
		this.words = words;
		this.books = books;
	}

	public static class WordInfo {
		/**
		 * Neither written by toJson nor set by parseFavorites, so it is lost across a sync.
		 */
		public int wordId;

		public String word;

		public String pinyin;

		public int zipin;

		public int type;

		public long time;

		public WordInfo() {
		}

		public WordInfo(String word, String pinyin, int zipin, int type, long time) {
			this.word = word;
			this.pinyin = pinyin;
			this.zipin = zipin;
			this.type = type;
			this.time = time;
		}

		/**
		 * For words with no pinyin: pinyin becomes the empty string and zipin 0.
		 */
		public WordInfo(String word, int type, long time) {
			this.word = word;
			this.pinyin = "";
			this.zipin = 0;
			this.type = type;
			this.time = time;
		}
	}

	public static class BookInfo implements Parcelable {
		public static final Parcelable.Creator<BookInfo> CREATOR = new BookInfoCreator();

		/**
		 * Travels only through the Parcel; the JSON sync neither writes nor sets it, so parsed
		 * books have 0.
		 */
		public int bookFlag;

		public int bookId;

		public long bookTime;

		public int bookType;

		public BookInfo() {
		}

		public BookInfo(int bookId, int bookType, long bookTime) {
			this.bookId = bookId;
			this.bookType = bookType;
			this.bookTime = bookTime;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order must stay in step with BookInfoCreator.createBookInfo.
			out.writeInt(this.bookFlag);
			out.writeInt(this.bookId);
			out.writeLong(this.bookTime);
			out.writeInt(this.bookType);
		}
	}
}
