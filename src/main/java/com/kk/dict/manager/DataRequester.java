/*
 * Turns UI-thread calls into background reads of VocabularyDatabase and posts each result back
 * under the caller's own request code. Every public method packs a payload of [requestCode, flags,
 * id, extra...] and enqueues it with an ACTION_ constant as the task code, all through one shared
 * Dispatcher. Dispatcher unpacks the same slots on the worker thread, picks the query by action,
 * and posts under data[0]. The slot layout is an agreement between the request methods and
 * Dispatcher, so a change on one side must be matched on the other.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.database.VocabularyDatabase;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.DebugUtils;

import java.util.List;

/**
 * Reads vocabulary.db (VocabularyDatabase) on the worker threads and posts each result under the
 * caller's request code. All the methods must be called in UI thread.
 */
public class DataRequester extends BaseWorker {

	/**
	 * These are internal task codes that only need to be distinct within Dispatcher. They never
	 * reach the callback, because Dispatcher posts under data[0].
	 */
	private static final int ACTION_CATEGORY_TREE = 1;
	private static final int ACTION_WORD_ITEM = 2;
	private static final int ACTION_WORD_LIST_ITEMS = 3;
	private static final int ACTION_FAVORITE_ENTRIES = 4;
	private static final int ACTION_CATEGORY_ENTRIES = 5;
	private static final int ACTION_PRESS_ENTRIES = 6;
	private static final int ACTION_CLASSICAL_ENTRIES = 7;
	private static final int ACTION_COMPOSITION_ENTRIES = 8;
	private static final int ACTION_DICTATION_ENTRIES = 9;
	private static final int ACTION_GENERAL_ENTRIES = 10;
	private static final int ACTION_CHENGYU_BIANXI_ENTRIES = 11;
	private static final int ACTION_CLASSICAL_WORDS = 12;
	private static final int ACTION_COMPOSITION_WORDS = 13;
	private static final int ACTION_DICTATION_WORDS = 14;
	private static final int ACTION_GENERAL_WORDS = 15;
	private static final int ACTION_CHENGYU_BIANXI_WORDS = 16;
	private static final int ACTION_GROUPED_WORDS = 17;

	/**
	 * Created on the first getInstance call, which is expected on the UI thread.
	 */
	private static DataRequester instance;

	private Dispatcher dispatcher = new Dispatcher();

	/**
	 * Runs on a worker thread, and every database query happens here.
	 */
	private class Dispatcher implements TaskHandler {
		@Override
		public void handle(Task task) {
			// The payload is [requestCode, flags, id, extra...] as built by request.
			Object[] data = (Object[]) task.payload;
			// Slot 1 must hold a boxed Long. Passing an int such as 0 instead of 0L would make
			// this cast throw ClassCastException.
			long flags = (Long) data[1];
			// Slot 2 must hold an Integer, so requests with no id pass 0 just to fill it.
			int id = (Integer) data[2];
			VocabularyDatabase db = VocabularyDatabase.getInstance();
			Object result = null;
			switch (task.code) {
				case ACTION_CATEGORY_TREE:
					// The category tree reads press and vocabulary flags from slots 3 and 4, and
					// slot 2 is only the placeholder 0.
					result = db.getCategoryTree(flags, (Long) data[3], (Long) data[4]);
					break;
				case ACTION_WORD_ITEM:
					result = db.getWordItem(flags, id);
					break;
				case ACTION_WORD_LIST_ITEMS:
					result = db.getWordListItems(flags, id);
					break;
				case ACTION_FAVORITE_ENTRIES:
					// Only slot 3 matters for favorites, and the flags and id slots are
					// placeholders.
					result = db.getFavoriteEntries((List<FavoriteInfo.BookInfo>) data[3]);
					break;
				case ACTION_CATEGORY_ENTRIES:
					result = db.getCategoryEntries(flags, id);
					break;
				case ACTION_PRESS_ENTRIES:
					result = db.getPressEntries(flags, id);
					break;
				case ACTION_CLASSICAL_ENTRIES:
					result = db.getClassicalEntries(flags, id);
					break;
				case ACTION_COMPOSITION_ENTRIES:
					result = db.getCompositionEntries(flags, id);
					break;
				case ACTION_DICTATION_ENTRIES:
					result = db.getDictationEntries(flags, id);
					break;
				case ACTION_GENERAL_ENTRIES:
					result = db.getGeneralEntries(flags, id);
					break;
				case ACTION_CHENGYU_BIANXI_ENTRIES:
					result = db.getChengyuBianxiEntries(flags, id);
					break;
				case ACTION_CLASSICAL_WORDS:
					result = db.getClassicalWords(flags);
					break;
				case ACTION_COMPOSITION_WORDS:
					result = db.getCompositionWords(flags);
					break;
				case ACTION_DICTATION_WORDS:
					result = db.getDictationWords(flags);
					break;
				case ACTION_GENERAL_WORDS:
					result = db.getGeneralWords(flags);
					break;
				case ACTION_CHENGYU_BIANXI_WORDS:
					result = db.getChengyuBianxiWords(flags);
					break;
				case ACTION_GROUPED_WORDS:
					result = db.getGroupedWords(flags);
					break;
				default:
					// An unknown code is reported through DebugUtils, and execution still reaches
					// postResult with a null result.
					DebugUtils.failWithCode(task.code);
			}
			// data[0] is the caller's request code, so the callback sees it rather than the
			// ACTION_ value.
			postResult((Integer) data[0], task.result, result);
		}
	}

