/*
 * A PackageWorker whose load reads the item of a character id from DataManagerType7 with the
 * caller's flags. Queuing and posting come from the base class.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.kangxi.DataManagerType7;
import com.kk.dict.utils.DebugUtils;

/**
 * Posts the KangxiData of a character (package 7); count 0 when it has none. All the methods must be called in UI thread.
 */
public class KangxiWorker extends PackageWorker {

  private static KangxiWorker instance;

  private KangxiWorker() {
  }

  @Override
  protected Object load(int id, long flags) {
    // Runs on a worker thread, and whatever getItem returns is posted unchanged.
    return DataManagerType7.getInstance().getItem(id, flags);
  }

  public static KangxiWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new KangxiWorker();
    }
    return instance;
  }
}
