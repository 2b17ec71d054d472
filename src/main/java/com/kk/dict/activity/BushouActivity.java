/*
 * Builds the radical table once in onCreate, with one vertical group per RadicalIndex entry. Each
 * group has a header and rows of six buttons, and rows after the first GROUP_SIZE start hidden. An
 * ExpandButtonView is added only when a group has hidden rows. Tapping a radical opens
 * BushouResultActivity with the button's text. Checking an expand button shows the hidden rows and
 * posts a scroll task that reads the static visibleBottom and scrollOffset.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.RadicalIndex;
import com.kk.dict.view.ExpandButtonView;

/**
 * 部首表：部首按笔画数分组，每组先显示 RadicalIndex.GROUP_SIZE 行，多的由“展开”显示；点一个部首由
 * BushouResultActivity 列出它的汉字。
 */
public class BushouActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final int COLUMNS = 6;

	/**
	 * 滚动区在屏幕上的下边缘，展开后按钮落到它下面时才滚动
	 */
	static int visibleBottom;
	/**
	 * 展开后滚到该组时在它上面留出的距离
	 */
	static int scrollOffset;
	ScrollView scrollView;
	private Button titleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bushou);
		titleButton = (Button) findViewById(R.id.button_title);
		titleButton.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.bushou_scroll);
		// Both statics are set on every create, before any expand can post a task that reads them.
		visibleBottom = AppHelper.getScreenHeight(this);
		// 12 density-independent units converted to pixels with the screen density.
		scrollOffset = (int) (12 * AppHelper.getScreenDensity(this));

		LinearLayout container = (LinearLayout) findViewById(R.id.bushou_container);
		for (RadicalIndex.RadicalEntry entry : RadicalIndex.RADICAL_ENTRIES) {
			LinearLayout group = new LinearLayout(this);
			group.setOrientation(LinearLayout.VERTICAL);
			TextView header = new TextView(this);
			header.setText(getString(R.string.bushou_group_title, entry.name));
			header.setPadding(24, 12, 24, 12);
			header.setBackgroundResource(R.color.gray_f6f6f6);
			group.addView(header);
			LinearLayout row = null;
			for (int i = 0; i < entry.strokes.length; i++) {
				// Example: with 14 radicals a new row starts at i 0, 6 and 12, and i / COLUMNS
				// gives row indices 0, 1 and 2. With GROUP_SIZE 2, the third row starts hidden.
				if (i % COLUMNS == 0) {
					row = new LinearLayout(this);
					row.setWeightSum(COLUMNS);
					// 超出的行先收起
					row.setVisibility(i / COLUMNS < RadicalIndex.GROUP_SIZE ? View.VISIBLE : View.GONE);
					group.addView(row);
				}
				Button button = new Button(this);
				button.setText(entry.strokes[i]);
				button.setOnClickListener(this);
				row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			}
			// Same rule as the hiding above: the button appears only when some row is hidden, for
			// example 14 > 6 * 2.
			if (entry.strokes.length > COLUMNS * RadicalIndex.GROUP_SIZE) {
				ExpandButtonView expandButton = new ExpandButtonView(this, null);
				expandButton.setOnCheckedChangeListener(this);
				group.addView(expandButton);
			}
			container.addView(group);
		}
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(this, "bushou_resume");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		} else {
			Intent intent = new Intent(this, BushouResultActivity.class);
			intent.putExtra(BushouResultActivity.BUSHOU_EXTRA, ((Button) v).getText().toString());
			startActivity(intent);
		}
	}

	/**
	 * 展开或收起一组中标题和前 GROUP_SIZE 行之后的行；展开后按钮看不见时滚到该组
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ViewGroup group = (ViewGroup) buttonView.getParent();
		// Child 0 is the header and the last child is the expand button, so the loop touches only
		// the rows after the first GROUP_SIZE.
		for (int i = 1 + RadicalIndex.GROUP_SIZE; i < group.getChildCount() - 1; i++) {
			group.getChildAt(i).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		if (isChecked) {
			// Collapsing posts nothing. Expanding queues the scroll on the scroll view, passing
			// the group's top inside the container as read at this moment.
			scrollView.post(new BushouScrollRunnable(this, (ExpandButtonView) buttonView, group.getTop()));
		}
	}
}
