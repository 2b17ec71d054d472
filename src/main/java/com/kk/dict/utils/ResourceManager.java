/*
 * Answers whether a stroke-order animation exists, checking BishunRepository first and then the
 * extracted files in MovieCache.
 */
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
		return BishunRepository.getInstance().needsReinstall();
	}

	/**
	 * 字 id 的笔顺动画可用：数据包 5 中有，或 MovieCache 中有（键 "%04X"）
	 */
	public boolean hasMovieResource(int id) {
		// The file key is the id in uppercase hex, padded to at least four digits: 0x4E00 becomes
		// "4E00".
		return BishunRepository.getInstance().getItem(id, 0L) != null
				|| MovieCache.getInstance().contains(String.format("%04X", id));
	}
}
