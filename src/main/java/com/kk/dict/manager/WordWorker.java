/*
 * Each public method enqueues an ACTION_ code as the task code, with the caller's request code in
 * payload slot 0. Dispatcher reads zidian.db through DictDatabase on the worker thread and posts
 * under that request code. Html text is saved into the MEDIA cache through ResourcePaths, and only
 * the file names are passed on. A same-sound request posts twice from one task: first the map from
 * readSameSound, then, under detailCode, the WordDetail that addSameSound builds from that same
 * map.
 */
package com.kk.dict.manager;

import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.dict.cidian.R;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.manager.hanzi.cizu.CizuItem;
import com.kk.dict.manager.hanzi.word.WordDetail;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads characters from zidian.db: the detail of one character, its words, and the characters
 * sharing its readings. All the methods must be called in UI thread; the flags name the fields
 * the caller wants, and every field is always read.
 */
public class WordWorker extends BaseWorker {

  /**
   * Action codes only need to be distinct within this dispatcher.
   */
  private static final int ACTION_DETAIL = 1;
  private static final int ACTION_CIZU = 2;
  private static final int ACTION_SAME_SOUND = 3;

  private static WordWorker instance;

  /**
   * One dispatcher is shared by all three kinds of request.
   */
  private Dispatcher dispatcher = new Dispatcher();

  private class Dispatcher implements TaskHandler {
    @Override
    public void handle(Task task) {
      // Payloads are [requestCode, argument, flags], same-sound ones [requestCode, word,
      // detailCode, flags].
      Object[] data = (Object[]) task.payload;
      // Slot 0 is always the caller's request code, whatever the action.
      int requestCode = (Integer) data[0];
      switch (task.code) {
        case ACTION_DETAIL:
          postResult(requestCode, task.result, readDetail((Integer) data[1]));
          break;
        case ACTION_CIZU:
          postResult(requestCode, task.result, readCizu((String) data[1]));
          break;
        case ACTION_SAME_SOUND:
          // This is the same WordDetail object the caller passed, read here on the worker thread.
          WordDetail word = (WordDetail) data[1];
          LinkedHashMap<String, List<WordDetail>> sameSound = readSameSound(word);
          postResult(requestCode, task.result, sameSound);
          // The second post goes to the same callback under detailCode and always follows the map.
          postResult((Integer) data[2], task.result, addSameSound(word, sameSound));
          break;
        default:
          // An unknown code is reported through DebugUtils and nothing is posted.
          DebugUtils.failWithCode(task.code);
      }
    }
  }

  private WordWorker() {
  }

  /**
   * Posts the WordDetail of character id; only id and word are set when zidian.db lacks it.
   */
  public void request(int requestCode, int id, long flags, ResultCallback callback) {
    // flags ride in slot 2 but are never read.
    if (callback != null) {
      enqueue(ACTION_DETAIL, dispatcher, new Object[] { requestCode, id, flags }, callback);
    }
  }

  /**
   * Posts a List<CizuItem>, one per reading of the character text, maybe empty.
   */
  public void requestByText(int requestCode, String text, long flags, ResultCallback callback) {
    if (callback != null) {
      enqueue(ACTION_CIZU, dispatcher, new Object[] { requestCode, text, flags }, callback);
    }
  }

  /**
   * Posts requestCode with a LinkedHashMap from each reading of word to the other characters with
   * that reading, then detailCode with a WordDetail whose zhujie also lists them.
   */
  public void requestSameSound(int requestCode, WordDetail word, int detailCode, long flags,
      ResultCallback callback) {
    if (callback != null) {
      // Dispatcher reads slots 0 to 2, and flags in slot 3 are never read.
      enqueue(ACTION_SAME_SOUND, dispatcher, new Object[] { requestCode, word, detailCode, flags },
          callback);
    }
  }

  private WordDetail readDetail(int id) {
    WordDetail word = new WordDetail();
    word.id = id;
    // The id is taken as a UTF-16 code unit, so id 22909 gives "好".
    word.word = String.valueOf((char) id);
    // If no row matches, only id and word are set.
    Cursor c = DictDatabase.getInstance().query("SELECT pinyin, zipin, bushou, jiegou, bihua, buwai,"
        + " wubi, fanti, zhujie, wys FROM word WHERE id = ?", String.valueOf(id));
    if (c != null) {
      if (c.moveToFirst()) {
        word.pinyin = c.getString(0);
        word.zipin = c.getInt(1);
        word.bushou = c.getString(2);
        word.jiegou = c.getInt(3);
        word.bihua = c.getInt(4);
        word.buwai = c.getInt(5);
        word.wubi = c.getString(6);
        word.fanti = c.getString(7);
        // zhujie and wys become the cache file names zhujie_<id>.html and wys_<id>.html, or ""
        // when the column is empty.
        word.zhujie = ResourcePaths.saveHtml(ResourcePaths.MEDIA, "zhujie_" + id + ".html", c.getString(8));
        word.wys = ResourcePaths.saveHtml(ResourcePaths.MEDIA, "wys_" + id + ".html", c.getString(9));
      }
      c.close();
    }
    return word;
  }

