package com.kk.dict.manager.guhanyu.data;

import com.kk.dict.manager.PackageFile;

/**
 * 古汉语中一个字的条目（count, text）
 */
public class GuhanyuData extends PackageFile.Item {
}
