/*
 * A lazily created singleton with two background actions. One fetches a BishunMovie by id and
 * language code from BishunRepository; the other asks ResourceManager whether a movie resource
 * exists for a flag. Both return through the caller's callback on the UI thread.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.bishun.BishunData.BishunMovie;
import com.kk.dict.manager.bishun.BishunRepository;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.ResourceManager;

/**
 * This instance is responsible for dealing with state actions, all the methods
 * must be called in UI thread, and there is only 1 single instance for state
 * actions.
 */
public class WordStateWorker extends BaseWorker {

  private static final int ACTION_QUERY = 1;
  private static final int ACTION_CHECK = 2;

  private static WordStateWorker instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      // Two action codes are handled; unknown codes are reported through DebugUtils.
      switch (task.code) {
      case ACTION_QUERY:
        queryWord(task);
        break;
      case ACTION_CHECK:
        checkAvailability(task);
        break;
      default:
        DebugUtils.failWithCode(task.code);
      }
    }

    private void queryWord(Task task) {
      // Payload slots are request code, id and a boxed Long language code, matching query.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int id = (Integer) data[1];
      long langCode = (Long) data[2];
      BishunMovie item = BishunRepository.getInstance().getItem(id, langCode);
      postResult(requestCode, task.result, item);
    }

    private void checkAvailability(Task task) {
      // This payload has only two slots, request code and flag, with no language code.
      Object[] data = (Object[]) task.payload;
      int requestCode = (Integer) data[0];
      int flag = (Integer) data[1];
      boolean available = ResourceManager.getInstance().hasMovieResource(flag);
      // The boolean is boxed to Boolean, so the callback receives it as an Object.
      postResult(requestCode, task.result, available);
    }
  }

  private WordStateWorker() {
  }

  /**
   * Query state item.
   */
  public void query(int requestCode, int id, long langCode, ResultCallback callback) {
    if (callback != null) {
      // Nothing is queued when the callback is null.
      Object[] data = new Object[] { requestCode, id, langCode };
      enqueue(ACTION_QUERY, dispatcher, data, callback);
    }
  }

  /**
   * Check availability for the given flag.
   */
  public void checkAvailable(int requestCode, int flag, ResultCallback callback) {
    if (callback != null) {
      // For checkAvailable(5, 1, cb) the payload is {5, 1} and cb.onResult(5, Boolean) follows.
      Object[] data = new Object[] { requestCode, flag };
      enqueue(ACTION_CHECK, dispatcher, data, callback);
    }
  }

  public static WordStateWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // The first call creates the handler on this thread's Looper, so callbacks land on the UI
      // thread.
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      // Unsynchronized creation, which depends on main-thread-only access.
      instance = new WordStateWorker();
    }
    return instance;
  }
}
