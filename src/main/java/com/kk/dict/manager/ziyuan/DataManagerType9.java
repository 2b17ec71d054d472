package com.kk.dict.manager.ziyuan;

import com.kk.dict.manager.PackageFile;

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
}
