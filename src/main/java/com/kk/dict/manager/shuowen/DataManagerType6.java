package com.kk.dict.manager.shuowen;

import com.kk.dict.manager.PackageFile;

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
}
