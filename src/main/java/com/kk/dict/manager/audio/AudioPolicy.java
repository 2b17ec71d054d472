package com.kk.dict.manager.audio;

import com.kk.dict.manager.PackageFile;

/**
 * 完整词库（词语注解）（数据包 8）
 */
public class AudioPolicy extends PackageFile {
	private static AudioPolicy instance;

	private AudioPolicy() {
		super(8);
	}

	public static synchronized AudioPolicy getInstance() {
		if (instance == null) {
			instance = new AudioPolicy();
		}
		return instance;
	}
}
