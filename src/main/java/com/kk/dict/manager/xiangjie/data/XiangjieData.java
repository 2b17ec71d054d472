package com.kk.dict.manager.xiangjie.data;

import com.kk.dict.manager.PackageFile;

/**
 * 详解中一个字的条目（count, text）
 */
public class XiangjieData extends PackageFile.Item {
}
