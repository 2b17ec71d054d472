/*
 * Singleton reader for data package 6. getItem fills a new ShuowenData through readItem, using the
 * SHUOWEN resource path, and returns the result; flags is accepted but not passed on.
 */
package com.kk.dict.manager.shuowen;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.ResourcePaths;
import com.kk.dict.manager.shuowen.data.ShuowenData;

/**
 * 说文解字（数据包 6）
 */
public class DataManagerType6 extends PackageFile {
	private static DataManagerType6 instance;

	private DataManagerType6() {
		super(6);
	}

	public static synchronized DataManagerType6 getInstance() {
		if (instance == null) {
			instance = new DataManagerType6();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 */
	public ShuowenData getItem(int id, long flags) {
		return readItem(id, new ShuowenData(), ResourcePaths.SHUOWEN);
	}
}
