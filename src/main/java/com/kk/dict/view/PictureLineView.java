/*
 * Inflates line_view into a vertical row and fills up to four cells, each with a name under a
 * drawable. The title and hint become visible only when their setters are called. Cells that are
 * never set keep whatever visibility the layout gives them.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.cidian.R;

/**
 * 字源字形的一行：最多四张字形图，图下为名称。一组的第一行带标题（序号和组名），
 * 字源演变、字形对比两组的标题下另有一句说明。
 */
public class PictureLineView extends LinearLayout {
	private final TextView titleText;
	private final TextView hintText;
	/**
	 * Cells from left to right; indexes 0..3 are the ones setFirst through setFourth write to.
	 */
	private final TextView[] cells = new TextView[4];

	public PictureLineView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.line_view, this);
		titleText = (TextView) findViewById(R.id.line_title);
		hintText = (TextView) findViewById(R.id.line_note);
		cells[0] = (TextView) findViewById(R.id.line_cell_1);
		cells[1] = (TextView) findViewById(R.id.line_cell_2);
		cells[2] = (TextView) findViewById(R.id.line_cell_3);
		cells[3] = (TextView) findViewById(R.id.line_cell_4);
	}

	public void setTitle(String index, String name) {
		// The index and the name are joined by two spaces.
		titleText.setText(index + "  " + name);
		titleText.setVisibility(VISIBLE);
	}

	public void setupZiyuanYanbian() {
		showHint(R.string.picture_line_yanbian_hint);
	}

	public void setupZixingDuibi() {
		showHint(R.string.picture_line_duibi_hint);
	}

	public void setFirst(String name, Drawable icon) {
		setCell(0, name, icon);
	}

	public void setSecond(String name, Drawable icon) {
		setCell(1, name, icon);
	}

	public void setThird(String name, Drawable icon) {
		setCell(2, name, icon);
	}

	public void setFourth(String name, Drawable icon) {
		setCell(3, name, icon);
	}

	private void showHint(int resId) {
		hintText.setText(resId);
		hintText.setVisibility(VISIBLE);
	}

	/**
	 * index must be 0..3. Each call sets the text size to 14 scaled pixels, places the icon above
	 * the text at its intrinsic size and makes the cell visible.
	 */
	private void setCell(int index, String name, Drawable icon) {
		cells[index].setText(name);
		cells[index].setTextSize(14);
		cells[index].setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		cells[index].setVisibility(VISIBLE);
	}
}
