/*
 * Lists the user's new words with a delete mode switched by a checkbox. In normal mode a row opens
 * DetailActivity or starts playback; in delete mode each row shows its own delete button and a
 * delete-all button appears. onResume loads the list with code 14, and deletions come back through
 * onResult as codes 15 and 16. The adapter shares the words list and reads the checkbox on each
 * bind, so notifyDataSetChanged is what switches rows between modes. IndexReceiver, registered in
 * onCreate and unregistered in onDestroy, scrolls to an index sent by the detail screen.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.cidian.provider.WordDao.WordInfo;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewWordActivity extends BaseActivity implements View.OnClickListener,
		AsyncHandlerBase.ResultCallback {
	private Button backButton;
	/**
	 * Its checked state decides, on every row bind, whether rows show delete mode.
	 */
	private CheckBox deleteModeCheckBox;
	private ListView wordListView;
	private Button deleteAllButton;

	private WordAdapter adapter;
	private TextView countText;

	List<WordInfo> words;
	boolean clickBusy;

	private ActionUtils audioPlayer;

	/**
	 * Names handed with a position to DetailActivity and the audio player; an entry is removed
	 * when its word is deleted.
	 */
	ArrayList<String> wordNames;

	private IndexReceiver indexReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_word);
		backButton = (Button) findViewById(R.id.button_title);
		deleteModeCheckBox = (CheckBox) findViewById(R.id.checkbox_show_delete);
		wordListView = (ListView) findViewById(R.id.vocabulary_history_listview_id);
		deleteAllButton = (Button) findViewById(R.id.vocabulary_delete_all_btn_id);
		backButton.setOnClickListener(this);
		deleteModeCheckBox.setOnCheckedChangeListener(new CheckChangeListener());
		deleteAllButton.setOnClickListener(this);
		View headerView = LinearLayout.inflate(this,
				R.layout.new_word_header_view, null);
		countText = (TextView) headerView.findViewById(R.id.new_word_count_text);
		// The header is ListView position 0, hence the +1 in IndexReceiver.
		wordListView.addHeaderView(headerView);
		View footerView = getLayoutInflater().inflate(R.layout.watermark, null);
		wordListView.addFooterView(footerView);
		adapter = new WordAdapter();
		wordNames = new ArrayList<>();
		wordListView.setAdapter(adapter);
		registerIndexReceiver();
		audioPlayer = new ActionUtils(this, new NewWordClearListener(this));
	}

	@Override
	protected void onResume() {
        super.setStatusBarDark(false);
		super.onResume();
		// Reloaded on each resume; the reply arrives in onResult as code 14.
		AsyncDictDatabase.getInstance(this).loadItemList(
                14, this,
				this);
		EventLogger.logEvent(this, "new_word_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs after each load. Delete-all is hidden; an empty list makes the checkbox invisible but
	 * keeps its space, otherwise the box is unchecked, which fires CheckChangeListener only if it
	 * was checked and so re-binds rows in normal mode.
	 */
	private void refreshDeleteControls() {
		deleteAllButton.setVisibility(View.GONE);
		if (words.size() == 0) {
			deleteModeCheckBox.setVisibility(View.INVISIBLE);
		} else {
			deleteModeCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(backButton)) {
			this.finish();
		} else if (view.equals(deleteAllButton)) {
			// Delete-all needs confirmation; both dialog listeners receive this activity and the
			// dialog itself.
			ConfirmDialog dialog = new ConfirmDialog(this);

			dialog.setMessage(R.string.delete_all_new_word);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new NewWordCloseClickListener(this, dialog));
			dialog.setPositiveListener(new NewWordClearClickListener(this, dialog));
			dialog.show();
		}
	}

	@Override
	public void onResult(int action, Object result) {
		switch (action) {
		case 14:
			// From here the adapter and words share one list, so removals below are seen by the
			// adapter.
			words = (List<WordInfo>) result;
			adapter.setWords(words);
			adapter.notifyDataSetChanged();
			updateCountText();
			refreshDeleteControls();
            new Handler().post(new NewWordLoadRunnable(this));
			break;

		case 15:
			// On true the list is cleared, a toast shown and the screen closed; false leaves
			// everything as it is.
			boolean success = ((Boolean) result).booleanValue();
			if (success) {
				words.clear();
				Toast.makeText(this,
						R.string.new_word_deleteall_toast_text, Toast.LENGTH_SHORT)
						.show();
				this.finish();
			}
			break;
		case 16:
			WordInfo info = (WordInfo) result;
			if (info != null) {
				words.remove(info);
                // Removes only the first equal string, so a duplicated word keeps its other
                // entries in wordNames.
                wordNames.remove(info.word);
				// Emptying the list closes the screen, though the adapter and count are still
				// refreshed first.
				if (words.size() == 0) {
					Toast.makeText(this,
							R.string.new_word_deleteall_toast_text,
							Toast.LENGTH_SHORT).show();
					this.finish();
				}
				adapter.notifyDataSetChanged();
				updateCountText();
			}
			break;
		default:
			DebugUtils.failWithCode(action);
			break;
		}
	}

	private void updateCountText() {
		String template = this.getResources().getString(
				R.string.new_word_count_text);
		String text = String.format(template, words.size());
		countText.setText(text);
	}

	private class WordAdapter extends BaseAdapter {

		private List<WordInfo> items = new LinkedList<WordInfo>();

		public void setWords(List<WordInfo> words) {
			this.items = words;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are fully re-bound in both branches, so no listener or tag from the
			// other mode survives.
			if (view == null) {
				view = LinearLayout.inflate(NewWordActivity.this,
						R.layout.new_word_item, null);
			}
			TextView wordText = (TextView) view
					.findViewById(R.id.vocabulary_item_word_text_id);
			TextView pinyinText = (TextView) view
					.findViewById(R.id.vocabulary_item_pinyin_text_id);
			TextView dateText = (TextView) view
					.findViewById(R.id.vocabulary_item_date_text_id);
			TextView deleteButton = (TextView) view
					.findViewById(R.id.vocabulary_item_detele_btn_id);
            TextView goNextButton = (TextView) view
					.findViewById(R.id.vocabulary_item_gonext_btn_id);
			WordInfo info = items.get(position);
			// Delete mode: the row itself takes no tag, click or long click, and the delete button
			// carries the WordInfo for DeleteClickListener.
			if (deleteModeCheckBox.isChecked()) {
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setTag(info);
				deleteButton.setOnClickListener(new DeleteClickListener());

                goNextButton.setVisibility(View.GONE);

				view.setTag(null);
				view.setClickable(false);
				view.setOnClickListener(null);
				view.setLongClickable(false);
				view.setOnLongClickListener(null);

				// Delete-all visibility is set again on each bind, matching the checkbox state.
				deleteAllButton.setVisibility(View.VISIBLE);
				view.setBackgroundResource(android.R.color.transparent);
			} else {
				// Normal mode: the per-row delete button is cleared and the WordInfo goes on the
				// row tag for ItemClickListener.
				deleteButton.setVisibility(View.GONE);
				deleteButton.setTag(null);
				deleteButton.setOnClickListener(null);

                goNextButton.setVisibility(View.VISIBLE);

				view.setTag(info);
				view.setClickable(true);
				view.setOnClickListener(new ItemClickListener(position));

				deleteAllButton.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.button_default_selector);

				view.setLongClickable(true);
				view.setOnLongClickListener(new ItemLongClickListener());
			}

			wordText.setText(info.word);
			dateText.setText(AppHelper.formatTime(info.time, NewWordActivity.this));
			// Pinyin shows only for type 4; an empty value is replaced on the WordInfo by a
			// placeholder, and the view is made visible again since a recycled row may have hidden
			// it.
			if (info.type != 4) {
				pinyinText.setVisibility(View.GONE);
			} else {
				String template = getResources().getString(
						R.string.vocabulary_item_pinyin);
				if (TextUtils.isEmpty(info.pinyin))
					info.pinyin = getResources().getString(
							R.string.without_content);
				String text = String.format(template,
						AppHelper.formatPinyin(info.pinyin));
				pinyinText.setText(text);
				pinyinText.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Shows or hides delete-all with the checkbox, then re-binds every row so getView switches
	 * mode.
	 */
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				deleteAllButton.setVisibility(View.VISIBLE);
			} else {
				deleteAllButton.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes at once, without a dialog, using the WordInfo tagged on the delete button; the reply
	 * reaches onResult as code 16.
	 */
	private class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			WordInfo info = (WordInfo) view.getTag();
			AsyncDictDatabase.getInstance(NewWordActivity.this)
					.removeItem(
							16,
							NewWordActivity.this, info, NewWordActivity.this);
		}
	}

	/**
	 * Long press asks for confirmation to delete one word; the pressed row, tagged with its
	 * WordInfo, goes to the positive listener.
	 */
	class ItemLongClickListener implements View.OnLongClickListener {
		final NewWordActivity activity = NewWordActivity.this;

		private ItemLongClickListener() {
		}

		@Override
		public boolean onLongClick(final View v) {
			ConfirmDialog dialog = new ConfirmDialog(NewWordActivity.this);
			dialog.setMessage(R.string.delete_new_word_item_longclick);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new NewWordCloseAltClickListener(this, dialog));
			dialog.setPositiveListener(new NewWordDeleteClickListener(this, v, dialog));
			dialog.show();
			// Returning true consumes the press, so the row's click does not follow.
			return true;
		}
	}

	/**
	 * The position from bind time is used both as the DetailActivity index and as the playback
	 * start index into wordNames.
	 */
	private class ItemClickListener implements View.OnClickListener {

		private int position;

		private ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (!clickBusy) {
				clickBusy = true;
				WordInfo info = (WordInfo) view.getTag();
                // Type 4 opens the detail screen; type 1 plays with mode 1, types 2 and 3 with
                // mode 2.
                if (info.type == 4) {
                    Intent intent = new Intent(NewWordActivity.this, DetailActivity.class);
                    intent.putExtra("id", AppHelper.getWordId(info.word));
                    intent.putExtra("list", wordNames);
                    intent.putExtra("index", position);
                    intent.putExtra("isadd_history", false); // 查询的不更新历史记录状态
                    startActivity(intent);
                    // Cleared after startActivity so taps work again when the user returns.
                    clickBusy = false;
                } else if (info.type == 1) {
                    audioPlayer.play(wordNames, position, 1, false);
                } else if (info.type == 2 || info.type == 3){
                    audioPlayer.play(wordNames, position, 2, false);
                }
			}
		}
	}

	private void registerIndexReceiver() {
		IntentFilter filter = new IntentFilter();
		// Must match the action tested in IndexReceiver.onReceive.
		filter.addAction("com.kk.dict.cidian.action.broadcast_detail_listitem_info");
		indexReceiver = new IndexReceiver();
		registerReceiver(indexReceiver, filter);

	}

    @Override
    protected void onDestroy() {
        // indexReceiver stays null if onCreate never reached registration, and unregistering an
        // unregistered receiver throws.
        if (indexReceiver != null) {
            unregisterReceiver(indexReceiver);
        }
        super.onDestroy();
    }

    /**
     * 单词列表中的标记播放位置
     */
    private class IndexReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.dict.cidian.action.broadcast_detail_listitem_info")){
                // A missing extra gives 0; adding one skips the header, so index 2 selects list
                // position 3, the third word.
                int index = intent.getIntExtra("param_detail_listitem_index", 0); // 当前播放位置
                wordListView.setSelection(index + 1); // Header
            }
        }
    }
}
