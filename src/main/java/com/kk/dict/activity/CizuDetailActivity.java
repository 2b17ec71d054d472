/*
 * Shows the detail page for one multi-character word, built from intent extras: a pinyin line,
 * rows of synonym and antonym buttons, and a content view loaded from a media file path. If the
 * extras carry no zhujie, the content is looked up asynchronously and the page is rendered when
 * onResult receives flag 7000. The same callback receives flag 9000 to enable the voice icon, and
 * flags 3017 and 3018 to cache the next and previous list entries. When a word list is passed, a
 * horizontal swipe opens the neighbouring entry in the matching detail screen and finishes this
 * page shortly after. Back and the header's finish action broadcast the current index first.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.CidianWorker;
import com.kk.dict.manager.DictionaryRequester;
import com.kk.dict.manager.LookupWorker;
import com.kk.dict.manager.ResourcePaths;
import com.kk.dict.manager.ciku.CikuData;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.audio.AudioData;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.KeyEncoder;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.SpeechUtils;
import com.kk.dict.view.CizuDetailContentView;
import com.kk.dict.view.CizuHeaderView;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.FooterViewOfCizuDetail;
import com.kk.dict.view.HeaderView;
import com.kk.dict.view.PronunciationPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the worker result callback, so every asynchronous request made here comes back to
 * onResult, told apart only by the integer flag passed with the request.
 */
public class CizuDetailActivity extends BaseActivity implements BaseWorker.ResultCallback, CizuDetailContentView.ContentListener, HeaderView.HeaderListener {

	/**
	 * These keys are read in onCreate and reused by openCizuDetailAt and the online openers, so a
	 * neighbour page receives the same extras this page expects; the literal "list" and "index"
	 * used for single-character pages equal EXTRA_LIST and EXTRA_INDEX.
	 */
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_CIZU_TYPE = "cizu_type";
	public static final String EXTRA_TONGYICI = "tongyici";
	public static final String EXTRA_FANYICI = "fanyici";
	public static final String EXTRA_PINYIN = "pinyin";
	public static final String EXTRA_ZHUJIE = "zhujie";
	public static final String EXTRA_IS_ADD_NEWWORD = "is_add_newword";
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_LIST = "list";

	private Resources resources = null;

	private String word;
	/**
	 * 1 selects the ciyu title and history type 1, while 2 or 3 select the chengyu title and
	 * history type 2; any other value only triggers the debug failure in onCreate and leaves the
	 * title and history untouched.
	 */
	private int cizuType;
	private boolean addNewWord;

	private HeaderView headerView;
	private CizuHeaderView cizuHeaderView;

	private LinearLayout pinyinLayout;
	private LinearLayout tongyiciLayout;
	private LinearLayout fanyiciLayout;

	private TextView pinyinText;
	private LinearLayout tongyiciContainer;
	private LinearLayout fanyiciContainer;

	private CizuDetailContentView contentView;
	FooterViewOfCizuDetail footerView;

	private int listSize;
	/**
	 * Encoded pinyin syllables appended by showDetails; the same list is sent to
	 * DictionaryRequester to ask about audio and is later played by VoiceTouchListener.
	 */
	private List<String> pinyinList;
	private ArrayList<String> wordList;
	private CikuData.WordItem cizuInfo;
	/**
	 * Filled by the prefetch results; while either is still null, or has id 0, openCizuAt falls
	 * back to opening the online page by word.
	 */
	private CikuData.WordItem nextCizuInfo;
	private CikuData.WordItem prevCizuInfo;
	private int currentIndex;
	private ActionUtils speechPlayer;
	/**
	 * Set when a swipe opens a neighbour and never cleared in this class, so each page instance
	 * reacts to one swipe at most before its delayed finish.
	 */
	private boolean pageSwitching;

	/**
	 * Set to true before a synonym or antonym is spoken, and while it is true further button
	 * clicks are ignored; nothing in this class sets it back to false.
	 */
	boolean isSpeaking;

	private float touchDownX = 0;
	private float touchDownY = 0;
	/**
	 * Twice the platform's scaled touch slop; a move counts as a page swipe only when its
	 * horizontal distance exceeds this value.
	 */
	private int touchSlop;

