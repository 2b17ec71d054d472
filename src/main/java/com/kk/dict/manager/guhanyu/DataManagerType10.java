package com.kk.dict.manager.guhanyu;

import com.kk.dict.manager.PackageFile;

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
}
