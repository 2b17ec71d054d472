/*
 * Loads every row of the summary table into SummaryItem objects, with the columns chosen by a
 * flags mask. loadSummaries turns the mask into a column list with columnsFor, queries with no
 * filter and no ORDER BY, and reads each row through readSummary, which only reads columns in that
 * list. Failures are logged through EventLogger, and the method returns the items read so far, or
 * an empty list.
 */
package com.kk.dict.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SummaryDao
{
	public static class SummaryItem
	{
		public int id;
		public String name;
		public String description;
	}

	public static final long FLAG_ID = 1;
	public static final long FLAG_NAME = 1 << 1;
	public static final long FLAG_DESCRIPTION = 1 << 2;
	public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

	private static final String TABLE_NAME = "summary";

	private static final String COLUMN_ID = "_id";

	private static final String COLUMN_NAME = "name";

	private static final String COLUMN_DESCRIPTION = "description";

	static List<SummaryItem> loadSummaries(SQLiteDatabase db, long flags)
	{
		// _id is always selected so items keep their ids; a mask of 0 therefore loads ids alone.
		flags |= FLAG_ID;
		List<String> columns = columnsFor(flags);
		List<SummaryItem> itemList = new ArrayList<SummaryItem>();
		Cursor c = null;
		try
		{
			c = db.query(TABLE_NAME, columns.toArray(new String[0]), null, null, null, null, null);
			if (c != null && c.getCount() > 0)
			{
				itemList = new ArrayList<SummaryItem>(c.getCount());
				c.moveToFirst();
				do
				{
					SummaryItem item = readSummary(columns, c);
					itemList.add(item);
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			StackTraceElement st = new Throwable().getStackTrace()[0];
			EventLogger.logError(st.getFileName()+":"+st.getLineNumber(), e.toString());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return itemList;
	}

	/**
	 * Null names and descriptions become empty strings; fields that were not requested stay null.
	 */
	private static SummaryItem readSummary(List<String> columns, Cursor c)
	{
		SummaryItem item = new SummaryItem();
		if (columns.contains(COLUMN_ID))
		{
			item.id = c.getInt(c.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_NAME))
		{
			item.name = c.getString(c.getColumnIndex(COLUMN_NAME));
			if (item.name == null)
			{
				item.name = "";
			}
		}
		if (columns.contains(COLUMN_DESCRIPTION))
		{
			item.description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
			if (item.description == null)
			{
				item.description = "";
			}
		}
		return item;
	}

	/**
	 * Flags map to columns in the order id, name, description; FLAG_ALL selects all three.
	 */
	private static List<String> columnsFor(long flags)
	{
		List<String> list = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0)
		{
			list.add(COLUMN_ID);
		}
		if ((flags & FLAG_NAME) != 0)
		{
			list.add(COLUMN_NAME);
		}
		if ((flags & FLAG_DESCRIPTION) != 0)
		{
			list.add(COLUMN_DESCRIPTION);
		}
		return list;
	}
}