	private PronunciationPopup tipDialog;
	/**
	 * Font size the content was last rendered with; onResume compares it with the current setting.
	 */
	private int fontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cizu);
		
		resources = getResources();
		word = getIntent().getStringExtra(EXTRA_TEXT);
		cizuType = getIntent().getIntExtra(EXTRA_CIZU_TYPE, 0);
		// Defaults to true, so history is recorded unless the caller opts out.
		addNewWord = getIntent().getBooleanExtra(EXTRA_IS_ADD_NEWWORD, true);
		wordList = getIntent().getStringArrayListExtra(EXTRA_LIST);
		currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
		// Only reports the bad type; execution continues with whatever value was passed.
		if (cizuType <= 0 || cizuType > 3) {
			DebugUtils.failWithMessage(" the params is no cizu type");
		}
		// A word is required, and the return stops onCreate before any view or field is set up,
		// since the rest of the method relies on cizuInfo existing.
		if (TextUtils.isEmpty(word)) {
			finish();
			return;
		} else {
			// Any of these extras may be null; a missing zhujie makes loadContent fetch the entry
			// instead of rendering at once.
			cizuInfo = new CikuData.WordItem();
			cizuInfo.tongyici = getIntent().getStringExtra(EXTRA_TONGYICI);
			cizuInfo.fanyici = getIntent().getStringExtra(EXTRA_FANYICI);
			cizuInfo.pinyin = getIntent().getStringExtra(EXTRA_PINYIN);
			cizuInfo.zhujie = getIntent().getStringExtra(EXTRA_ZHUJIE);
		}

		headerView = (HeaderView) findViewById(R.id.cizu_detail_header_id);

		cizuHeaderView = (CizuHeaderView) findViewById(R.id.header_view);

		pinyinLayout = (LinearLayout) findViewById(R.id.linear_pinyin);
		tongyiciLayout = (LinearLayout) findViewById(R.id.linear_tongyici);
		fanyiciLayout = (LinearLayout) findViewById(R.id.linear_fanyici);

		pinyinText = (TextView) findViewById(R.id.text_pinyin);
		tongyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_tongyici_id);
		fanyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_fanyici_id);

		footerView = (FooterViewOfCizuDetail) findViewById(R.id.cizu_footerview_id);

		contentView = (CizuDetailContentView) findViewById(R.id.detail_content);
		contentView.setContentListener(this);

		pinyinList = new ArrayList<String>();
		// An absent list becomes empty, so listSize is 0, which turns off the index broadcasts and
		// the neighbour prefetch; with the default index 0, swipes find no neighbour either.
		if (wordList == null) {
			wordList = new ArrayList<String>();
		}
		listSize = wordList.size();
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
		headerView.setHeaderListener(this);
		cizuHeaderView.setWord(word);
		fontSize = AppSettings.getFontSize(this);

		footerView.setSearchClickListener(new BaiduSearchListener());

		speechPlayer = new ActionUtils(this, new CizuDetailFlagResetCallback(this));

		// The content listener must already be set here, because loadContent may render and post
		// the delayed load runnable straight away.
		loadContent();
		setupHeaderByType(addNewWord);
		prefetchNeighbors();
		
	}

	private void loadContent() {
		if (TextUtils.isEmpty(cizuInfo.zhujie)) {
			// The lookup result arrives in onResult with flag 7000, and only then does showDetails
			// run, so the pinyin and synonym sections also wait for it.
			LookupWorker.getInstance().lookup(7000, word, 4L, this);
		} else {
			showDetails();
			// The 250 ms delay gives the content view time to start loading before the runnable
			// runs against it.
			contentView.postDelayed(new CizuDetailLoadRunnable(this), 250);
		}
	}

	/**
	 * The parameter shadows the field of the same name; both history branches store the word only
	 * when the caller asked for it and the history setting is on.
	 */
	private void setupHeaderByType(boolean addNewWord) {
		if (cizuType == 1) {
			headerView.setTitle(R.string.ciyu_detail);
			if (addNewWord && AppSettings.isHistoryEnabled(this)) {
				WordDao.WordInfo info = new WordDao.WordInfo(word, 1);
				AsyncDictDatabase.getInstance(this).addItemQuietly(this, info);
			}
		} else if (cizuType == 2 || cizuType == 3) {
			headerView.setTitle(R.string.chengyu_detail);
			if (addNewWord && AppSettings.isHistoryEnabled(this)) {
				WordDao.WordInfo info = new WordDao.WordInfo(word, 2);
				AsyncDictDatabase.getInstance(this).addItemQuietly(this, info);
			}
		}
	}

	@Override
	protected void onResume() {
		setStatusBarDark(false);
		super.onResume();
		// This local shadows the field; onFontSizeChanged stores the new value into the field, so
		// a later resume with the same setting does not reload again.
		int fontSize = AppSettings.getFontSize(this);
		if (this.fontSize != fontSize) {
			onFontSizeChanged(fontSize);
		}
		// The favourite info is rebuilt on every resume with the current time, using the same 1 or
		// 2 type mapping as the history entry.
		if (cizuType == 1) {
			FavoriteInfo.WordInfo info = new FavoriteInfo.WordInfo(word, 1, System.currentTimeMillis());
			headerView.setWordInfo(info);
		} else if (cizuType == 2 || cizuType == 3) {
			FavoriteInfo.WordInfo info = new FavoriteInfo.WordInfo(word, 2, System.currentTimeMillis());
			headerView.setWordInfo(info);
		}
		EventLogger.logEvent(this, "cizu_detail_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the pronunciation popup opened by showTipDialog so it does not stay attached
		// while the activity is paused.
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}

	@Override
	public void onResult(int flag, Object result) {
		switch (flag) {
		case 9000:
			// The 9000 result is expected to be a Boolean; the voice icon and its touch listener
			// are attached only when it is true, and the pinyin line stays plain otherwise.
			boolean available = ((Boolean) result).booleanValue();
			if (available) {
				Drawable voiceDrawable = getResources().getDrawable(R.drawable.detail_pinyin_voice);
				voiceDrawable.setBounds(0, 0, voiceDrawable.getMinimumWidth(), voiceDrawable.getMinimumHeight());
				pinyinText.setCompoundDrawables(null, null, voiceDrawable, null);
				pinyinText.setOnTouchListener(new VoiceTouchListener());
			}
			break;
		case 3017:
			// Neighbour entries are only cached here; they are used when a swipe calls openCizuAt.
			nextCizuInfo = (CikuData.WordItem) result;
			break;
		case 3018:
			prevCizuInfo = (CikuData.WordItem) result;
			break;
		case 7000:
			// The 7000 result is an AudioItem whose zhujie fills the missing content path, after
			// which the whole page is rendered for the first time.
			AudioData.AudioItem audioItem = (AudioData.AudioItem) result;
			cizuInfo.zhujie = audioItem.zhujie;
			showDetails();
			contentView.postDelayed(new CizuDetailRefreshRunnable(this), 250);
			break;

		default:
			// Any flag not requested by this class is reported through DebugUtils.
			DebugUtils.failWithCode(flag);
			break;
		}
	}

	private void showUpgradeVoiceDialog() {
		// When DownloadManager reports a download under the key passed here, a toast is shown
		// instead of a second dialog.
		if (DownloadManager.isDownloading(2)) {
			Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
			return;
		}
		// A mobile network gets a message about data use; otherwise a network must be available,
		// else a toast is shown and no dialog opens.
		final boolean isMobile = NetworkUtils.isMobileNetwork(this);
		int message = 0;
		if (isMobile) {
			message = R.string.mobiledata_upgrade_voice_package;
		} else {
			boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
			if (!networkAvailable) {
				Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
				return;
			}
			message = R.string.wifi_upgrade_voice;
		}
		final ConfirmDialog mobileAlert = new ConfirmDialog(this);
		mobileAlert.setMessage(message);
		mobileAlert.setNegativeText(R.string.no);
		mobileAlert.setPositiveText(R.string.yes);
		// "yes" downloads and "no" closes (the two listeners were the wrong way round)
		mobileAlert.setPositiveListener(new CizuDetailDownloadListener(this, mobileAlert));
		mobileAlert.setNegativeListener(new CizuDetailDismissListener(this, mobileAlert));
		mobileAlert.show();
		
	}

	private void showDownloadVoiceDialog() {
		// Same checks as the upgrade dialog, with download messages and download listeners in
		// place of the upgrade ones.
		if (DownloadManager.isDownloading(2)) {
			Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
			return;
		}
		final boolean isMobile = NetworkUtils.isMobileNetwork(this);
		int message = 0;
		if (isMobile) {
			message = R.string.mobiledata_download_voice_package;
		} else {
			boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
			if (!networkAvailable) {
				Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
				return;
			}
			message = R.string.wifi_download_voice;
		}
		final ConfirmDialog mobileAlert = new ConfirmDialog(this);
		mobileAlert.setMessage(message);
		mobileAlert.setNegativeText(R.string.no);
		mobileAlert.setPositiveText(R.string.yes);
		// "yes" downloads and "no" closes (the two listeners were the wrong way round)
		mobileAlert.setPositiveListener(new CizuDetailDownloadPromptListener(this, mobileAlert));
		mobileAlert.setNegativeListener(new CizuDetailCloseListener(this, mobileAlert));
		mobileAlert.show();
	}

	@Override
	public boolean isContentReady(CizuDetailContentView view) {
		// The content counts as ready once it reports being loaded, or once it has been laid out
		// with a non-zero height.
		return view.isLoaded() || (view.getHeight() != 0);
	}

	/**
	 * Each section is hidden when its field is empty, so an entry with only a zhujie shows the
	 * content view alone.
	 */
	private void showDetails() {

		// pinyin layout
		if (TextUtils.isEmpty(cizuInfo.pinyin)) {
			pinyinLayout.setVisibility(View.GONE);
		} else {
			// Syllables are stored joined by "#": "yi#xin" is shown as "[ yi xin ]" and split into
			// two encoded keys, which are appended to pinyinList without clearing it first.
			String pinyins = cizuInfo.pinyin.replace("#", " ");
			pinyinText.setText("[ " + pinyins + " ]");
			String[] splits = pinyins.split(" ");
			for (String pinyin : splits) {
				pinyinList.add(KeyEncoder.encodeKey(pinyin));
			}
			// Asks whether audio exists for these syllables; the answer comes back to onResult as
			// flag 9000.
			DictionaryRequester.getInstance().request(9000, pinyinList, this);
			pinyinLayout.setVisibility(View.VISIBLE);
		}

		// tongyici
		if (TextUtils.isEmpty(cizuInfo.tongyici)) {
			tongyiciLayout.setVisibility(View.GONE);
		} else {
			// Synonyms are "#" separated, and each one becomes its own button.
			String[] splits = cizuInfo.tongyici.split("#");
			addButtonRows(splits, tongyiciContainer);
			tongyiciLayout.setVisibility(View.VISIBLE);
		}

		// fanyici
		if (TextUtils.isEmpty(cizuInfo.fanyici)) {
			fanyiciLayout.setVisibility(View.GONE);
		} else {
			String[] splits = cizuInfo.fanyici.split("#");
			addButtonRows(splits, fanyiciContainer);
			fanyiciLayout.setVisibility(View.VISIBLE);
		}

		// detail content view
		if (TextUtils.isEmpty(cizuInfo.zhujie)) {
			contentView.setVisibility(View.GONE);
		} else {
			// zhujie holds a path relative to the media prefix, so the content view receives the
			// full file path.
			String filePath = ResourcePaths.getMediaPrefix(this) + cizuInfo.zhujie;
			contentView.setContent(filePath);
		}
	}

	// lays out one button per word, starting a new row when the current one is full
	private void addButtonRows(String[] splits, LinearLayout container) {
		// Clearing first keeps a repeated call from stacking a second copy of the rows.
		container.removeAllViews();
		float btnTextSize = resources.getDimension(R.dimen.text_size_16sp);
		int cizuButtonHeight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
		int cizuButtonLeftPadding = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
		int cizuButtonRightPadding = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
		int cizuButtonMargin = resources.getDimensionPixelSize(R.dimen.margin);
		int textColor = resources.getColor(R.color.text_gray_333333);

		// Four times the text size is kept back as a reserve, so maxLineWidth is the screen width
		// minus two margins minus that reserve; for example a 1080 px screen, 48 px text and a 20
		// px margin give 1080 - (40 + 192) = 848.
		float countOfLineWidth = btnTextSize * 2 * 2;
		float maxLineWidth = AppHelper.getScreenWidth(this) - (cizuButtonMargin * 2 + countOfLineWidth);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, cizuButtonMargin / 2, 0, cizuButtonMargin / 2);
		float lineWidth = 0;
		LinearLayout linearLayout = new LinearLayout(this);
		for (String word : splits) {
			// The width of each button is estimated as one text size per character plus both
			// paddings, and the spacer after it adds one margin; with 2-character words, 48 px
			// text and 10 px paddings, each word takes 116 + 20, so the seventh word reaches 816 +
			// 116 = 932 > 848 and starts a new row.
			lineWidth += word.length() * btnTextSize + cizuButtonLeftPadding + cizuButtonRightPadding;
			if (lineWidth > maxLineWidth) {
				// On overflow, the trailing spacer of the previous word is dropped, the full row
				// is committed, and the estimate restarts with only the current word's width.
				linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
				container.addView(linearLayout);
				linearLayout = new LinearLayout(this);
				lineWidth = word.length() * btnTextSize + cizuButtonLeftPadding + cizuButtonRightPadding;
			}
			// One LayoutParams object is shared by every row, giving each row half a margin above
			// and below.
			linearLayout.setLayoutParams(param);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			Button button = new Button(this);
			button.setText(word);
			button.setTextColor(textColor);
			button.setBackgroundResource(R.drawable.ciyu_button_gray_selector);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
			button.setPadding(cizuButtonRightPadding, 0, cizuButtonLeftPadding, 0);

			button.setOnClickListener(new WordClickListener(word));
			button.setHeight(cizuButtonHeight);
			linearLayout.addView(button);

			// A spacer one margin wide separates neighbouring buttons within a row.
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(cizuButtonMargin, LinearLayout.LayoutParams.MATCH_PARENT));
			linearLayout.addView(tv);

			lineWidth += cizuButtonMargin;
		}
		// The last row is committed as it stands, trailing spacer included.
		container.addView(linearLayout);
	}
	
	@Override
	public void onFinishRequested() {
		// Tells the list screen which entry was showing; wordList.get requires currentIndex to be
		// within the list.
		if (listSize > 0) {
			Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_detail_listitem_info");
			intent.putExtra("param_detail_listitem_index", currentIndex);
			intent.putExtra("param_detail_listitem_words", wordList.get(currentIndex));
			sendBroadcast(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (listSize > 0) {
			Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_detail_listitem_info");
			intent.putExtra("param_detail_listitem_index", currentIndex);
			intent.putExtra("param_detail_listitem_words", wordList.get(currentIndex));
			sendBroadcast(intent);
		}
		super.onBackPressed();
	}

	private class VoiceTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// DOWN is consumed so that UP is delivered; UP restores the background and then offers
			// a download, offers an upgrade, or plays the syllables.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.color.gray_f6f6f6);
				return true;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(android.R.color.transparent);
				EventLogger.logEvent(CizuDetailActivity.this, "detail_voice_click");
				if (!DataManagerType2.getInstance().isInstalled()) {
					showDownloadVoiceDialog();
				} else if (DataManagerType2.getInstance().needsUpgrade()) {
					showUpgradeVoiceDialog();
				} else {
					SpeechUtils.playList(pinyinList);
				}
				return false;
			default:
				return false;
			}
		}
	}

	private class WordClickListener implements View.OnClickListener {

		private String word;

		public WordClickListener(String word) {
			this.word = word;
		}

		@Override
		public void onClick(View view) {
			// Empty words are ignored, and so is any click while a previous word is still marked
			// as speaking.
			if (!TextUtils.isEmpty(word) && !isSpeaking) {
				isSpeaking = true;
				speechPlayer.play(word, 1, true);
			}
		}

	}

	@Override
	public void showTipDialog() {
		tipDialog = new PronunciationPopup(this);
		tipDialog.show();
	}

	private class BaiduSearchListener implements FooterViewOfCizuDetail.OnSearchClickListener {

		@Override
		public void onSearchClick() {
			// The word is appended to the query as it stands and the address is opened through
			// AppHelper.
			String url = "http://m.baidu.com/s?word=" + word;
			AppHelper.openUrl(CizuDetailActivity.this, url);
		}

	}

	@Override
	public void onFontSizeChanged(int fontSize) {
		// The content is reloaded only when there is a content path; the footer is hidden during
		// the reload and a check runs 500 ms later.
		if (!TextUtils.isEmpty(cizuInfo.zhujie)) {
			contentView.reset();
			footerView.hide();
			String filePath = ResourcePaths.getMediaPrefix(CizuDetailActivity.this) + cizuInfo.zhujie;
			contentView.setContent(filePath);
			contentView.postDelayed(new CizuDetailRecheckRunnable(this), 500);
		}
		this.fontSize = fontSize;
	}

	private void prefetchNeighbors() {
		// An out-of-range index is only reported when the list is non-empty; execution continues
		// either way.
		if (currentIndex < 0 || currentIndex >= listSize) {
			if (listSize > 0) {
				DebugUtils.failWithMessage("mListPagerItemCurrentIndex:" + currentIndex);
			}
		}
		if (listSize > 0) {
			// Neighbours are prefetched only when they have more than one character and the ciku
			// package is installed and up to date; the previous one returns as flag 3018 and the
			// next one as flag 3017.
			if ((currentIndex > 0) && wordList.get(currentIndex - 1).length() > 1 
					&& CikuPackageState.getInstance().isInstalled() && !CikuPackageState.getInstance().needsUpgrade()) {
				CidianWorker.getInstance().lookup(3018, wordList.get(currentIndex - 1), 487L, this);
			}
			if ((currentIndex < (listSize - 1)) && wordList.get(currentIndex + 1).length() > 1
					&& CikuPackageState.getInstance().isInstalled() && !CikuPackageState.getInstance().needsUpgrade()) {
				CidianWorker.getInstance().lookup(3017, wordList.get(currentIndex + 1), 487L, this);
			}
		}
	}

	// a horizontal swipe opens the neighbouring word of the list
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The action is compared without masking, so only single-pointer actions match these cases
		// and everything else resets the anchor.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// A zero coordinate counts as "no anchor", so after a reset the first MOVE event
			// becomes the new starting point.
			if (touchDownX == 0) {
				touchDownX = ev.getX();
			}
			if (touchDownY == 0) {
				touchDownY = ev.getY();
			}
			float dX = x - touchDownX;
			float dY = y - touchDownY;
			// A move counts as a swipe only when it is mainly horizontal and longer than
			// touchSlop; with a 32 px slop, going from x=300 to x=250 gives dX -50 and opens the
			// next entry, and a positive dX opens the previous one.
			if (Math.abs(dX) > Math.abs(dY)) {
				if (Math.abs(dX) > touchSlop) {
					if (dX < -touchSlop && (currentIndex < (wordList.size() - 1)) && !pageSwitching) {
						openCizuAt(currentIndex + 1);
						touchDownX = 0;
						touchDownY = 0;
						pageSwitching = true;
						// Returning true keeps the child views from receiving this move after the
						// page switch has started.
						return true;
					} else if (dX > touchSlop && currentIndex > 0 && !pageSwitching) {
						openCizuAt(currentIndex - 1);
						touchDownX = 0;
						touchDownY = 0;
						pageSwitching = true;
						return true;
					}
				}
			}
			break;
		default:
			// UP, CANCEL and other actions clear the anchor so the next gesture starts fresh.
			touchDownX = 0;
			touchDownY = 0;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void openCizuAt(int position) {
		final String nextWord = wordList.get(position);
		// A single character opens DetailActivity with its id from AppHelper; the slide animation
		// follows the direction of the move.
		if (nextWord.length() == 1) {
			Intent intent = new Intent(CizuDetailActivity.this, DetailActivity.class);
			intent.putExtra("list", wordList);
			intent.putExtra("index", position);
			intent.putExtra("isadd_history", addNewWord);
			intent.putExtra("id", AppHelper.getWordId(nextWord));
			startActivity(intent);
			if (position > currentIndex) {
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (position < currentIndex) {
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		} else if (nextWord.length() > 1) {
			if (position > currentIndex) {
				// An id other than 0 marks a prefetched entry; without a zhujie it opens locally
				// only when the audio package is installed and current, otherwise on the online
				// page; with a zhujie it always opens locally.
				if (nextCizuInfo != null && nextCizuInfo.id != 0) {
					if (TextUtils.isEmpty(nextCizuInfo.zhujie)){
						if (AudioPolicy.getInstance().isInstalled() && !AudioPolicy.getInstance().needsUpgrade()) {
							openCizuDetailAt(position, nextCizuInfo);
						} else {
							openOnlineCizuDetail(position, nextCizuInfo);
						}
					} else {
						openCizuDetailAt(position, nextCizuInfo);
					}
				} else {
					// Without prefetched data, the online page is opened by the list word, with
					// type 1 assumed.
					openOnlineCizuByWord(position);
				}
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (position < currentIndex) {
				if (prevCizuInfo != null && prevCizuInfo.id != 0) {
					if (TextUtils.isEmpty(prevCizuInfo.zhujie)){
						if (AudioPolicy.getInstance().isInstalled() && !AudioPolicy.getInstance().needsUpgrade()) {
							openCizuDetailAt(position, prevCizuInfo);
						} else {
							openOnlineCizuDetail(position, prevCizuInfo);
						}
					} else {
						openCizuDetailAt(position, prevCizuInfo);
					}
				} else {
					openOnlineCizuByWord(position);
				}
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		// This page is finished 250 ms after the new one starts, which lets the transition
		// animation begin first.
		new Handler().postDelayed(new CizuDetailFinishRunnable(CizuDetailActivity.this), 250);
	}
	
	private void openOnlineCizuDetail(int position, CikuData.WordItem info) {
		// Only the word and its type are passed, so the online page has to obtain the rest of the
		// entry itself.
		Intent intent = new Intent(CizuDetailActivity.this, CizuOnlineDetailActivity.class);
		intent.putExtra(EXTRA_LIST, wordList);
		intent.putExtra(EXTRA_INDEX, position);
		intent.putExtra(EXTRA_IS_ADD_NEWWORD, addNewWord);
		intent.putExtra(EXTRA_TEXT, info.word);
		intent.putExtra(EXTRA_CIZU_TYPE, info.cizuType);
		startActivity(intent);
	}

	private void openOnlineCizuByWord(int position) {
		Intent intent = new Intent(CizuDetailActivity.this, CizuOnlineDetailActivity.class);
		intent.putExtra(EXTRA_LIST, wordList);
		intent.putExtra(EXTRA_INDEX, position);
		intent.putExtra(EXTRA_IS_ADD_NEWWORD, addNewWord);
		intent.putExtra(EXTRA_TEXT, wordList.get(position));
		intent.putExtra(EXTRA_CIZU_TYPE, 1);
		startActivity(intent);
	}

	private void openCizuDetailAt(int position, CikuData.WordItem info) {
		// Opens another instance of this activity with every field filled in, so it renders
		// directly when zhujie is present and otherwise looks the entry up in loadContent.
		Intent intent = new Intent(CizuDetailActivity.this, CizuDetailActivity.class);
		intent.putExtra(EXTRA_LIST, wordList);
		intent.putExtra(EXTRA_INDEX, position);
		intent.putExtra(EXTRA_IS_ADD_NEWWORD, addNewWord);
		intent.putExtra(EXTRA_TEXT, info.word);
		intent.putExtra(EXTRA_TONGYICI, info.tongyici);
		intent.putExtra(EXTRA_FANYICI, info.fanyici);
		intent.putExtra(EXTRA_PINYIN, info.pinyin);
		intent.putExtra(EXTRA_ZHUJIE, info.zhujie);
		intent.putExtra(EXTRA_CIZU_TYPE, info.cizuType);
		startActivity(intent);
	}
}
