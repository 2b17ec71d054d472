/*
 * Reads rows of the vocabulary table into VocabularyItem objects. Callers pass a bit mask of
 * FIELD_ constants, which buildColumns turns into column names. The query selects only those
 * columns, and readItem fills only the fields whose column was selected, so one list drives both
 * the projection and the read. The word column holds JSON that readItem parses into WordGroup and
 * WordSense objects. Each query closes its cursor and logs failures instead of throwing, returning
 * an empty list or an empty item.
 */
package com.kk.dict.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocabularyQuery {
	/**
	 * 词语列表时采用单行方式
	 */
	public static final int TYPE_SINGLE_LINE = 1;

	/**
	 * 词语列表时采用双行方式
	 */
	public static final int TYPE_DOUBLE_LINE = 2;

	/**
	 * ID
	 */
	public static final long FIELD_ID = 1;

	/**
	 * 名称
	 */
	public static final long FIELD_NAME = 2;

	/**
	 * 描述
	 */
	public static final long FIELD_DESCRIPTION = 4;

	/**
	 * 标题
	 */
	public static final long FIELD_TITLE = 8;

	/**
	 * 词条
	 */
	public static final long FIELD_WORD = 16;

	/**
	 * 册别ID
	 */
	public static final long FIELD_PRESS_ID = 32;

	/**
	 * 排列方式类型
	 */
	public static final long FIELD_TYPE = 64;

	/**
	 * 全部
	 */
	public static final long FIELD_ALL = 0xFFFFFFFFFFFFFFFFL;

	/**
	 * Fields whose column was not selected keep Java defaults (0 or null), except groups, which
	 * always starts as an empty list.
	 */
	public static class VocabularyItem {
		/**
		 * ID
		 */
		public int id;
		/**
		 * 名称
		 */
		public String name;
		/**
		 * 描述
		 */
		public String description;
		/**
		 * 标题
		 */
		public String title;
		/**
		 * 词条的组合
		 */
		public List<WordGroup> groups = new ArrayList<WordGroup>();
		/**
		 * 册别ID
		 */
		public int pressId;
		/**
		 * 排序方式
		 */
		public int type;
	}
	
	/**
	 * 词语分组
	 * 
	 */
	public static class WordGroup {
		/**
		 * Defaults mean a group parsed or built elsewhere never has a null name or sense list.
		 */
		public String name = "";
		public List<WordSense> senses = new ArrayList<WordSense>();
	}

	/**
	 * 词条信息
	 * 
	 */
	public static class WordSense {
		/**
		 * 词
		 */
		public String word;
		/**
		 * 音标
		 */
		public String pronunciation;
		/**
		 * 释义
		 */
		public String definition;
		/**
		 * 频次
		 */
		public int frequency;
	}

	/**
	 * The word column holds an object whose KEY_GROUPS array contains objects with KEY_GROUP_NAME
	 * and a KEY_SENSES array. Each sense object carries KEY_WORD, KEY_PRONUNCIATION,
	 * KEY_DEFINITION and KEY_FREQUENCY, the last as a string.
	 */
	private static final String KEY_GROUPS = "v";
	private static final String KEY_GROUP_NAME = "u";
	private static final String KEY_SENSES = "w";
	private static final String KEY_WORD = "n";
	private static final String KEY_PRONUNCIATION = "p";
	private static final String KEY_DEFINITION = "d";
	private static final String KEY_FREQUENCY = "f";

	private static final String TABLE_NAME = "vocabulary";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_WORD = "word";
	private static final String COLUMN_PRESS_ID = "press_id";
	private static final String COLUMN_TYPE = "type";
	/**
	 * Used only for ordering; no FIELD_ bit selects it.
	 */
	private static final String COLUMN_SORT = "sort";

	static List<VocabularyItem> queryItemsByPress(SQLiteDatabase database,
			int pressId, long flags) {
		List<VocabularyItem> result = new ArrayList<VocabularyQuery.VocabularyItem>(
				0);
		Cursor cursor = null;
		// FIELD_ID is OR-ed in so the id is read whatever flags the caller passes.
		List<String> fields = buildColumns(FIELD_ID | flags);
		// Limits the rows to the given press and leaves out the row with id 83; results are
		// ordered by the sort column, ascending.
		String condition = COLUMN_PRESS_ID + "=" + pressId + " and  "
				+ COLUMN_ID + " <>  83";
		try {
			cursor = database.query(TABLE_NAME,
					fields.toArray(new String[0]), condition, null, null, null, COLUMN_SORT+" ASC");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					result = new ArrayList<VocabularyQuery.VocabularyItem>(
							cursor.getCount());
					cursor.moveToFirst();
					// do-while is used because the count check guarantees a first row after
					// moveToFirst.
					do {
						VocabularyItem itm = readItem(fields, cursor);
						result.add(itm);
						// 读取下一行
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement se = new Throwable().getStackTrace()[0];
			EventLogger.logError(
					se.getFileName() + ":" + se.getLineNumber(),
					e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	static VocabularyItem queryItemById(SQLiteDatabase database, int id,
			long flags) {
		// Returned unchanged when no row matches or the query throws.
		VocabularyItem itm = new VocabularyItem();
		List<String> fields = buildColumns(FIELD_ID | flags);
		String condition = COLUMN_ID + "=" + id;
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME,
					fields.toArray(new String[0]), condition, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Only the first matching row is read.
					itm = readItem(fields, cursor);
				}
			}
		} catch (Exception e) {
			StackTraceElement se = new Throwable().getStackTrace()[0];
			EventLogger.logError(
					se.getFileName() + ":" + se.getLineNumber(),
					e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return itm;
	}

	static List<VocabularyItem> queryItemsByIds(SQLiteDatabase database,
			List<Integer> ids) {
		List<VocabularyItem> result = new ArrayList<VocabularyQuery.VocabularyItem>(
				0);
		// Returns before building SQL, since an empty selection string would put no WHERE clause
		// on the query and match every row.
		if (ids == null || ids.size() == 0) {
			return result;
		}
		// A fixed column set that omits press_id, so pressId stays 0 in batched results.
		List<String> fields = buildColumns(FIELD_ID | FIELD_NAME
				| FIELD_DESCRIPTION | FIELD_TITLE | FIELD_WORD
				| FIELD_TYPE);
		StringBuffer where = new StringBuffer();
		int len = ids.size();
		// Builds one OR chain, for example ids [3, 7] give "_id='3' OR _id='7'".
		for (int i = 0; i < len; i++) {
			int id = ids.get(i);
			where.append(COLUMN_ID);
			where.append("=");
			where.append("'");
			where.append(id);
			where.append("'");
			if (i < len - 1) {
				where.append(" OR ");
			}
		}
		Cursor cursor = null;
		try {
			// No ordering is requested, so rows come back in database order.
			cursor = database.query(TABLE_NAME,
					fields.toArray(new String[0]), where.toString(), null, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = new ArrayList<VocabularyQuery.VocabularyItem>(
							cursor.getCount());
					do {
						VocabularyItem itm = readItem(fields, cursor);
						result.add(itm);
					} while (cursor.moveToNext());

				}
			}
		} catch (Exception e) {
			StackTraceElement se = new Throwable().getStackTrace()[0];
			EventLogger.logError(
					se.getFileName() + ":" + se.getLineNumber(),
					e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private static VocabularyItem readItem(List<String> fields, Cursor cursor) {
		VocabularyItem result = new VocabularyItem();
		// Each field is read only if its column was selected, because getColumnIndex cannot find
		// columns that were not queried.
		if (fields.contains(COLUMN_ID)) {
			result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		if (fields.contains(COLUMN_NAME)) {
			result.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
			// Null text columns become empty strings so callers need no null checks.
			if (result.name == null) {
				result.name = "";
			}
		}
		if (fields.contains(COLUMN_DESCRIPTION)) {
			result.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
			if (result.description == null) {
				result.description = "";
			}
		}
		if (fields.contains(COLUMN_TITLE)) {
			result.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
			if (result.title == null) {
				result.title = "";
			}
		}
		// A NULL word column leaves groups as the default empty list.
		if (fields.contains(COLUMN_WORD) && !cursor.isNull(cursor.getColumnIndex(COLUMN_WORD))) {
			result.groups = new ArrayList<WordGroup>();
			int index = cursor.getColumnIndex(COLUMN_WORD);
			String json = cursor.getString(index);
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray groups = obj.getJSONArray(KEY_GROUPS);
				int grenum = groups.length();
				for (int i = 0; i < grenum; i++) {
					WordGroup wg = new WordGroup();
					JSONObject gro = groups.getJSONObject(i);
					wg.name = gro.getString(KEY_GROUP_NAME);
					JSONArray sens = gro.getJSONArray(KEY_SENSES);
					int senum = sens.length();
					for (int j = 0; j < senum; j++) {
						WordSense ws = new WordSense();
						JSONObject sen = sens.getJSONObject(j);
						ws.word = sen.getString(KEY_WORD);
						ws.pronunciation = sen.getString(KEY_PRONUNCIATION);
						ws.definition = sen.getString(KEY_DEFINITION);
						String freq = sen.getString(KEY_FREQUENCY);
						// An empty frequency string leaves frequency at 0.
						if (!TextUtils.isEmpty(freq)) {
							ws.frequency = Integer.parseInt(freq);
						}
						wg.senses.add(ws);
					}
					result.groups.add(wg);
				}
			} catch (JSONException e) {
				StackTraceElement se = new Throwable().getStackTrace()[0];
				EventLogger.logError(
						se.getFileName() + ":" + se.getLineNumber(),
						e.toString());
				// On malformed JSON the groups are cleared so no partial groups remain, while the
				// other fields are still read below.
				result.groups.clear();
			}
		}
		if (fields.contains(COLUMN_PRESS_ID)) {
			result.pressId = cursor.getInt(cursor.getColumnIndex(COLUMN_PRESS_ID));
		}
		if (fields.contains(COLUMN_TYPE)) {
			result.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
		}
		return result;
	}

	/**
	 * Columns are added in a fixed order, and readers look them up by name, so the order does not
	 * matter. For example, FIELD_ID | FIELD_NAME | FIELD_TYPE (67) gives [_id, name, type], and
	 * FIELD_ALL gives every column.
	 */
	private static List<String> buildColumns(long fields) {
		List<String> result = new LinkedList<String>();
		if ((FIELD_ID & fields) != 0) {
			result.add(COLUMN_ID);
		}
		if ((FIELD_NAME & fields) != 0) {
			result.add(COLUMN_NAME);
		}
		if ((FIELD_DESCRIPTION & fields) != 0) {
			result.add(COLUMN_DESCRIPTION);
		}
		if ((FIELD_TITLE & fields) != 0) {
			result.add(COLUMN_TITLE);
		}
		if ((FIELD_WORD & fields) != 0) {
			result.add(COLUMN_WORD);
		}
		if ((FIELD_PRESS_ID & fields) != 0) {
			result.add(COLUMN_PRESS_ID);
		}
		if ((FIELD_TYPE & fields) != 0) {
			result.add(COLUMN_TYPE);
		}
		return result;
	}

}
