package com.kk.dict.manager.voice;

import com.kk.dict.manager.PackageFile;

/**
 * 语音（数据包 2）
 */
public class DataManagerType2 extends PackageFile {
	private static DataManagerType2 instance;

	private DataManagerType2() {
		super(2);
	}

	public static synchronized DataManagerType2 getInstance() {
		if (instance == null) {
			instance = new DataManagerType2();
		}
		return instance;
	}
}
