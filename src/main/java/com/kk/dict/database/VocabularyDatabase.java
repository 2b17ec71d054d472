/*
 * Acts as the single gateway the app uses to read the vocabulary database file. Each public query
 * first calls ensureOpen, which opens the file read-only once and keeps the handle, the open flag
 * and the schema version in instance state until closeDatabase clears them. The work itself is
 * done by static helpers in this package, such as VocabularyQuery and ClassicalWordQuery, which
 * receive the shared handle. Detail queries flatten a WordEntry or VocabularyItem into display
 * rows: a type-1 header per group followed by type-2 rows for its words. getCategoryTree builds a
 * three-level tree as parallel lists that share indices.
 */
package com.kk.dict.database;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.database.BaseDao.Example;
import com.kk.dict.database.BaseDao.ExampleGroup;
import com.kk.dict.database.BaseDao.WordEntry;
import com.kk.dict.database.PressDao.PressItem;
import com.kk.dict.database.SummaryDao.SummaryItem;
import com.kk.dict.database.VocabularyQuery.VocabularyItem;
import com.kk.dict.database.VocabularyQuery.WordGroup;
import com.kk.dict.database.VocabularyQuery.WordSense;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.Entity.FavoriteItem;
import com.kk.dict.utils.Entity.GroupedWords;
import com.kk.dict.utils.Entity.ItemInfo;
import com.kk.dict.utils.Entity.ResultGroups;
import com.kk.dict.utils.FileChecksum;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton over the read-only file <storageRoot>dict/vocabulary.db. Every public query opens the
 * database lazily. When the file is missing or cannot be opened, it returns an empty result, not
 * null.
 */
public class VocabularyDatabase {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static VocabularyDatabase instance;
	private static final String DB_FILE_NAME = "vocabulary.db";
	/**
	 * Checked first by ensureOpen; it becomes true only after a successful open and version read,
	 * and closeDatabase resets it so the next query reopens the file.
	 */
	private boolean opened = false;
	/**
	 * Read from the file at open time; getDbVersion returns it only when ensureOpen succeeds, so a
	 * stale value is never exposed while closed.
	 */
	private int dbVersion;
	/**
	 * Null before the first successful open and after closeDatabase.
	 */
	private SQLiteDatabase database;

	private VocabularyDatabase() {
	}

