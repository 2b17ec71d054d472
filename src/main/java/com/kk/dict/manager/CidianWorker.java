/*
 * A lazily created singleton that looks up dictionary WordItems by numeric id or by text on the
 * shared worker threads. The result comes back to the caller's callback through
 * BaseWorker.postResult. For lookup(7, 42, 1L, cb), the payload is {7, 42, 1L} and the task code
 * is ACTION_BY_ID, which gives cb.onResult(7, item) on the UI thread.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.ciku.CikuData.WordItem;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.utils.DebugUtils;

/**
 * This instance is responsible for dealing with lookup actions, all the methods
 * must be called in UI thread, and there is only 1 single instance for lookup
 * actions.
 */
public class CidianWorker extends BaseWorker {

  private static final int ACTION_BY_ID = 1;
  private static final int ACTION_BY_TEXT = 2;

  private static CidianWorker instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      // The task code selects the action, while the caller's request code travels inside the
      // payload; unknown codes go to DebugUtils.
      switch (task.code) {
        case ACTION_BY_ID:
          lookupById(task);
          break;
        case ACTION_BY_TEXT:
          lookupByText(task);
          break;
        default:
          DebugUtils.failWithCode(task.code);
      }
    }

    private void lookupById(Task task) {
      // The array layout must match what lookup builds: request code, id or text, then a boxed
      // Long language code.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int id = (Integer) data[1];
      long langCode = (Long) data[2];
      WordItem item = CikuPackageState.getInstance().getItem(id, langCode);
      // task.result carries the caller's callback, and postResult hands it to the result handler.
      postResult(requestCode, task.result, item);
    }

    private void lookupByText(Task task) {
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      String text = (String) data[1];
      long langCode = (Long) data[2];
      WordItem item = CikuPackageState.getInstance().getItem(text, langCode);
      postResult(requestCode, task.result, item);
    }
  }

  private CidianWorker() {
  }

  /**
   * Lookup
   */
  public void lookup(int requestCode, int id, long langCode,
      ResultCallback callback) {
    // Required parameters must not be NULL.
    if (callback != null) {
      // Autoboxing stores Integer, Integer and Long, which are exactly the types the casts in
      // lookupById expect.
      Object[] data = new Object[] { requestCode, id, langCode };
      enqueue(ACTION_BY_ID, dispatcher, data, callback);
    }
  }

  public void lookup(int requestCode, String text, long langCode,
      ResultCallback callback) {
    // Required parameters must not be NULL.
    if (callback != null) {
      // Same layout as the id variant, with a String in the second slot.
      Object[] data = new Object[] { requestCode, text, langCode };
      enqueue(ACTION_BY_TEXT, dispatcher, data, callback);
    }
  }

  public static CidianWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      // Creation is not synchronized; it relies on every call coming from the main thread.
      instance = new CidianWorker();
    }
    return instance;
  }
}
