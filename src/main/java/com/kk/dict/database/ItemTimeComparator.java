package com.kk.dict.database;

import com.kk.dict.utils.Entity;

import java.util.Comparator;

/**
 * 词条添加时间比较器
 * 
 */
class ItemTimeComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return compareByTime((Entity.FavoriteItem) o1, (Entity.FavoriteItem) o2);
	}

	/**
	 * Orders favorites by bookInfo.bookTime ascending, oldest first. Equal times compare equal.
	 */
	public int compareByTime(Entity.FavoriteItem i1, Entity.FavoriteItem i2) {
		long l1 = i1.bookInfo.bookTime, l2 = i2.bookInfo.bookTime;
		return (l1 > l2) ? 1 : ((l1 == l2) ? 0 : -1);
	}
}
