/*
 * Syncs a user's FavoriteInfo with a remote store. fetchFavorites sends a signed GET,
 * Base64-decodes the reply, decrypts it with StringCipher and parses the JSON in parseFavorites.
 * uploadFavorites serialises with toJson, signs the plain JSON and posts it as a URL-encoded form.
 * Both tokens are AppHelper.digest over appKey, the uid and SERVICE_NAME, and the upload token
 * also covers the content. On a failure fetchFavorites returns null and uploadFavorites false.
 */
package com.kk.dict.user.favorite;

import android.text.TextUtils;
import android.util.Base64;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.Ref;
import com.kk.dict.utils.StringCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSyncClient {
	private static final String appKey = "YOUR_APP_KEY";
	private static final String GET_URL = "http://user.dictapp.example/store/kkdict_favorite/get.do?";
	private static final String PUT_URL = "http://user.dictapp.example/store/kkdict_favorite/put.do";
	private static final String SERVICE_NAME = "kkdict_favorite";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_CONTENT = "content";
	private static final String FIELD_TOKEN = "token";

	private static FavoriteSyncClient instance = null;

	private FavoriteSyncClient() {
	}

	public static FavoriteSyncClient getInstance() {
		if (instance == null) {
			instance = new FavoriteSyncClient();
		}
		return instance;
	}

	public FavoriteInfo fetchFavorites(String uid) {
		// The token is the digest of appKey + uid + "kkdict_favorite"; for uid "42" that is the
		// digest of appKey + "42kkdict_favorite".
		String url = GET_URL + FIELD_UID + "=" + uid + "&" + FIELD_TOKEN + "=" + AppHelper.digest((appKey + uid + SERVICE_NAME).getBytes());
		Ref<String> ref = new Ref<String>(null);
		FavoriteInfo favorites = null;
		if (HttpClient.get(url, ref) != HttpStatus.SC_OK || TextUtils.isEmpty(ref.value)) {
			return favorites;
		}
		if (TextUtils.isEmpty(ref.value)) {
			return favorites;
		}
		// The reply is Base64 text of an encrypted payload; decryptBytes is given the full decoded
		// length.
		byte[] decodeBytes = Base64.decode(ref.value.getBytes(), Base64.DEFAULT);
		if (decodeBytes == null) {
			return favorites;
		}
		String plainText = StringCipher.decryptBytes(decodeBytes, decodeBytes.length);
		// A malformed or incomplete JSON reply makes parseFavorites return null, which is passed
		// straight back.
		favorites = parseFavorites(plainText);
		return favorites;
	}

	public boolean uploadFavorites(FavoriteInfo fav) {
		if (TextUtils.isEmpty(fav.userId)) {
			return false;
		}
		String content = toJson(fav);
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		// The content is signed before URL encoding, so the token covers the exact JSON text, e.g.
		// digest(appKey + "42" + "kkdict_favorite" + content).
		String signature = AppHelper.digest((appKey + fav.userId + SERVICE_NAME + content).getBytes());
		String keyEnc = null;
		String contentEnc = null;
		String signatureEnc = null;
		try {
			keyEnc = URLEncoder.encode(fav.userId, HTTP.UTF_8);
			contentEnc = URLEncoder.encode(content, HTTP.UTF_8);
			signatureEnc = URLEncoder.encode(signature, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			StackTraceElement s = new Throwable().getStackTrace()[0];
			EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
			return false;
		}
		if (TextUtils.isEmpty(keyEnc) || TextUtils.isEmpty(contentEnc) || TextUtils.isEmpty(signatureEnc)) {
			return false;
		}
		// Yields a form body like uid=42&content=%7B...%7D&token=..., with each value encoded as
		// UTF-8.
		String data = FIELD_UID + "=" + keyEnc + "&" + FIELD_CONTENT + "=" + contentEnc + "&" + FIELD_TOKEN + "=" + signatureEnc;
		Ref<String> ref = new Ref<String>(null);
		if (HttpClient.post(PUT_URL, data, ref) == HttpStatus.SC_OK && ref.value != null) {
			try {
				// The reply must be the integer text "1". Any other number gives false, and text
				// that is not a number is logged and gives false.
				int result = Integer.valueOf(ref.value).intValue();
				if (result == 1) {
					return true;
				}
			} catch (NumberFormatException e) {
				StackTraceElement s = new Throwable().getStackTrace()[0];
				EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
				return false;
			}
		}
		return false;
	}

	private FavoriteInfo parseFavorites(String contentText) {
		FavoriteInfo fav = new FavoriteInfo();
		try {
			JSONObject obj = new JSONObject(contentText);
			// getString throws when uid is absent, so a missing key and non-JSON text both end in
			// the catch with a null result.
			fav.userId = obj.getString(FavoriteInfo.KEY_UID);
			if (TextUtils.isEmpty(fav.userId)) {
				fav = null;
				return fav;
			}

			// Both arrays are required, because getJSONArray throws when a key is missing. One bad
			// field in any entry discards the whole result rather than skipping that entry.
			fav.books = new LinkedList<FavoriteInfo.BookInfo>();
			JSONArray books = obj.getJSONArray(FavoriteInfo.KEY_DATA_BOOK);
			if (books != null) {
				JSONObject bookTmp;
				FavoriteInfo.BookInfo bookInfo;
				for (int i = 0; i < books.length(); i++) {
					bookTmp = (JSONObject) books.get(i);
					bookInfo = new FavoriteInfo.BookInfo();

					bookInfo.bookId = bookTmp.getInt(FavoriteInfo.KEY_BOOK_ID);
					bookInfo.bookTime = bookTmp.getLong(FavoriteInfo.KEY_BOOK_TIME);
					bookInfo.bookType = bookTmp.getInt(FavoriteInfo.KEY_BOOK_TYPE);

					fav.books.add(bookInfo);
				}
			}

			fav.words = new LinkedList<FavoriteInfo.WordInfo>();
			JSONArray words = obj.getJSONArray(FavoriteInfo.KEY_DATA_WORD);
			if (words != null) {
				JSONObject wordTmp;
				FavoriteInfo.WordInfo wordInfo;
				for (int i = 0; i < words.length(); i++) {
					wordTmp = (JSONObject) words.get(i);
					wordInfo = new FavoriteInfo.WordInfo();

					// All five word keys must be present; an entry's position in the array sets
					// its place in fav.words.
					wordInfo.word = wordTmp.getString(FavoriteInfo.KEY_WORD_WORD);
					wordInfo.pinyin = wordTmp.getString(FavoriteInfo.KEY_WORD_PINYIN);
					wordInfo.zipin = wordTmp.getInt(FavoriteInfo.KEY_WORD_ZIPIN);
					wordInfo.time = wordTmp.getLong(FavoriteInfo.KEY_WORD_TIME);
					wordInfo.type = wordTmp.getInt(FavoriteInfo.KEY_WORD_TYPE);

					fav.words.add(wordInfo);
				}
			}

		} catch (JSONException e) {
			StackTraceElement s = new Throwable().getStackTrace()[0];
			EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
			return null;
		}
		return fav;
	}

	private String toJson(FavoriteInfo fav) {
		String content;
		JSONArray allWords;
		JSONArray allBooks;
		JSONObject oneWord;
		JSONObject oneBook;
		try {
			allBooks = new JSONArray();
			List<FavoriteInfo.BookInfo> books = fav.books;
			// A null list is written as an empty array, so the output always has both data_book
			// and data_word.
			if (books != null) {
				FavoriteInfo.BookInfo book;
				for (int i = 0; i < books.size(); i++) {
					book = books.get(i);
					oneBook = new JSONObject();
					oneBook.put(FavoriteInfo.KEY_BOOK_ID, book.bookId);
					oneBook.put(FavoriteInfo.KEY_BOOK_TIME, book.bookTime);
					oneBook.put(FavoriteInfo.KEY_BOOK_TYPE, book.bookType);
					allBooks.put(i, oneBook);
				}
			}

			allWords = new JSONArray();
			List<FavoriteInfo.WordInfo> words = fav.words;
			if (words != null) {
				FavoriteInfo.WordInfo word;
				for (int i = 0; i < words.size(); i++) {
					word = words.get(i);
					oneWord = new JSONObject();
					oneWord.put(FavoriteInfo.KEY_WORD_WORD, word.word);
					oneWord.put(FavoriteInfo.KEY_WORD_PINYIN, word.pinyin);
					oneWord.put(FavoriteInfo.KEY_WORD_ZIPIN, word.zipin);
					oneWord.put(FavoriteInfo.KEY_WORD_TIME, word.time);
					oneWord.put(FavoriteInfo.KEY_WORD_TYPE, word.type);
					allWords.put(i, oneWord);
				}
			}

			JSONObject object = new JSONObject();
			object.put(FavoriteInfo.KEY_UID, fav.userId);
			object.put(FavoriteInfo.KEY_DATA_BOOK, allBooks);
			object.put(FavoriteInfo.KEY_DATA_WORD, allWords);
		    // For one book the text is like
		    // {"uid":"42","data_book":[{"book_id":7,"book_time":1000,"book_type":1}],"data_word":[]},
		    // though key order is up to JSONObject.
		    content = object.toString();
		} catch (JSONException e) {
			StackTraceElement s = new Throwable().getStackTrace()[0];
			EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
			// A null return makes uploadFavorites give up before any request is sent.
			return null;
		}
		return content;
	}
}
