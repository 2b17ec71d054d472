package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.history.HistoryData.HistoryItem;
import com.kk.dict.manager.history.HistoryRepository;
import com.kk.dict.utils.DebugUtils;

/**
 * This instance is responsible for dealing with history actions, all the
 * methods must be called in UI thread, and there is only 1 single instance
 * for history actions.
 */
public class HistoryWorker extends BaseWorker {

  /**
   * Only has to be distinct within this dispatcher.
   */
  private static final int ACTION_QUERY = 1;

  private static HistoryWorker instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      switch (task.code) {
      case ACTION_QUERY:
        queryHistory(task);
        break;
      default:
        DebugUtils.failWithCode(task.code);
      }
    }

    private void queryHistory(Task task) {
      // Expects [requestCode, id, langCode] in the order query packs them.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int id = (Integer) data[1];
      long langCode = (Long) data[2];
      HistoryItem item = HistoryRepository.getInstance().getItem(id, langCode);
      // task.result is the caller's callback.
      postResult(requestCode, task.result, item);
    }
  }

  private HistoryWorker() {
  }

  /**
   * Query history item.
   */
  public void query(int requestCode, int id, long langCode, ResultCallback callback) {
    if (callback != null) {
      Object[] data = new Object[] { requestCode, id, langCode };
      // A null callback skips the query with no result.
      enqueue(ACTION_QUERY, dispatcher, data, callback);
    }
  }

  public static HistoryWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new HistoryWorker();
    }
    return instance;
  }
}
