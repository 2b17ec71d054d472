/*
 * Singleton reader for data package 7. getItem passes a fresh KangxiData and the KANGXI resource
 * path to readItem and returns its result; flags is accepted but not passed on.
 */
package com.kk.dict.manager.kangxi;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.ResourcePaths;
import com.kk.dict.manager.kangxi.data.KangxiData;

/**
 * 康熙字典（数据包 7）
 */
public class DataManagerType7 extends PackageFile {
	private static DataManagerType7 instance;

	private DataManagerType7() {
		super(7);
	}

	public static synchronized DataManagerType7 getInstance() {
		if (instance == null) {
			instance = new DataManagerType7();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 */
	public KangxiData getItem(int id, long flags) {
		return readItem(id, new KangxiData(), ResourcePaths.KANGXI);
	}
}
