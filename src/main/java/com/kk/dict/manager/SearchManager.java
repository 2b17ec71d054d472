/*
 * The request code also serves as the task code. Every request enqueues [key, variant], and flags
 * never enter the payload. Dispatcher picks a WHERE clause and runs either a count query
 * (readInfo) or a row query (readList) on DictDatabase. The radical and syllable clauses are
 * shared by both, so a count and a list for the same look-up filter identically.
 */
package com.kk.dict.manager;

import android.database.Cursor;
import android.os.Looper;

import com.kk.dict.data.db.entity.DictWordEntry;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.manager.data.summary.SearchResultInfo;
import com.kk.dict.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks characters up in zidian.db; the request code names the look-up. 11 and 13 post the
 * SearchResultInfo of a radical and of a pinyin syllable. 6, 3, 12 and 14 post the
 * List<DictWordEntry> of a radical (strokeCount = the strokes outside it), of a syllable, of a
 * stroke count and of a stroke-order prefix (StrokeEncoder digits), ordered by strokeCount.
 * Variant 1 keeps the common characters (zipin 1), 0 keeps all. All the methods must be called in
 * UI thread; the flags name the fields the caller wants, and every field is always read.
 */
public class SearchManager extends BaseWorker {

  /**
   * Each clause has exactly one ? placeholder, and the key is bound to it.
   */
  private static final String BY_RADICAL = "bushou = ?";
  /**
   * A character matches when any of its rows in the pinyin table has that syllable.
   */
  private static final String BY_SYLLABLE = "id IN (SELECT word_id FROM pinyin WHERE syllable = ?)";

  private static SearchManager instance;

  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      // Payloads are [key, variant].
      Object[] data = (Object[]) task.payload;
      String key = (String) data[0];
      // The count queries (11 and 13) ignore variant.
      int variant = (Integer) data[1];
      switch (task.code) {
        case 11:
          postResult(task.code, task.result, readInfo(BY_RADICAL, key));
          break;
        case 13:
          postResult(task.code, task.result, readInfo(BY_SYLLABLE, key));
          break;
        case 6:
          // Radical lists sort and report strokes by buwai rather than bihua.
          postResult(task.code, task.result, readList(BY_RADICAL, "buwai", variant, key));
          break;
        case 3:
          postResult(task.code, task.result, readList(BY_SYLLABLE, "bihua", variant, key));
          break;
        case 12:
          postResult(task.code, task.result, readList("bihua = ?", "bihua", variant, key));
          break;
        case 14:
          // The appended % turns the key into a prefix match, so "12" matches every bishun that
          // starts with "12".
          postResult(task.code, task.result, readList("bishun LIKE ?", "bihua", variant, key + "%"));
          break;
        default:
          // An unknown code is reported through DebugUtils and nothing is posted.
          DebugUtils.failWithCode(task.code);
      }
    }
  }

  private SearchManager() {
  }

  public void request(int requestCode, String key, ResultCallback callback) {
    // Defaults to variant 0, which keeps all characters, and flags 0.
    request(requestCode, key, 0, 0L, callback);
  }

  public void request(int requestCode, String key, int variant, long flags, ResultCallback callback) {
    if (callback != null) {
      // flags are accepted but left out of the payload.
      enqueue(requestCode, dispatcher, new Object[] { key, variant }, callback);
    }
  }

  private SearchResultInfo readInfo(String where, String key) {
    SearchResultInfo info = new SearchResultInfo();
    // One row comes back. The CASE yields NULL for characters other than zipin 1, and count skips
    // NULLs, so zipin values 1, 0, 1 give total 3 and match 2.
    Cursor c = DictDatabase.getInstance().query("SELECT count(*), count(CASE WHEN zipin = 1 THEN 1 END)"
        + " FROM word WHERE " + where, key);
    if (c != null) {
      if (c.moveToFirst()) {
        // With a null cursor or no row, both fields keep the values a new SearchResultInfo starts
        // with.
        info.totalCount = c.getInt(0);
        info.matchCount = c.getInt(1);
      }
      c.close();
    }
    return info;
  }

  private List<DictWordEntry> readList(String where, String strokes, int variant, String key) {
    List<DictWordEntry> list = new ArrayList<DictWordEntry>();
    // The strokes argument is always "buwai" or "bihua", taken from the Dispatcher's constants.
    // For example, readList("bihua = ?", "bihua", 1, "5") adds " AND zipin = 1" and orders by
    // bihua, id, and id settles ties.
    Cursor c = DictDatabase.getInstance().query("SELECT word, pinyin, " + strokes + ", zipin, detail FROM word"
        + " WHERE " + where + (variant == 0 ? "" : " AND zipin = 1") + " ORDER BY " + strokes + ", id", key);
    if (c != null) {
      while (c.moveToNext()) {
        DictWordEntry entry = new DictWordEntry();
        entry.word = c.getString(0);
        entry.pinyin = c.getString(1);
        // The count comes from the chosen column, so radical lists carry strokes outside the
        // radical.
        entry.strokeCount = c.getInt(2);
        // grade receives the zipin value.
        entry.grade = c.getInt(3);
        entry.detail = c.getString(4);
        list.add(entry);
      }
      c.close();
    }
    // The list is empty when nothing matches or the cursor is null.
    return list;
  }

  public static SearchManager getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    if (instance == null) {
      instance = new SearchManager();
    }
    return instance;
  }
}
