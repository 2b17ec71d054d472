package com.kk.dict.manager.xiangjie;

import com.kk.dict.manager.PackageFile;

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
}
