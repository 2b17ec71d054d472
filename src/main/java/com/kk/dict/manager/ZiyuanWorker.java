/*
 * Lazily created singleton worker whose load hook asks the package-9 reader, DataManagerType9, for
 * the grouped pictures of id and returns the list as a plain Object for PackageWorker to handle.
 * getInstance checks for the main looper's thread, and the instance field has no synchronization.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.ziyuan.DataManagerType9;
import com.kk.dict.utils.DebugUtils;

/**
 * Posts the origin pictures of a character (package 9) as a List<Entity.EntryGroup>, maybe empty. All the methods must be called in UI thread.
 */
public class ZiyuanWorker extends PackageWorker {

  private static ZiyuanWorker instance;

  private ZiyuanWorker() {
  }

  @Override
  protected Object load(int id, long flags) {
    return DataManagerType9.getInstance().getItem(id, flags);
  }

  public static ZiyuanWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new ZiyuanWorker();
    }
    return instance;
  }
}
