package com.kk.dict.manager.shuowen.data;

import com.kk.dict.manager.PackageFile;

/**
 * 说文解字中一个字的条目（count, text）
 */
public class ShuowenData extends PackageFile.Item {
}
