/*
 * Hub screen for vocabulary features: each tappable view opens another activity, the catalog
 * sections all through CatalogActivity with a table extra naming the section. onResume refreshes
 * the new-word and favorite counts that decide where the my-new-word entry leads. The tequan entry
 * is made visible only for certain distribution channels; tapping it shows TequanDialog for some
 * channels or, for xiaomi, asks DataRequester for vocabulary data, and onResult turns a 4005
 * result into a grade-word or exam list screen.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.database.VocabularyQuery;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.TequanDialog;

public class VocabularyActivity extends BaseActivity implements View.OnClickListener, BaseWorker.ResultCallback {

	/**
	 * Passed to DataRequester with the tequan request; onResult switches on 4005, not on this
	 * value.
	 */
	public static final int REQUEST_TEQUAN = 102;

	private Button titleButton;
	private Button newWordButton;
	private View examGradedView;
	private View compositionView;
	private View classicalView;
	private View dictationView;
	private View generalView;
	private View chengyuView;
	private View tequanView;
	private TextView tequanDetailText;
	private View myNewWordView;
	private View recommendView;
	/**
	 * Read in onResume, so the counts reflect changes made in screens opened from here once the
	 * user returns.
	 */
	private int myNewWordCount;
	private int favoriteCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocabulary);

		titleButton = (Button) findViewById(R.id.button_title);
		newWordButton = (Button) findViewById(R.id.button_new_word);
		examGradedView = findViewById(R.id.exam_graded_view_id);
		compositionView = findViewById(R.id.composition_view_id);
		classicalView = findViewById(R.id.classical_chinese_view_id);
		dictationView = findViewById(R.id.dictation_view_id);
		generalView = findViewById(R.id.general_view_id);
		chengyuView = findViewById(R.id.chengyu_bianxi_view_id);
		tequanView = findViewById(R.id.tequan_view_id);
		tequanDetailText = (TextView) findViewById(R.id.tequan_detail_id);
		myNewWordView = findViewById(R.id.my_new_word_view_id);
		recommendView = findViewById(R.id.recommend_view_id);

		titleButton.setOnClickListener(this);
		newWordButton.setOnClickListener(this);
		examGradedView.setOnClickListener(this);
		tequanView.setOnClickListener(this);
		myNewWordView.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		compositionView.setOnClickListener(this);
		classicalView.setOnClickListener(this);
		dictationView.setOnClickListener(this);
		generalView.setOnClickListener(this);
		chengyuView.setOnClickListener(this);

		setupChannelText();
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		myNewWordCount = NewWordStore.getCount(this);
		favoriteCount = BookDao.getBookCount(this);
		EventLogger.logEvent(this, "vocabulary_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(titleButton)) {
			finish();
		}
		else if (view.equals(myNewWordView)) {
			// Favorites take priority: with e.g. 3 favorites and 5 new words the favorites screen
			// opens; new words decide only when there are no favorites, and with both at 0 a toast
			// is shown.
			if (favoriteCount > 0) {
				startActivity(new Intent(this, FavoriteActivity.class));
			}
			else if (myNewWordCount > 0) {
				startActivity(new Intent(this, MyNewWordActivity.class));
			}
			else {
				Toast.makeText(this, R.string.into_my_new_word_null_toast_text,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (view.equals(newWordButton)) {
			// With no words, one of two toasts is chosen by AppSettings.isHistoryEnabled; the
			// new-word screen opens only when the count is non-zero.
			if (0 == WordDao.getWordCount(this)) {
				if (AppSettings.isHistoryEnabled(this)) {
					Toast.makeText(this, R.string.into_new_word_null_toast_text,
							Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, R.string.into_new_word_record_history, Toast.LENGTH_SHORT)
							.show();
				}
			}
			else {
				startActivity(new Intent(this, NewWordActivity.class));
			}
		}
		else if (view.equals(recommendView)) {
			startActivity(new Intent(this, RecommendActivity.class));
		}
		else if (view.equals(examGradedView)) {
			startActivity(new Intent(this, ExamGradedActivity.class));
		}
		else if (view.equals(compositionView)) { // composition
			// Each catalog entry opens the same CatalogActivity, differing only in the table
			// extra.
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("table", "composition");
			startActivity(intent);
		}
		else if (view.equals(classicalView)) { // classical_chinese
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("table", "classical");
			startActivity(intent);
		}
		else if (view.equals(dictationView)) { // dictation
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("table", "dictation");
			startActivity(intent);
		}
		else if (view.equals(generalView)) { // general
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("table", "general");
			startActivity(intent);
		}
		else if (view.equals(chengyuView)) { // idiom analysis
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("table", "chengyu_bianxi");
			startActivity(intent);
		}
		else if (view.equals(tequanView)) {
			// These nine names are the union of the baidu, 91 and hiapk groups in
			// setupChannelText; a match shows TequanDialog.
			String[] needTequan = { "91", "91SF", "91HD", "hiapk", "hiapkSF", "hiapkHD", "baidu", "baiduSF", "baiduHD" };
			String[] needTequanXiaomi = {"xiaomi"};
			String channel = AppHelper.getChannel(this);
			for (String validChannel : needTequan) {
				if (validChannel.equals(channel)) {
					new TequanDialog(this).show();
					break;
				}
			}

			// The xiaomi channel asks DataRequester for vocabulary data instead, passing this
			// activity as the result callback.
			for (String validChannel : needTequanXiaomi) {
				if (validChannel.equals(channel)) {
					DataRequester.getInstance().requestVocabulary(4005,
							79L, REQUEST_TEQUAN, this);
					return;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * result is cast to VocabularyItem without a check.
	 */
	@Override
	public void onResult(int requestCode, Object result) {
		// Only 4005 is handled: item.type 1 opens GradeWordActivity with the id as id, type 2
		// opens ExamGradedListActivity with it as text_id, and other types do nothing.
		switch (requestCode) {
			case 4005:
				VocabularyQuery.VocabularyItem item = (VocabularyQuery.VocabularyItem) result;
				if (item.type == 1) {
					Intent intent = new Intent(this, GradeWordActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("title", item.title);
					intent.putExtra("name", item.name);
					intent.putExtra("description", item.description);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				else if (item.type == 2) {
					Intent intent = new Intent(this, ExamGradedListActivity.class);
					intent.putExtra("text_id", item.id);
					intent.putExtra("title", item.title);
					intent.putExtra("name", item.name);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each group containing the current channel fills the template with that group's display name
	 * and shows the tequan view; the groups share no name, so at most one sets the text, and a
	 * channel in no group leaves both unchanged.
	 */
	private void setupChannelText() {
		String[] channelForTequanBaidu = { "baidu", "baiduSF", "baiduHD" };
		String[] channelForTequan91 = { "91", "91SF", "91HD" };
		String[] channelForTequanHiapk = { "hiapk", "hiapkSF", "hiapkHD" };
		String[] channelForTequanXiaomi = { "xiaomi" };

		Resources rs = getResources();
		String template = rs.getString(R.string.lookup_with_tequan_detail);
		String channel = AppHelper.getChannel(this);

		// E.g. channel baiduHD formats the template with channel_name_baidu.
		for (String validChannel : channelForTequanBaidu) {
			if (validChannel.equals(channel)) {
				String detail = String.format(template,
						rs.getString(R.string.channel_name_baidu));
				tequanDetailText.setText(detail);
				tequanView.setVisibility(View.VISIBLE);
				break;
			}
		}
		for (String validChannel : channelForTequan91) {
			if (validChannel.equals(channel)) {
				String detail = String.format(template,
						rs.getString(R.string.channel_name_91));
				tequanDetailText.setText(detail);
				tequanView.setVisibility(View.VISIBLE);
				break;
			}
		}
		for (String validChannel : channelForTequanHiapk) {
			if (validChannel.equals(channel)) {
				String detail = String.format(template,
						rs.getString(R.string.channel_name_hiapk));
				tequanDetailText.setText(detail);
				tequanView.setVisibility(View.VISIBLE);
				break;
			}
		}
		for (String validChannel : channelForTequanXiaomi) {
			if (validChannel.equals(channel)) {
				String detail = String.format(template,
						rs.getString(R.string.channel_name_xiaomi));
				tequanDetailText.setText(detail);
				tequanView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

}
