/*
 * Singleton reader for data package 1. getItem gives readItem a new XiangjieData and the XIANGJIE
 * resource path and returns the result; flags is accepted but not passed on. XiangjieWorker calls
 * this reader.
 */
package com.kk.dict.manager.xiangjie;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.ResourcePaths;
import com.kk.dict.manager.xiangjie.data.XiangjieData;

/**
 * 详解（数据包 1）
 */
public class DataManagerType1 extends PackageFile {
	private static DataManagerType1 instance;

	private DataManagerType1() {
		super(1);
	}

	public static synchronized DataManagerType1 getInstance() {
		if (instance == null) {
			instance = new DataManagerType1();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 */
	public XiangjieData getItem(int id, long flags) {
		return readItem(id, new XiangjieData(), ResourcePaths.XIANGJIE);
	}
}
