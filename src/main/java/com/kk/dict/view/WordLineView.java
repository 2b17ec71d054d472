/*
 * Shows one row of up to four characters. Each cell is made visible only when a setter fills it,
 * and it keeps its WordDetail as its tag so that a tap can open that character's detail screen by
 * id. The title and the tip show only after setTitle or showTip is called. Tapping the tip hands
 * off to the Listener, which must be set before then.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.manager.hanzi.word.WordDetail;

/**
 * 同音字的一行：最多四个字，点一个字打开它的详情页。一组的第一行带标题（序号和读音），
 * 全页第一行还可带一条提示，点提示即关闭。
 */
public class WordLineView extends LinearLayout implements View.OnClickListener {
	private final TextView titleText;
	private final TextView tipText;
	private final TextView[] cells = new TextView[4];
	/**
	 * Must be set before the tip can be tapped, because onClick calls it without a null check.
	 */
	private Listener listener;

	public WordLineView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.line_view, this);
		titleText = (TextView) findViewById(R.id.line_title);
		tipText = (TextView) findViewById(R.id.line_note);
		tipText.setText(R.string.word_line_tip);
		// The tip and every filled cell share this view as their click listener, and onClick tells
		// them apart by comparing against tipText.
		tipText.setOnClickListener(this);
		cells[0] = (TextView) findViewById(R.id.line_cell_1);
		cells[1] = (TextView) findViewById(R.id.line_cell_2);
		cells[2] = (TextView) findViewById(R.id.line_cell_3);
		cells[3] = (TextView) findViewById(R.id.line_cell_4);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setTitle(int index, String pinyin) {
		// For example, setTitle(2, "hao") shows "2  hao", with two spaces between the index and
		// the reading.
		titleText.setText(index + "  " + pinyin);
		titleText.setVisibility(VISIBLE);
	}

	public void showTip() {
		tipText.setVisibility(VISIBLE);
	}

	public void hideTip() {
		tipText.setVisibility(GONE);
	}

	public void setFirst(WordDetail word) {
		setCell(0, word);
	}

	public void setSecond(WordDetail word) {
		setCell(1, word);
	}

	public void setThird(WordDetail word) {
		setCell(2, word);
	}

	public void setFourth(WordDetail word) {
		setCell(3, word);
	}

	/**
	 * The tag and the listener are set together because onClick reads the WordDetail back from the
	 * tag; index must be 0 to 3.
	 */
	private void setCell(int index, WordDetail word) {
		cells[index].setText(word.word);
		cells[index].setTag(word);
		cells[index].setOnClickListener(this);
		cells[index].setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(tipText)) {
			listener.onTipDismissed();
		} else {
			// 字的详情页，以类名指定，id 为字的编码
			Intent intent = new Intent();
			// The target is named by a string, so renaming that activity is not caught at compile
			// time; only the id extra is passed.
			intent.setClassName(getContext(), "com.kk.dict.activity.DetailActivity");
			intent.putExtra("id", ((WordDetail) v.getTag()).id);
			getContext().startActivity(intent);
		}
	}

	public interface Listener {
		/**
		 * 提示被点掉，由页面记下以后不再提示并调用 hideTip
		 */
		void onTipDismissed();
	}
}