	public static VocabularyDatabase getInstance() {
		// The dict directory is created only here, on first access, so the database file can later
		// be placed at the path ensureOpen expects.
		if (instance == null) {
			instance = new VocabularyDatabase();
			String dir = AppGlobals.storageRoot + "dict/";
			File dbDir = new File(dir);
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}
		}
		return instance;
	}

	/**
	 * 获取词典数据库所在路径
	 * 
	 * @return 词典数据库路径
	 */
	public String getDbDirectory() {
		// Ends with a slash so DB_FILE_NAME can be appended directly; it must match the directory
		// created in getInstance.
		return AppGlobals.storageRoot + "dict/";
	}

	/**
	 * 获取数据库文件名称
	 * 
	 * @return
	 */
	public String getDbFileName() {
		return DB_FILE_NAME;
	}

	/**
	 * 判断本地是否有数据库文件
	 * 
	 * @return
	 */
	public boolean hasDatabaseFile() {
		File df = new File(getDbDirectory() + DB_FILE_NAME);
		return df.exists();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// The null check lets closeDatabase be called repeatedly, including from the failure path
		// in ensureOpen.
		if (database != null) {
			database.close();
			database = null;
		}
		opened = false;
	}

	/**
	 * 获取数据库版本号，数据库不存在和打开失败会返回0
	 * 
	 * @return
	 */
	public int getDbVersion() {
		// Calling this opens the database as a side effect when the file exists.
		return ensureOpen() ? dbVersion : 0;
	}

	/**
	 * 获取数据库文件CRC
	 * 
	 * @return
	 */
	public long getDbFileCrc() {
		// Works on the file path directly, whether or not the database is currently open.
		return FileChecksum.computeCrc32(getDbDirectory() + DB_FILE_NAME);
	}

	/**
	 * 加载分类目录树
	 * 
	 * @param dictVersionFlags
	 *            辞典版本
	 * @param pressFlags
	 *            册别标志位
	 * @param vocabularyFlags
	 *            词条标志位
	 * @return
	 */
	public ResultGroups getCategoryTree(long dictVersionFlags, long pressFlags,
			long vocabularyFlags) {
		// All three lists start empty, so a missing or unopenable database yields an empty tree
		// instead of null fields.
		ResultGroups result = new ResultGroups();
		result.subGroups = new ArrayList<List<List<VocabularyItem>>>(0);
		result.groups = new ArrayList<List<PressItem>>(0);
		result.words = new ArrayList<SummaryItem>(0);
		if (!ensureOpen()) {
			return result;
		}

		// 列出专项
		result.words = SummaryDao.loadSummaries(database, dictVersionFlags);
		// 列出册别
		for (SummaryItem itm : result.words) {
			List<PressItem> prs = PressDao.loadPressItems(database, itm.id,
					pressFlags);
			result.groups.add(prs);
		}
		// 列出分类
		for (List<PressItem> prs : result.groups) {
			List<List<VocabularyItem>> vs1 = new ArrayList<List<VocabularyItem>>();
			for (PressItem pit : prs) {
				List<VocabularyItem> vs2 = new ArrayList<VocabularyQuery.VocabularyItem>();
				for (VocabularyItem vi : VocabularyQuery
						.queryItemsByPress(database, pit.id,
								vocabularyFlags)) {
					// Copies only id, name, title, description and type into a fresh item; groups
					// stays empty and pressId stays 0. Which copied fields are filled depends on
					// vocabularyFlags, but the id is always read.
					VocabularyItem nvi = new VocabularyItem();
					nvi.id = vi.id;
					nvi.name = vi.name;
					nvi.title = vi.title;
					nvi.description = vi.description;
					nvi.type = vi.type;
					vs2.add(nvi);
				}
				vs1.add(vs2);
			}
			result.subGroups.add(vs1);
		}
		return result;
	}

	/**
	 * 取出所有收藏词条
	 * 
	 * @return
	 */
	public List<FavoriteItem> getFavoriteEntries(List<FavoriteInfo.BookInfo> books) {
		List<FavoriteItem> result = new ArrayList<FavoriteItem>();
		// Returns before opening the database when there is nothing to look up.
		if (books == null || books.size() == 0 || !ensureOpen()) {
			return result;
		}
		
		// 分类收藏取出
		List<Integer> vocabularyIds = new ArrayList<Integer>();
		Map<Integer, FavoriteInfo.BookInfo> bookMap = new HashMap<Integer, FavoriteInfo.BookInfo>();
		for (FavoriteInfo.BookInfo itm : books) {
			Integer id = Integer.valueOf(itm.bookId);
			if (itm.bookType == 1) {
				vocabularyIds.add(id);
				bookMap.put(id, itm);
			} else if (itm.bookType == 2) {
				// Every other known type is looked up one entry at a time with the fixed flags 7L.
				WordEntry entry = ExamDao.loadExamEntry(database, id, 7L);
				result.add(new FavoriteItem(itm, entry.name, entry.title));
			} else if (itm.bookType == 3) {
				WordEntry entry = ClassicalWordQuery.queryClassicalEntry(
						database, id, 7L);
				result.add(new FavoriteItem(itm, entry.name, entry.title));
			} else if (itm.bookType == 4) {
				WordEntry entry = NewWordQuery.queryCompositionEntry(database, id,
						7L);
				result.add(new FavoriteItem(itm, entry.name, entry.title));
			} else if (itm.bookType == 5) {
				WordEntry entry = DictationDao.loadTingxieEntry(database, id,
						7L);
				result.add(new FavoriteItem(itm, entry.name, entry.title));
			} else if (itm.bookType == 6) {
				WordEntry entry = RuleDao.loadGuifanEntry(database, id, 7L);
				result.add(new FavoriteItem(itm, entry.name, entry.title));
			} else if (itm.bookType == 7) {
				WordEntry entry = ChengyuDao.loadChengyuEntry(database, id,
						7L);
				result.add(new FavoriteItem(itm, entry.name, entry.title));
			} else {
				// An unrecognized bookType is passed to DebugUtils.failWithCode, and no item is
				// added for it here.
				DebugUtils.failWithCode(itm.bookType);
			}
		}
		// The batched rows come back in database order, not bookmark order, so each row's BookInfo
		// is found by id. If two type-1 bookmarks share id 12, the query returns one row and
		// bookMap holds the later BookInfo, so only one item results.
		List<VocabularyItem> data = VocabularyQuery.queryItemsByIds(database,
				vocabularyIds);
		for (VocabularyItem itm : data) {
			FavoriteInfo.BookInfo ifo = bookMap.get(Integer.valueOf(itm.id));
			result.add(new FavoriteItem(ifo, itm.name, itm.title, itm.type));
		}
		// Batched items were appended after the one-by-one items, so this sort merges both kinds
		// into ascending bookTime order.
		Collections.sort(result, new ItemTimeComparator());
		return result;
	}

	/**
	 * 加载分组后的词条米
	 * 
	 * @param dictVersionFlags
	 *            辞典版本
	 * @return
	 */
	public GroupedWords getGroupedWords(long dictVersionFlags) {
		GroupedWords res = new GroupedWords();
		if (!ensureOpen()) {
			return res;
		}
		List<WordEntry> wrds = ExamDao.loadExam(database, dictVersionFlags);
		if (wrds == null || wrds.size() == 0) {
			return res;
		}
		// The first pass collects distinct titles in first-seen order and adds one empty list per
		// title, so titles.get(i) pairs with entries.get(i). For titles A, B, A, titles becomes
		// [A, B].
		for (WordEntry wen : wrds) {
			if (!res.titles.contains(wen.title)) {
				res.titles.add(wen.title);
				LinkedList<WordEntry> lst = new LinkedList<BaseDao.WordEntry>();
				res.entries.add(lst);
			}
		}
		int len = res.titles.size();
		// The second pass appends each entry to the list of its title. For the A, B, A example,
		// entries becomes [[e1, e3], [e2]]. Titles are distinct, so each entry lands in exactly
		// one list.
		for (WordEntry wen : wrds) {
			for (int i = 0; i < len; i++) {
				if (wen.title.equals(res.titles.get(i))) {
					res.entries.get(i).add(wen);
				}
			}
		}
		return res;
	}

	/**
	 * 加载文言文词条
	 * 
	 * @param dictVersionFlags
	 * @return
	 */
	public List<WordEntry> getClassicalWords(long dictVersionFlags) {
		// This method and the list getters below share one rule: when the database is closed they
		// return a new empty list; otherwise the category helper's result is returned as is.
		if (!ensureOpen()) {
			return new ArrayList<BaseDao.WordEntry>(0);
		}
		return ClassicalWordQuery.queryClassicalWords(database,
				dictVersionFlags);
	}
	
	/**
	 * 查询作文词条
	 * 
	 * @param dictVersionFlags
	 * @return
	 */
	public List<WordEntry> getCompositionWords(long dictVersionFlags) {
		if (!ensureOpen()) {
			return new ArrayList<BaseDao.WordEntry>(0);
		}
		return NewWordQuery.queryCompositionWords(database,
				dictVersionFlags);
	}

	/**
	 * 查询听写词条
	 * 
	 * @param dictVersionFlags
	 * @return
	 */
	public List<WordEntry> getDictationWords(long dictVersionFlags) {
		if (!ensureOpen()) {
			return new ArrayList<BaseDao.WordEntry>(0);
		}
		return DictationDao.loadTingxie(database, dictVersionFlags);
	}

	/**
	 * 加载词条列表
	 * 
	 * @param dictVersionFlags
	 * @return
	 */
	public List<WordEntry> getGeneralWords(long dictVersionFlags) {
		if (!ensureOpen()) {
			return new ArrayList<BaseDao.WordEntry>(0);
		}
		return RuleDao.loadGuifan(database, dictVersionFlags);
	}

	/**
	 * 加载词条列表
	 * 
	 * @param dictVersionFlags
	 * @return
	 */
	public List<WordEntry> getChengyuBianxiWords(long dictVersionFlags) {
		if (!ensureOpen()) {
			return new ArrayList<BaseDao.WordEntry>(0);
		}
		return ChengyuDao.loadChengyu(database, dictVersionFlags);
	}

	/**
	 * 长按时取出词语及释义
	 * 
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getPressEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		WordEntry entry = ExamDao.loadExamEntry(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		// Flattens the entry: each group adds a type-1 header with its name, then one type-2 row
		// per example with word, pronunciation and definition. A group G with two examples gives
		// [1:G, 2:ex1, 2:ex2].
		List<String> words = new LinkedList<String>();
		for (ExampleGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (Example exam : entryGroup.examples) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}
	
	/**
	 * 长按时取出词语及释义
	 * 
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getClassicalEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		// Same null and empty-group checks and the same flattening as getPressEntries, fed from
		// ClassicalWordQuery.
		WordEntry entry = ClassicalWordQuery.queryClassicalEntry(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (ExampleGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (Example exam : entryGroup.examples) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}

	/**
	 * 查询作文词语信息，包括词语、注音、词性、释义
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getCompositionEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		// Same flattening as getPressEntries, fed from NewWordQuery.
		WordEntry entry = NewWordQuery.queryCompositionEntry(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (ExampleGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (Example exam : entryGroup.examples) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}

	/**
	 * 查询听写词语信息，包括词语、注音、词性、释义
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getDictationEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		// Same flattening as getPressEntries, fed from DictationDao.
		WordEntry entry = DictationDao.loadTingxieEntry(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (ExampleGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (Example exam : entryGroup.examples) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}

	/**
	 * 查询规范词语信息，包括词语、注音、词性、释义
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getGeneralEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		// Same flattening as getPressEntries, fed from RuleDao.
		WordEntry entry = RuleDao.loadGuifanEntry(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (ExampleGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (Example exam : entryGroup.examples) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}

	/**
	 * 查询成语辨析词语信息，包括词语、注音、词性、释义
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getChengyuBianxiEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		// Same flattening as getPressEntries, fed from ChengyuDao.
		WordEntry entry = ChengyuDao.loadChengyuEntry(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (ExampleGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (Example exam : entryGroup.examples) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}
	
	/**
	 * 长按时取出词语及释义
	 * 
	 * @param dictVersionFlags
	 * @param book
	 * @return
	 */
	public List<ItemInfo> getCategoryEntries(long dictVersionFlags, int book) {
		List<ItemInfo> result = new ArrayList<ItemInfo>();
		if (!ensureOpen()) {
			return result;
		}
		// Same flattening, but over WordGroup and WordSense from the vocabulary table, with the
		// flags passed as the column mask.
		VocabularyItem entry = VocabularyQuery.queryItemById(database, book,
				dictVersionFlags);
		if (entry == null || entry.groups == null  || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (WordGroup entryGroup : entry.groups) {
			result.add(new ItemInfo(1, entryGroup.name));
			words.add(entryGroup.name);
			for (WordSense exam : entryGroup.senses) {
				result.add(new ItemInfo(2, exam.word, exam.pronunciation,
						exam.definition));
			}
		}
		return result;
	}

	/**
	 * 加载词条
	 * 
	 * @param vocabularyFlags
	 * @param id
	 * @return
	 */
	public VocabularyItem getWordItem(long vocabularyFlags, int id) {
		// Starts with an empty item so a closed database still returns non-null. queryItemById
		// also returns an empty item when no row matches or the query fails.
		VocabularyItem result = new VocabularyItem();
		if (!ensureOpen()) {
			return result;
		}
		result = VocabularyQuery.queryItemById(database, id, vocabularyFlags);
		return result;
	}

	/**
	 * 列表显示时按行加载释义
	 * 
	 * @param vocabularyFlags
	 * @param id
	 * @return
	 */
	public List<ListItem2> getWordListItems(long vocabularyFlags, int id) {
		List<ListItem2> result = new ArrayList<ListItem2>();
		if (!ensureOpen()) {
			return result;
		}
		VocabularyItem entry = VocabularyQuery.queryItemById(database, id,
				vocabularyFlags);
		if (entry == null || entry.groups == null || entry.groups.size() == 0) {
			return result;
		}
		List<String> words = new LinkedList<String>();
		for (WordGroup entryGroup : entry.groups) {
			ListItem2 itm2 = new ListItem2();
			itm2.type = 1;
			itm2.data = entryGroup.name;
			result.add(itm2);
			words.add(entryGroup.name);
			// Senses are packed into rows of at most four. i advances inside the inner loop, and
			// the break stops a row early at the end, so 10 senses give rows of 4, 4 and 2. A
			// group with no senses adds only its header.
			int denum = entryGroup.senses.size();
			// 每行最多放 4 个词
			for (int i = 0; i < denum;) {
				List<ListItem> denObjs = new LinkedList<ListItem>();
				for (int j = 0; j < 4; j++) {
					ListItem denObj = new ListItem();
					denObj.word = entryGroup.senses.get(i).word;
					denObj.pinyin = entryGroup.senses.get(i).pronunciation;
					// The sense's frequency becomes the list item's grade.
					denObj.grade = entryGroup.senses.get(i).frequency;
					denObjs.add(denObj);
					i++;
					if (i >= denum) {
						break;
					}
				}
				ListItem2 denObj2 = new ListItem2();
				denObj2.type = 2;
				denObj2.data = denObjs;
				result.add(denObj2);
			}
		}

		return result;
	}

	/**
	 * 执行确保数据库已打开
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean ensureOpen() {
		// Once open, later calls skip every file check.
		if (opened) {
			return true;
		}
		String dbPath = getDbDirectory() + DB_FILE_NAME;
		// A missing file leaves all state untouched, so a file that appears later is opened on the
		// next call.
		if (!(new File(dbPath).exists())) {
			return false;
		}
		try {
			// Platforms up to ICE_CREAM_SANDWICH_MR1 use the three-argument overload; later ones
			// also pass a CorruptionHandler as the error handler.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				database = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READONLY);
			} else {
				database = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READONLY,
						new CorruptionHandler());
			}
			dbVersion = database.getVersion();
		} catch (Exception e) {
			// The first frame of a fresh Throwable is this method, which gives the file:line tag
			// for the log entry.
			StackTraceElement se = new Throwable().getStackTrace()[0];
			EventLogger.logError(
					se.getFileName() + ":" + se.getLineNumber(),
					e.toString());
			// Resets the handle and the flag so the next query tries to open again.
			closeDatabase();
			return false;
		}
		if (database == null) {
			return false;
		}

		// Set only after both the open and the version read succeed.
		opened = true;
		return true;
	}

}
