/*
 * Shows the header of a word detail page and keeps the favorite button in step with the new-word
 * book through AsyncDictDatabase. setWordInfo starts a lookup and each favorite click starts an
 * add or a removal. onResult receives all three replies, tells them apart by request code and
 * re-enables the button. The favorite flag set by showFavorite decides which request the next
 * click sends. Font, tip and close clicks go to the HeaderListener, which needs to be set before
 * those buttons are tapped.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.user.favorite.FavoriteInfo;

/**
 * 字、词详情页的顶栏：返回、标题、亮度、字号（小、中、大依次切换）和收藏。
 * 收藏即加入生词本（my_new_word），状态由生词本里有没有这个词决定。
 */
public class HeaderView extends LinearLayout implements View.OnClickListener, AsyncHandlerBase.ResultCallback {
	/**
	 * Request codes passed to AsyncDictDatabase and handed back to onResult, so one callback can
	 * tell a lookup from an add or a removal.
	 */
	private static final int CODE_FIND = 1;
	private static final int CODE_ADD = 2;
	private static final int CODE_REMOVE = 3;

	private final TextView titleText;
	private final Button closeButton;
	private final Button tipButton;
	private final Button fontButton;
	private final Button favoriteButton;
	/**
	 * Receives the font, tip and close clicks and is used without a null check.
	 */
	private HeaderListener listener;
	/**
	 * Entry that the favorite button acts on; setWordInfo has to set it, because the button stays
	 * disabled until the reply to that lookup arrives.
	 */
	private FavoriteInfo.WordInfo wordInfo;
	/**
	 * Whether the word was in the new-word book at the last reply; a click reads it to choose
	 * between removing and adding.
	 */
	private boolean favorite;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.header_view, this);
		titleText = (TextView) findViewById(R.id.header_title);
		closeButton = (Button) findViewById(R.id.header_close);
		tipButton = (Button) findViewById(R.id.header_tip);
		fontButton = (Button) findViewById(R.id.header_font_size);
		favoriteButton = (Button) findViewById(R.id.header_favorite);
		closeButton.setOnClickListener(this);
		tipButton.setOnClickListener(this);
		fontButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	public void setHeaderListener(HeaderListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置可收藏的字词，并查询它是否已在生词本中。查到之前收藏按钮不可用。
	 */
	public void setWordInfo(FavoriteInfo.WordInfo info) {
		wordInfo = info;
		favoriteButton.setEnabled(false);
		// info must not be null; info.word is the lookup key, and the reply arrives in onResult
		// with CODE_FIND.
		AsyncDictDatabase.getInstance(getContext()).findFavoriteByWord(CODE_FIND, getContext(), info.word, this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(favoriteButton)) {
			// 结果回来之前不再响应
			favoriteButton.setEnabled(false);
			AsyncDictDatabase database = AsyncDictDatabase.getInstance(getContext());
			if (favorite) {
				// removeFavoriteByWord 按词从生词本删除
				database.removeFavoriteByWord(CODE_REMOVE, getContext(), wordInfo.word, this);
			} else {
				// addFavorite 加入生词本（并上传收藏）
				wordInfo.time = System.currentTimeMillis();
				database.addFavorite(CODE_ADD, getContext(), wordInfo, this);
			}
		} else if (v.equals(fontButton)) {
			// Cycles 1 to 2 to 3 and back to 1; a stored value outside that range also lands in
			// it, e.g. 0 gives 0 % 3 + 1 = 1 and 4 gives 2.
			int size = AppSettings.getFontSize(getContext()) % 3 + 1;
			AppSettings.setFontSize(getContext(), size);
			showFontSize(size);
			// The size is saved before the listener is told, so the listener can read it back from
			// AppSettings.
			listener.onFontSizeChanged(size);
		} else if (v.equals(tipButton)) {
			listener.showTipDialog();
		} else if (v.equals(closeButton)) {
			listener.onFinishRequested();
		}
	}

	@Override
	public void onResult(int code, Object payload) {
		if (code == CODE_FIND) {
			// Any non-null payload counts as found.
			showFavorite(payload != null);
		} else if (Boolean.TRUE.equals(payload)) {
			// For an add or a removal, the state changes only when the payload is Boolean.TRUE: a
			// successful add marks the word as a favorite and a successful removal clears it. Any
			// other payload keeps the old state and shows no toast.
			showFavorite(code == CODE_ADD);
			// showFavorite has just updated favorite, so the toast matches the new state.
			Toast.makeText(getContext(), favorite ? R.string.header_favorite_added : R.string.header_favorite_removed,
					Toast.LENGTH_SHORT).show();
		}
		// Re-enabled after every reply, failed adds and removals included, so the user can try
		// again.
		favoriteButton.setEnabled(true);
	}

	/**
	 * 回到页面时字号可能已在设置页改过
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			// The stored size is read again each time the window is shown.
			showFontSize(AppSettings.getFontSize(getContext()));
		}
	}

	private void showFontSize(int size) {
		String[] names = getResources().getStringArray(R.array.header_font_sizes);
		// Clamps size to 1..names.length and then makes it zero-based; with three names, 0 shows
		// the first, 2 the second and 7 the third.
		fontButton.setText(names[Math.min(Math.max(size, 1), names.length) - 1]);
	}

	private void showFavorite(boolean favorite) {
		// Stores the flag that onClick reads, then makes the button's selected state and label
		// match it.
		this.favorite = favorite;
		favoriteButton.setSelected(favorite);
		favoriteButton.setText(favorite ? R.string.header_favorite_on : R.string.header_favorite_off);
	}

	/**
	 * Callbacks for every header button except favorite.
	 */
	public interface HeaderListener {
		void onFinishRequested();

		void showTipDialog();

		/**
		 * 字号已保存到设置，size 为 1 小、2 中、3 大
		 */
		void onFontSizeChanged(int size);
	}
}
