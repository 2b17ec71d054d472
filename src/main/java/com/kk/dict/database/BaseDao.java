/*
 * Reads dictionary rows into WordEntry objects from any table that has the _id, type, name,
 * description, word and sort columns. Callers pass a mask of FLAG_ bits. columnsFor turns the mask
 * into a column list, db.query fetches those columns, and readEntry copies each selected column
 * into a WordEntry, parsing the word column's JSON into groups of examples. The same column list
 * drives both the query projection and readEntry, so readEntry only reads columns that were
 * requested. Query and parse failures are logged through EventLogger rather than thrown, so
 * callers get an empty or partial result instead of an exception.
 */
package com.kk.dict.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.kk.dict.analytics.EventLogger;

public class BaseDao {

	public static class Example {
		public String word;
		public String pronunciation;
		public String definition;
	}

	public static class ExampleGroup {
		public List<Example> examples = new ArrayList<Example>();
		public String name = "";
	}

	/**
	 * One table row. title is filled from the type column. Fields whose flag was not requested
	 * stay null (or 0 for id), while groups starts as an empty list.
	 */
	public static class WordEntry {
		public int id;
		public String title;
		public String name;
		public String description;
		public List<ExampleGroup> groups = new ArrayList<ExampleGroup>();
	}

	/**
	 * Bits of the flags mask passed to the load methods; each bit selects one column in
	 * columnsFor. FLAG_ALL sets every bit, so it selects all five columns.
	 */
	public static final long FLAG_ID = 1;
	public static final long FLAG_NAME = 1 << 2;
	public static final long FLAG_DESCRIPTION = 1 << 3;
	public static final long FLAG_TYPE = 1 << 1;
	public static final long FLAG_WORD = 1 << 4;
	public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

	/**
	 * These are the keys of the JSON in the word column:
	 * {"v":[{"u":name,"w":[{"n":word,"p":pronunciation,"d":definition}]}]}.
	 */
	private static final String KEY_GROUPS = "v";

	private static final String KEY_GROUP_HEADWORD = "u";

	private static final String KEY_EXAMPLES = "w";

	private static final String KEY_EXAMPLE_TEXT = "n";

	private static final String KEY_EXAMPLE_PINYIN = "p";

	private static final String KEY_EXAMPLE_TRANSLATION = "d";

	private static final String COLUMN_ID = "_id";

	private static final String COLUMN_TYPE = "type";

	private static final String COLUMN_NAME = "name";

	private static final String COLUMN_DESCRIPTION = "description";

	private static final String COLUMN_WORD = "word";

	private static final String COLUMN_SORT = "sort";

