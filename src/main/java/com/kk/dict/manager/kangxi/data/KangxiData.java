package com.kk.dict.manager.kangxi.data;

import com.kk.dict.manager.PackageFile;

/**
 * 康熙字典中一个字的条目（count, text）
 */
public class KangxiData extends PackageFile.Item {
}
