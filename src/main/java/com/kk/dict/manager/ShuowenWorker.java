/*
 * A PackageWorker whose load reads the item of a character id from DataManagerType6 with the
 * caller's flags. Queuing and posting come from the base class.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.shuowen.DataManagerType6;
import com.kk.dict.utils.DebugUtils;

/**
 * Posts the ShuowenData of a character (package 6); count 0 when it has none. All the methods must be called in UI thread.
 */
public class ShuowenWorker extends PackageWorker {

  private static ShuowenWorker instance;

  private ShuowenWorker() {
  }

  @Override
  protected Object load(int id, long flags) {
    // Runs on a worker thread, and whatever getItem returns is posted unchanged.
    return DataManagerType6.getInstance().getItem(id, flags);
  }

  public static ShuowenWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new ShuowenWorker();
    }
    return instance;
  }
}
