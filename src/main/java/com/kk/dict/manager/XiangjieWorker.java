/*
 * Lazily created singleton worker whose load hook asks the package-1 reader, DataManagerType1, for
 * the entry of id and returns it as a plain Object for PackageWorker to handle. getInstance checks
 * that it runs on the main looper's thread, and the instance field it fills has no
 * synchronization.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.xiangjie.DataManagerType1;
import com.kk.dict.utils.DebugUtils;

/**
 * Posts the XiangjieData of a character (package 1); count 0 when it has none. All the methods must be called in UI thread.
 */
public class XiangjieWorker extends PackageWorker {

  private static XiangjieWorker instance;

  private XiangjieWorker() {
  }

  @Override
  protected Object load(int id, long flags) {
    return DataManagerType1.getInstance().getItem(id, flags);
  }

  public static XiangjieWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new XiangjieWorker();
    }
    return instance;
  }
}
