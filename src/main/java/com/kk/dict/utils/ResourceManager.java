package com.kk.dict.utils;

import com.kk.dict.manager.bishun.BishunRepository;

/**
 * 笔顺动画资源：数据包 5 或已解出的动画文件。
 */
public class ResourceManager {
	private static ResourceManager instance;

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public boolean isReady() {
		return BishunRepository.getInstance().isReady();
	}
}