  private List<CizuItem> readCizu(String text) {
    List<CizuItem> items = new ArrayList<CizuItem>();
    // Ordering by rowid keeps the readings in their stored order.
    Cursor c = DictDatabase.getInstance().query("SELECT words FROM cizu WHERE word = ? ORDER BY rowid", text);
    if (c != null) {
      while (c.moveToNext()) {
        // Each row's words column is '#'-separated, so "好人#好事" becomes two entries.
        CizuItem item = new CizuItem();
        // a modifiable list: DetailActivity sorts it
        item.words = new ArrayList<String>(Arrays.asList(c.getString(0).split("#")));
        items.add(item);
      }
      c.close();
    }
    return items;
  }

  private LinkedHashMap<String, List<WordDetail>> readSameSound(WordDetail word) {
    LinkedHashMap<String, List<WordDetail>> map = new LinkedHashMap<String, List<WordDetail>>();
    // With no pinyin the map is empty, and addSameSound then keeps the original names.
    if (TextUtils.isEmpty(word.pinyin)) {
      return map;
    }
    // The readings are '#'-separated. The LinkedHashMap keeps its keys in this reading order, with
    // one query per reading.
    for (String pinyin : word.pinyin.split("#")) {
      List<WordDetail> list = new ArrayList<WordDetail>();
      // The character itself is excluded through its id. The others are ordered by stroke count
      // and then id.
      Cursor c = DictDatabase.getInstance().query("SELECT w.id, w.word, w.pinyin, w.zipin FROM pinyin p"
          + " JOIN word w ON w.id = p.word_id WHERE p.pinyin = ? AND w.id <> ? ORDER BY w.bihua, w.id",
          pinyin, String.valueOf(word.id));
      if (c != null) {
        while (c.moveToNext()) {
          WordDetail other = new WordDetail();
          other.id = c.getInt(0);
          other.word = c.getString(1);
          other.pinyin = c.getString(2);
          other.zipin = c.getInt(3);
          list.add(other);
        }
        c.close();
      }
      // A reading that no other character shares still gets a key, with an empty list.
      map.put(pinyin, list);
    }
    return map;
  }

  /**
   * A copy of word's html names, with a zhujie that ends in one same-sound line per reading. The
   * names stay when no reading is shared.
   */
  private WordDetail addSameSound(WordDetail word, LinkedHashMap<String, List<WordDetail>> sameSound) {
    // Only zhujie and wys are copied, and every other field keeps its default.
    WordDetail result = new WordDetail();
    result.zhujie = word.zhujie;
    result.wys = word.wys;
    StringBuilder html = new StringBuilder();
    for (String pinyin : sameSound.keySet()) {
      List<WordDetail> list = sameSound.get(pinyin);
      // Empty readings are skipped, so a map with hǎo → [如] and hào → [] yields only
      // "<p>hǎo：如</p>".
      if (list.size() > 0) {
        html.append("<p>").append(pinyin).append("：");
        for (WordDetail other : list) {
          // Characters are appended with no separator between them.
          html.append(other.word);
        }
        html.append("</p>");
      }
    }
    // Only when some reading is shared is the raw zhujie text read from the database again.
    // word.zhujie holds only a file name.
    if (html.length() > 0) {
      String zhujie = "";
      Cursor c = DictDatabase.getInstance().query("SELECT zhujie FROM word WHERE id = ?", String.valueOf(word.id));
      if (c != null) {
        // A missing row or a NULL zhujie leaves the text as "".
        if (c.moveToFirst() && c.getString(0) != null) {
          zhujie = c.getString(0);
        }
        c.close();
      }
      String title = AppGlobals.appContext.getString(R.string.zhujie_same_sound);
      // The _s suffix writes a separate page, so the plain zhujie_<id>.html page stays as it was.
      result.zhujie = ResourcePaths.saveHtml(ResourcePaths.MEDIA, "zhujie_" + word.id + "_s.html",
          zhujie + "<p><b>" + title + "</b></p>" + html);
    }
    return result;
  }

  public static WordWorker getInstance() {
    // Check threading.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DebugUtils.failWithMessage("This can only call by UI Thread!");
    }
    // Create the singleton instance.
    if (instance == null) {
      instance = new WordWorker();
    }
    return instance;
  }
}
