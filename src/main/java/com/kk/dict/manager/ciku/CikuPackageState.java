package com.kk.dict.manager.ciku;

import com.kk.dict.manager.PackageFile;

/**
 * 词库（数据包 3）
 */
public class CikuPackageState extends PackageFile {
	private static CikuPackageState instance;

	private CikuPackageState() {
		super(3);
	}

	public static synchronized CikuPackageState getInstance() {
		if (instance == null) {
			instance = new CikuPackageState();
		}
		return instance;
	}
}
