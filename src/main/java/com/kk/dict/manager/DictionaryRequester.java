/*
 * Checks on a worker thread whether every syllable in a list has an item in DataManagerType2, and
 * posts a Boolean under the request code. The request code also serves as the task code. The
 * shared handler receives a private copy of the list.
 */
package com.kk.dict.manager;

import android.os.Looper;

import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the voice package (2) holds every given syllable. All the methods must be called
 * in UI thread.
 */
public class DictionaryRequester extends BaseWorker {

  private static DictionaryRequester instance;

  private TaskHandler handler = new TaskHandler() {
    @Override
    @SuppressWarnings("unchecked")
    public void handle(Task task) {
      List<String> syllables = (List<String>) task.payload;
      // An empty list yields false. Otherwise the value stays true until the first missing
      // syllable: for ["hǎo3", "xx"] with "xx" absent, the result is false and the loop stops
      // there.
      boolean available = !syllables.isEmpty();
      for (String syllable : syllables) {
        if (DataManagerType2.getInstance().getItem(syllable) == null) {
          available = false;
          break;
        }
      }
      // Delivered to the callback as a boxed Boolean.
      postResult(task.code, task.result, available);
    }
  };

  private DictionaryRequester() {
  }

  /**
   * @param syllables encoded syllables (KeyEncoder.encodeKey), such as "hǎo3"
   */
  public void request(int requestCode, List<String> syllables, ResultCallback callback) {
    // A null callback drops the request and nothing is posted.
    if (callback != null) {
      // A copy: a caller refills its list when its page reloads.
      enqueue(requestCode, handler, new ArrayList<String>(syllables), callback);
    }
  }

  public static DictionaryRequester getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new DictionaryRequester();
    }
    return instance;
  }
}