	private DataRequester() {
	}

	public static DataRequester getInstance() {
		// Check threading.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			DebugUtils.failWithMessage("This can only call by UI Thread!");
		}
		if (instance == null) {
			instance = new DataRequester();
		}
		return instance;
	}

	/**
	 * The varargs box each argument as declared, an int into an Integer and a long into a Long.
	 * The casts in Dispatcher rely on those types.
	 */
	private void request(int action, ResultCallback callback, Object... data) {
		// A null callback drops the request silently.
		if (callback != null) {
			enqueue(action, dispatcher, data, callback);
		}
	}

	/**
	 * 精选：专项、册别、分类三级目录 → Entity.ResultGroups
	 */
	public void requestData(int requestCode, long dictVersionFlags, long pressFlags,
			long vocabularyFlags, ResultCallback callback) {
		// The payload is [requestCode, dictVersionFlags, 0, pressFlags, vocabularyFlags].
		request(ACTION_CATEGORY_TREE, callback, requestCode, dictVersionFlags, 0, pressFlags,
				vocabularyFlags);
	}

	/**
	 * 一个分类词条 → VocabularyQuery.VocabularyItem
	 */
	public void requestVocabulary(int requestCode, long vocabularyFlags, int id,
			ResultCallback callback) {
		request(ACTION_WORD_ITEM, callback, requestCode, vocabularyFlags, id);
	}

	/**
	 * 课本生字，按行 → List<ListItem2>
	 */
	public void loadWordsOfText(int requestCode, long vocabularyFlags, int id,
			ResultCallback callback) {
		request(ACTION_WORD_LIST_ITEMS, callback, requestCode, vocabularyFlags, id);
	}

	/**
	 * 收藏的书目 → List<Entity.FavoriteItem>
	 */
	public void loadFavoriteDetails(int requestCode, List<FavoriteInfo.BookInfo> books,
			ResultCallback callback) {
		// 0L keeps slot 1 a Long. The books list is enqueued as is, so the worker reads it
		// whenever the task runs.
		request(ACTION_FAVORITE_ENTRIES, callback, requestCode, 0L, 0, books);
	}

	// 以下各表的词语及释义 → List<Entity.ItemInfo>，书目类型 1 至 7

	public void loadGradeWords(int requestCode, long flags, int id, ResultCallback callback) {
		// Each load method enqueues [requestCode, flags, id] and differs from the others only in
		// the action, which picks the table.
		request(ACTION_CATEGORY_ENTRIES, callback, requestCode, flags, id);
	}

	public void loadPinyinWords(int requestCode, long flags, int id, ResultCallback callback) {
		request(ACTION_PRESS_ENTRIES, callback, requestCode, flags, id);
	}

	public void loadClassicalChineseWords(int requestCode, long flags, int id,
			ResultCallback callback) {
		request(ACTION_CLASSICAL_ENTRIES, callback, requestCode, flags, id);
	}

	public void loadCompositionWords(int requestCode, long flags, int id,
			ResultCallback callback) {
		request(ACTION_COMPOSITION_ENTRIES, callback, requestCode, flags, id);
	}

	public void loadDictationWords(int requestCode, long flags, int id,
			ResultCallback callback) {
		request(ACTION_DICTATION_ENTRIES, callback, requestCode, flags, id);
	}

	public void loadGeneralWords(int requestCode, long flags, int id, ResultCallback callback) {
		request(ACTION_GENERAL_ENTRIES, callback, requestCode, flags, id);
	}

	public void loadIdiomDistinctionWords(int requestCode, long flags, int id,
			ResultCallback callback) {
		request(ACTION_CHENGYU_BIANXI_ENTRIES, callback, requestCode, flags, id);
	}

	// 以下各表的目录 → List<BaseDao.WordEntry>

	public void requestClassical(int requestCode, long flags, ResultCallback callback) {
		// The 0 fills the id slot so the Integer cast succeeds. The word-list queries never read
		// it.
		request(ACTION_CLASSICAL_WORDS, callback, requestCode, flags, 0);
	}

	public void requestComposition(int requestCode, long flags, ResultCallback callback) {
		request(ACTION_COMPOSITION_WORDS, callback, requestCode, flags, 0);
	}

	public void requestDictation(int requestCode, long flags, ResultCallback callback) {
		request(ACTION_DICTATION_WORDS, callback, requestCode, flags, 0);
	}

	public void requestGeneral(int requestCode, long flags, ResultCallback callback) {
		request(ACTION_GENERAL_WORDS, callback, requestCode, flags, 0);
	}

	public void requestChengyuBianxi(int requestCode, long flags, ResultCallback callback) {
		request(ACTION_CHENGYU_BIANXI_WORDS, callback, requestCode, flags, 0);
	}

	/**
	 * 考试词表，按标题分组 → Entity.GroupedWords
	 */
	public void requestExam(int requestCode, long flags, ResultCallback callback) {
		// Grouped words take only flags, and the id slot is again a placeholder 0.
		request(ACTION_GROUPED_WORDS, callback, requestCode, flags, 0);
	}
}
