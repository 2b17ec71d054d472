package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.extra.ExtraData.ExtraItem;
import com.kk.dict.manager.extra.ExtraRepository;
import com.kk.dict.utils.DebugUtils;

/**
 * This instance is responsible for dealing with extras actions, all the methods
 * must be called in UI thread, and there is only 1 single instance for extras
 * actions.
 */
public class ExtraWorker extends BaseWorker {

  /**
   * Only has to differ from other codes in this dispatcher.
   */
  private static final int ACTION_QUERY = 1;

  private static ExtraWorker instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      switch (task.code) {
      case ACTION_QUERY:
        queryExtra(task);
        break;
      default:
        DebugUtils.failWithCode(task.code);
      }
    }

    private void queryExtra(Task task) {
      // Expects [requestCode, id, langCode] in the order query builds it.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int id = (Integer) data[1];
      long langCode = (Long) data[2];
      ExtraItem item = ExtraRepository.getInstance().getItem(id, langCode);
      postResult(requestCode, task.result, item);
    }
  }

  private ExtraWorker() {
  }

  /**
   * Query extra item.
   */
  public void query(int requestCode, int id, long langCode, ResultCallback callback) {
    if (callback != null) {
      Object[] data = new Object[] { requestCode, id, langCode };
      // A null callback means the query is silently skipped.
      enqueue(ACTION_QUERY, dispatcher, data, callback);
    }
  }

  public static ExtraWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new ExtraWorker();
    }
    return instance;
  }
}
