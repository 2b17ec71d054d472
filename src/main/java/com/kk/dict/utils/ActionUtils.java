/*
 * Routes a word or character to a detail screen. open saves the request in fields. A single
 * character goes straight to DetailActivity; a longer word either waits for an async CidianWorker
 * lookup or skips it when package 3 cannot be used, and both paths end in onResult. The saved
 * fields carry the request across that async gap, so a second play before the result arrives
 * overwrites them.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.CidianWorker;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.ciku.CikuData;
import com.kk.dict.manager.ciku.CikuPackageState;

import java.util.ArrayList;

/**
 * 打开一个字或词的详情页：一个字进字的详情页；词语在词库包里查到时进本地详情页，否则进在线详情页。
 * 页面打开后回调 ActionCallback.onComplete，调用方借此清除防重复点击的标记。
 */
public class ActionUtils implements BaseWorker.ResultCallback {

	public interface ActionCallback {
		public void onComplete();
	}

	private final Activity activity;
	private final ActionCallback callback;

	private ArrayList<String> list;
	private int index;
	private String word;
	private int type;
	private boolean addHistory;

	public ActionUtils(Activity activity, ActionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * @param type 词的类型，1 词语，2 成语（查不到词库时在线详情页按它显示标题）
	 * @param addHistory 是否记入历史
	 */
	public void play(String word, int type, boolean addHistory) {
		open(null, 0, word, type, addHistory);
	}

	/**
	 * 打开列表中 index 处的字或词，详情页可左右滑动到列表中相邻的项。
	 */
	public void play(ArrayList<String> list, int index, int type, boolean addHistory) {
		open(list, index, list.get(index), type, addHistory);
	}

	private void open(ArrayList<String> list, int index, String word, int type, boolean addHistory) {
		this.list = list;
		this.index = index;
		this.word = word;
		this.type = type;
		this.addHistory = addHistory;
		// A one-char word such as "好" opens DetailActivity at once; "你好" takes the word path.
		if (word.length() == 1) {
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.putExtra("id", AppHelper.getWordId(word));
			intent.putExtra("list", list);
			intent.putExtra("index", index);
			intent.putExtra("isadd_history", addHistory);
			activity.startActivity(intent);
			callback.onComplete();
		} else if (CikuPackageState.getInstance().isInstalled() && !CikuPackageState.getInstance().needsUpgrade()) {
			CidianWorker.getInstance().lookup(1, word, 487L, this);
		} else {
			onResult(1, null);
		}
	}

	/**
	 * 词库查询的结果。查到的词有注解，或注解可由完整词库包补上时进本地详情页。
	 */
	@Override
	public void onResult(int requestCode, Object resultData) {
		CikuData.WordItem item = (CikuData.WordItem) resultData;
		Intent intent;
		// The local page needs a real entry, meaning a non-zero id, plus either an annotation file
		// name or an installed, up-to-date package 8 to supply one.
		if (item != null && item.id != 0 && (!TextUtils.isEmpty(item.zhujie)
				|| (AudioPolicy.getInstance().isInstalled() && !AudioPolicy.getInstance().needsUpgrade()))) {
			intent = new Intent(activity, CizuDetailActivity.class);
			intent.putExtra("tongyici", item.tongyici);
			intent.putExtra("fanyici", item.fanyici);
			intent.putExtra("pinyin", item.pinyin);
			intent.putExtra("zhujie", item.zhujie);
		} else {
			intent = new Intent(activity, CizuOnlineDetailActivity.class);
		}
		intent.putExtra("text", word);
		// A found entry's own type wins; otherwise the caller's type is used. For example, a miss
		// called with type 2 opens the online page titled as an idiom.
		intent.putExtra("cizu_type", item != null && item.id != 0 ? item.cizuType : type);
		intent.putExtra("list", list);
		intent.putExtra("index", index);
		intent.putExtra("is_add_newword", addHistory);
		activity.startActivity(intent);
		callback.onComplete();
	}
}
