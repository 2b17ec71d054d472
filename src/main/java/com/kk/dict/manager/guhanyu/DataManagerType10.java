/*
 * Singleton reader for data package 10. getItem hands readItem a fresh GuhanyuData and the GUHANYU
 * resource path and returns whatever readItem gives back; flags is accepted but not passed on.
 */
package com.kk.dict.manager.guhanyu;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.ResourcePaths;
import com.kk.dict.manager.guhanyu.data.GuhanyuData;

/**
 * 古汉语字典（数据包 10）
 */
public class DataManagerType10 extends PackageFile {
	private static DataManagerType10 instance;

	private DataManagerType10() {
		super(10);
	}

	public static synchronized DataManagerType10 getInstance() {
		if (instance == null) {
			instance = new DataManagerType10();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 */
	public GuhanyuData getItem(int id, long flags) {
		return readItem(id, new GuhanyuData(), ResourcePaths.GUHANYU);
	}
}
