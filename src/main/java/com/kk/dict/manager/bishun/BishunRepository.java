package com.kk.dict.manager.bishun;

import com.kk.dict.manager.PackageFile;

/**
 * 笔顺动画（数据包 5）
 */
public class BishunRepository extends PackageFile {
	private static BishunRepository instance;

	private BishunRepository() {
		super(5);
	}

	public static synchronized BishunRepository getInstance() {
		if (instance == null) {
			instance = new BishunRepository();
		}
		return instance;
	}
}
