/*
 * A lazily created singleton that fetches AudioItems from AudioPolicy by word id or by text,
 * running on BaseWorker's shared threads and replying through the caller's callback on the UI
 * thread. For lookup(3, "hao", 2L, cb), the payload is {3, "hao", 2L} and the task code is
 * ACTION_BY_TEXT, so cb.onResult(3, item) is called.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.audio.AudioData.AudioItem;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.utils.DebugUtils;

/**
 * This instance is responsible for dealing with lookup actions, all the methods
 * must be called in UI thread, and there is only 1 single instance for lookup
 * actions.
 */
public class LookupWorker extends BaseWorker {

  private static final int ACTION_BY_ID = 1;
  private static final int ACTION_BY_TEXT = 2;

  private static LookupWorker instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      // The switch works on the action code, not the request code; any other value is reported
      // through DebugUtils.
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
      // The payload is the Object[] that lookup built; a Long must sit in slot 2 or the cast
      // fails.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int id = (Integer) data[1];
      long langCode = (Long) data[2];
      AudioItem item = AudioPolicy.getInstance().getItem(id, langCode);
      // The callback stored in task.result is handed to postResult, which delivers the item on the
      // UI thread.
      postResult(requestCode, task.result, item);
    }

    private void lookupByText(Task task) {
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      String text = (String) data[1];
      long langCode = (Long) data[2];
      AudioItem item = AudioPolicy.getInstance().getItem(text, langCode);
      postResult(requestCode, task.result, item);
    }
  }

  private LookupWorker() {
  }

  /**
   * Lookup
   */
  public void lookup(int requestCode, int id, long langCode,
      ResultCallback callback) {
    // Required parameters must not be NULL.
    if (callback != null) {
      // The id and language code are boxed to Integer and Long to match the casts in lookupById.
      Object[] data = new Object[] { requestCode, id, langCode };
      enqueue(ACTION_BY_ID, dispatcher, data, callback);
    }
  }

  public void lookup(int requestCode, String text, long langCode,
      ResultCallback callback) {
    // Required parameters must not be NULL.
    if (callback != null) {
      Object[] data = new Object[] { requestCode, text, langCode };
      // A null callback means nothing is queued at all, so no lookup work runs.
      enqueue(ACTION_BY_TEXT, dispatcher, data, callback);
    }
  }

  public static LookupWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // The first call constructs the instance, which binds its result handler to this thread's
      // Looper.
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      // Unsynchronized lazy creation that depends on the main-thread rule above.
      instance = new LookupWorker();
    }
    return instance;
  }
}
