package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.favorite.FavoriteData.FavoriteItem;
import com.kk.dict.manager.favorite.FavoriteRepository;
import com.kk.dict.utils.DebugUtils;

/**
 * This instance is responsible for dealing with favorite actions, all the
 * methods must be called in UI thread, and there is only 1 single instance
 * for favorite actions.
 */
public class FavoriteWorker extends BaseWorker {

  /**
   * Only has to be distinct within this dispatcher.
   */
  private static final int ACTION_QUERY = 1;

  private static FavoriteWorker instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      switch (task.code) {
      case ACTION_QUERY:
        queryFavorite(task);
        break;
      default:
        DebugUtils.failWithCode(task.code);
      }
    }

    private void queryFavorite(Task task) {
      // Reads [requestCode, id, langCode] in the order query packs them.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int id = (Integer) data[1];
      long langCode = (Long) data[2];
      FavoriteItem item = FavoriteRepository.getInstance().getItem(id, langCode);
      // task.result is the caller's callback.
      postResult(requestCode, task.result, item);
    }
  }

  private FavoriteWorker() {
  }

  /**
   * Query favorite item.
   */
  public void query(int requestCode, int id, long langCode, ResultCallback callback) {
    if (callback != null) {
      Object[] data = new Object[] { requestCode, id, langCode };
      // A null callback drops the query without any result.
      enqueue(ACTION_QUERY, dispatcher, data, callback);
    }
  }

  public static FavoriteWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new FavoriteWorker();
    }
    return instance;
  }
}