	static List<WordEntry> loadEntries(SQLiteDatabase db, String tableName, long flags) {
		// The id bit is forced on so every returned entry carries its _id, whatever the caller
		// asked for.
		flags |= FLAG_ID;
		List<String> columns = columnsFor(flags);
		List<WordEntry> itemList = new ArrayList<WordEntry>(0);
		Cursor c = null;
		try {
			// Rows come back ordered by the sort column, ascending, even though sort is never in
			// the projection.
			c = db.query(tableName, columns.toArray(new String[0]), null, null, null, null, COLUMN_SORT
					+ " ASC");
			// With no rows, the zero-capacity list made above is returned; otherwise it is
			// replaced by one sized to the row count.
			if (c != null && c.getCount() > 0) {
				itemList = new ArrayList<WordEntry>(c.getCount());
				c.moveToFirst();
				do {
					WordEntry entry = readEntry(columns, c);
					itemList.add(entry);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// Frame 0 of a fresh Throwable is this method at this line, so the log tag names this
			// file and line. Entries added before a failure stay in the returned list.
			StackTraceElement st = new Throwable().getStackTrace()[0];
			EventLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return itemList;
	}

	/**
	 * Loads only _id, type and name for the given ids; a null or empty list returns an empty list
	 * without querying. Ids with no row are skipped, and there is no ORDER BY, so results follow
	 * the database's order rather than the order of ids.
	 */
	static List<WordEntry> loadEntriesByIds(SQLiteDatabase db, String tableName, List<Integer> ids) {
		List<WordEntry> itemList = new ArrayList<WordEntry>(0);
		if (ids == null || ids.size() == 0) {
			return itemList;
		}
		long flags = FLAG_ID | FLAG_TYPE | FLAG_NAME;
		List<String> columns = columnsFor(flags);
		int size = ids.size();
		// Builds an OR chain: for example, ids [3, 7] give _id='3' OR _id='7'. The separator is
		// left off after the last id.
		StringBuffer selection = new StringBuffer();
		for (int i = 0; i < size; i++) {
			int id = ids.get(i);
			selection.append(COLUMN_ID);
			selection.append("=");
			selection.append("'");
			selection.append(id);
			selection.append("'");
			if (i < size - 1) {
				selection.append(" OR ");
			}
		}
		Cursor c = null;
		try {
			c = db.query(tableName, columns.toArray(new String[0]), selection.toString(), null, null, null,
					null);
			if (c != null && c.getCount() > 0) {
				itemList = new ArrayList<WordEntry>(c.getCount());
				c.moveToFirst();
				do {
					WordEntry entry = readEntry(columns, c);
					itemList.add(entry);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement st = new Throwable().getStackTrace()[0];
			EventLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return itemList;
	}

	/**
	 * Returns a fresh empty WordEntry (id 0, null strings) when no row matches or the query fails,
	 * so the result is never null.
	 */
	static WordEntry loadEntry(SQLiteDatabase db, String tableName, int id, long flags) {
		WordEntry entry = new WordEntry();
		flags |= FLAG_ID;
		List<String> columns = columnsFor(flags);
		String selection = COLUMN_ID + "=" + id;
		Cursor c = null;
		try {
			c = db.query(tableName, columns.toArray(new String[0]), selection, null, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					entry = readEntry(columns, c);
				}
			}
		} catch (Exception e) {
			StackTraceElement st = new Throwable().getStackTrace()[0];
			EventLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entry;
	}

	/**
	 * Checks the requested column list rather than the cursor, so columns must be the same list
	 * that built the query's projection. Null text cells become empty strings.
	 */
	private static WordEntry readEntry(List<String> columns, Cursor c) {
		WordEntry entry = new WordEntry();
		if (columns.contains(COLUMN_ID)) {
			entry.id = c.getInt(c.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_TYPE)) {
			entry.title = c.getString(c.getColumnIndex(COLUMN_TYPE));
			if (entry.title == null) {
				entry.title = "";
			}
		}
		if (columns.contains(COLUMN_NAME)) {
			entry.name = c.getString(c.getColumnIndex(COLUMN_NAME));
			if (entry.name == null) {
				entry.name = "";
			}
		}
		if (columns.contains(COLUMN_DESCRIPTION)) {
			entry.description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
			if (entry.description == null) {
				entry.description = "";
			}
		}
		// A null word cell leaves groups as the empty list from the field initialiser.
		if (columns.contains(COLUMN_WORD) && !c.isNull(c.getColumnIndex(COLUMN_WORD))) {
			entry.groups = new ArrayList<ExampleGroup>();
			int index = c.getColumnIndex(COLUMN_WORD);
			try {
				// Expects the layout given in the key comment above; a missing key or a value of
				// the wrong type throws JSONException.
				JSONObject jsonData = new JSONObject(c.getString(index));
                JSONArray groupArr = jsonData.getJSONArray(KEY_GROUPS);
                for(int i = 0, size = groupArr.length(); i < size; i++){
                  ExampleGroup group = new ExampleGroup();
                  JSONObject groupObj = groupArr.getJSONObject(i);
                  group.name = groupObj.getString(KEY_GROUP_HEADWORD);
                  JSONArray exampleArr = groupObj.getJSONArray(KEY_EXAMPLES);
                  for(int j = 0, exsize = exampleArr.length(); j < exsize; j++){
                    Example example = new Example();
                    JSONObject exampleObj = exampleArr.getJSONObject(j);
                    example.word = exampleObj.getString(KEY_EXAMPLE_TEXT);
                    example.pronunciation = exampleObj.getString(KEY_EXAMPLE_PINYIN);
                    example.definition = exampleObj.getString(KEY_EXAMPLE_TRANSLATION);
                    group.examples.add(example);
                  }
                  entry.groups.add(group);
                }
			} catch (JSONException e) {
				StackTraceElement st = new Throwable().getStackTrace()[0];
				EventLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
				// A parse failure drops all groups, including any fully read before the error, so
				// groups is either complete or empty.
				entry.groups.clear();
			}
		}
		return entry;
	}

	/**
	 * Columns are added in the fixed order id, type, name, description, word, whatever the bit
	 * values are; flags 0 yields an empty list.
	 */
	private static List<String> columnsFor(long flags) {
		List<String> list = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0) {
			list.add(COLUMN_ID);
		}
		if ((flags & FLAG_TYPE) != 0) {
			list.add(COLUMN_TYPE);
		}
		if ((flags & FLAG_NAME) != 0) {
			list.add(COLUMN_NAME);
		}
		if ((flags & FLAG_DESCRIPTION) != 0) {
			list.add(COLUMN_DESCRIPTION);
		}
		if ((flags & FLAG_WORD) != 0) {
			list.add(COLUMN_WORD);
		}
		return list;
	}
}
