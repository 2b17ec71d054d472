/*
 * Singleton reader for picture package 9. It reads every row for a character in rowid order,
 * decodes each image blob into a BitmapDrawable using the app's resources, and groups the
 * resulting named icons by the grp column.
 */
package com.kk.dict.manager.ziyuan;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 字源字形（数据包 9）
 */
public class DataManagerType9 extends PackageFile {
	private static DataManagerType9 instance;

	private DataManagerType9() {
		super(9);
	}

	public static synchronized DataManagerType9 getInstance() {
		if (instance == null) {
			instance = new DataManagerType9();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 * @return 字 id 的字源图片，按字体分组（包中的顺序），没有时为空表
	 */
	public List<Entity.EntryGroup> getItem(int id, long flags) {
		List<Entity.EntryGroup> groups = new ArrayList<Entity.EntryGroup>();
		Cursor c = query("SELECT grp, name, data FROM picture WHERE id = ? ORDER BY rowid", String.valueOf(id));
		if (c != null) {
			while (c.moveToNext()) {
				String grp = c.getString(0);
				// A new group starts only when grp differs from the last group's name, so grouping
				// depends on rows of one grp being adjacent. For example, rows ordered A, A, B, A
				// give three groups: A, B and A.
				if (groups.isEmpty() || !groups.get(groups.size() - 1).groupName.equals(grp)) {
					groups.add(new Entity.EntryGroup(grp));
				}
				byte[] png = c.getBlob(2);
				BitmapDrawable icon = new BitmapDrawable(AppGlobals.appContext.getResources(), BitmapFactory.decodeByteArray(png, 0, png.length));
				groups.get(groups.size() - 1).items.add(new Entity.IconItem(c.getString(1), icon));
			}
			c.close();
		}
		return groups;
	}
}
