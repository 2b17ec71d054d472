/*
 * Loads the rows of the press table that belong to one summary id into PressItem objects.
 * loadPressItems builds a column list from a flags mask with columnsFor, queries with a filter on
 * summary_id, and copies each row through readPressItem, which reads only the requested columns.
 * Its FLAG_ bits are separate from BaseDao's and use different bit positions, so masks from one
 * class mean different columns in the other. Query failures are logged through EventLogger, and an
 * empty or partial list is returned.
 */
package com.kk.dict.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PressDao
{
	public static class PressItem
	{
		public int id;
		public String name;
		public String description;
		public int summaryId;
	}

	/**
	 * FLAG_ALL sets every bit, so it selects all four columns.
	 */
	public static final long FLAG_ID = 1;
	public static final long FLAG_NAME = 1 << 1;
	public static final long FLAG_DESCRIPTION = 1 << 2;
	public static final long FLAG_SUMMARY_ID = 1 << 3;
	public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

	private static final String TABLE_NAME = "press";

	private static final String COLUMN_ID = "_id";

	private static final String COLUMN_NAME = "name";

	private static final String COLUMN_DESCRIPTION = "description";
	
	private static final String COLUMN_SUMMARY_ID = "summary_id";

	static List<PressItem> loadPressItems(SQLiteDatabase db, int summaryId, long flags)
	{
		// The id bit is forced on so each item carries its _id.
		flags |= FLAG_ID;
		List<String> columns = columnsFor(flags);
		// the row with _id 9 is always left out
		String selection = COLUMN_SUMMARY_ID + "=" + summaryId + " AND " + COLUMN_ID + " <> 9";
		List<PressItem> itemList = new ArrayList<PressItem>(0);
		Cursor c = null;
		try
		{
			// No ORDER BY is given, so items come in the database's own order; when no row
			// matches, the zero-capacity list above is returned.
			c = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
			if (c != null && c.getCount() > 0)
			{
				itemList = new ArrayList<PressItem>(c.getCount());
				c.moveToFirst();
				do
				{
					PressItem item = readPressItem(columns, c);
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
	 * Null text cells become empty strings. Fields whose column was not requested keep their
	 * defaults, 0 or null.
	 */
	private static PressItem readPressItem(List<String> columns, Cursor c)
	{
		PressItem item = new PressItem();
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
		if (columns.contains(COLUMN_SUMMARY_ID))
		{
			item.summaryId = c.getInt(c.getColumnIndex(COLUMN_SUMMARY_ID));
		}
		return item;
	}

	/**
	 * Columns are added in the order id, name, description, summary_id; flags 0 gives an empty
	 * list.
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
		if ((flags & FLAG_SUMMARY_ID) != 0)
		{
			list.add(COLUMN_SUMMARY_ID);
		}
		return list;
	}
}
