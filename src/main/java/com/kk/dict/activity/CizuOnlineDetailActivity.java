/*
 * Displays the online detail screen for a multi-character word: pinyin, synonym and antonym
 * buttons, and a styled description. The data comes from intent extras; if no description arrives,
 * it is fetched through the shared CiZuSearcher, and ContentLoadCallback stores the result and
 * renders it with showDetailContent. The pinyin syllables are encoded into pinyinList and checked
 * through DictionaryRequester task 9000. onResult enables tap-to-play only when that check answers
 * true. When a list of words is passed, the neighbours are prefetched as tasks 3015 and 3016, and
 * a horizontal swipe in dispatchTouchEvent opens the neighbour in a screen chosen from the cached
 * item, then schedules a finish runnable for this one.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.network.MobileState;
import com.common.lib.network.WifiState;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.CidianWorker;
import com.kk.dict.manager.DictionaryRequester;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.ciku.CikuData;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.CiZuSearcher;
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
 * Acts as its own listener for clicks, worker results, content-view readiness and header events,
 * so every asynchronous answer returns to this instance.
 */
public class CizuOnlineDetailActivity extends BaseActivity implements View.OnClickListener
        , BaseWorker.ResultCallback, CizuDetailContentView.ContentListener
        , HeaderView.HeaderListener
{
    /**
     * Intent extra keys; openAdjacentItem and the open helpers reuse them to start the next screen
     * with the same contract.
     */
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_CIZU_TYPE = "cizu_type";
    public static final String EXTRA_IS_ADD_NEWWORD = "is_add_newword";
    public static final String EXTRA_TONGYICI = "tongyici";
    public static final String EXTRA_FANYICI = "fanyici";
    public static final String EXTRA_PINYIN = "pinyin";
    public static final String EXTRA_ZHUJIE = "zhujie";
    public static final String EXTRA_CSS = "css";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_LIST = "list";
    /**
     * The word on show; onCreate finishes at once when it is empty.
     */
    private String currentText;
    /**
     * Expected range is 1 to 3. 1 selects the word title and history type 1, while 2 and 3 both
     * select the idiom title and history type 2.
     */
    private int cizuType;
    /**
     * Defaults to true when the extra is absent, and is handed on unchanged to every adjacent
     * screen.
     */
    private boolean isAddNewWord;
    /**
     * Static, so all instances of this screen share one searcher.
     */
    private static CiZuSearcher cizuLoader = new CiZuSearcher();
    private HeaderView headerView;
    private CizuHeaderView cizuHeaderView;
    private LinearLayout tongyiciLayout;
    private LinearLayout fanyiciLayout;
    private LinearLayout pinyinLayout;
    private LinearLayout tongyiciContainer;
    private LinearLayout fanyiciContainer;
    private TextView pinyinText;
    private CizuDetailContentView contentView;
    FooterViewOfCizuDetail footerView;
    /**
     * Built from extras in onCreate, then replaced by the fetched result only when the server
     * status is 200.
     */
    private CiZuSearcher.DetailResult detailResult;
    private View loadingView;
    private View researchView;
    private View noNetworkView;
    /**
     * The font size last used to render; onResume compares it with the stored setting to detect a
     * change made elsewhere.
     */
    private int fontSizeSetting;
    private Resources resources;
    /**
     * Encoded syllable keys, filled by showDetailContent. Task 9000 receives it to check
     * availability, and SpeechUtils.playList receives it for playback.
     */
    private List<String> pinyinList;
    private View contentFrame;
    private PronunciationPopup pronunciationPopup;
    private View contentNullView;

    private int currentIndex;// 当前词语在列表中的索引
    private int listSize;// 词语列表长度
    private CikuData.WordItem prevItem;// 上一个词语的缓存
    private CikuData.WordItem nextItem;// 下一个词语的缓存
    /**
     * 0f means no anchor. The value is reset after a switch and on every event other than down and
     * move.
     */
    private float touchStartX = 0f;
    private float touchStartY = 0f;
    /**
     * Twice the system touch slop, so a swipe must travel well past an ordinary drag before it
     * switches words.
     */
    private int touchSlop;
    /**
     * Set once a swipe opens a neighbour and never cleared in this class, so each screen switches
     * at most once.
     */
    private boolean isSwitching;
    /**
     * Replaced by an empty list when the extra is missing; listSize caches its size at creation.
     */
    private ArrayList<String> wordList;
    private ActionUtils wordLookupHelper;
    /**
     * Blocks repeated word-button lookups; the class's own methods only ever set it to true.
     */
    boolean wordClickLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cizu_online_detail);
        resources = getResources();
        // These reads happen before the emptiness check, so the intent alone decides the screen's
        // mode.
        currentText = getIntent().getStringExtra(EXTRA_TEXT);
        cizuType = getIntent().getIntExtra(EXTRA_CIZU_TYPE, 0);
        isAddNewWord = getIntent().getBooleanExtra(EXTRA_IS_ADD_NEWWORD, true);

        wordList = getIntent().getStringArrayListExtra(EXTRA_LIST);
        currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);

        // An out-of-range type is only reported; creation continues. With type 4, for example, no
        // title is set and no history is written.
        if (cizuType <= 0 || cizuType > 3) {
            DebugUtils.failWithMessage(" the params is no cizu type:" + cizuType);
        }

        // An empty word ends creation here, so no view or listener below is bound in that case.
        if (TextUtils.isEmpty(currentText)) {
            finish();
        } else {
            detailResult = new CiZuSearcher.DetailResult();
            detailResult.synonyms = getIntent().getStringExtra(EXTRA_TONGYICI);
            detailResult.antonyms = getIntent().getStringExtra(EXTRA_FANYICI);
            detailResult.pinyin = getIntent().getStringExtra(EXTRA_PINYIN);
            detailResult.description = getIntent().getStringExtra(EXTRA_ZHUJIE);
            detailResult.style = getIntent().getStringExtra(EXTRA_CSS);

            pinyinList = new ArrayList<>();

            headerView = (HeaderView) this.findViewById(R.id.cizu_online_detail_header_id);
            cizuHeaderView = (CizuHeaderView) this.findViewById(R.id.cizu_online_detail_header_view);
            pinyinLayout = (LinearLayout) this.findViewById(R.id.cizu_online_detail_linear_pinyin);
            tongyiciLayout = (LinearLayout) this.findViewById(R.id.cizu_online_detail_linear_tongyici);
            fanyiciLayout = (LinearLayout) this.findViewById(R.id.cizu_online_detail_linear_fanyici);
            pinyinText = (TextView) this.findViewById(R.id.cizu_online_detail_text_pinyin);
            tongyiciContainer = (LinearLayout) this.findViewById(R.id.linearLayout_tongyici_id);
            fanyiciContainer = (LinearLayout) this.findViewById(R.id.linearLayout_fanyici_id);
            loadingView = this.findViewById(R.id.cizu_online_detail_loading_text_id);
            researchView = this.findViewById(R.id.cizu_online_detail_research_text_id);
            noNetworkView = this.findViewById(R.id.ciyu_online_detail_no_network_line_id);
            contentView = (CizuDetailContentView) this.findViewById(R.id.cizu_online_detail_detail_content);
            contentFrame = this.findViewById(R.id.cizu_online_detail_framelayout_id);
            footerView = (FooterViewOfCizuDetail) findViewById(R.id.cizu_online_footerview_id);
            contentNullView = this.findViewById(R.id.cizu_online_detail_content_null);

            // Normalising to an empty list lets later code call size() and compare indexes without
            // a null test.
            if (wordList == null) {
                wordList = new ArrayList<String>();
            }
            listSize = wordList.size();

            contentView.setContentListener(this);
            headerView.setHeaderListener(this);
            researchView.setOnClickListener(this);
            noNetworkView.setOnClickListener(this);

            cizuHeaderView.setWord(currentText);

            fontSizeSetting = AppSettings.getFontSize(this);
            // Registers a receiver that onDestroy unregisters; both happen only on the non-empty
            // path.
            footerView.refreshStateWithForce(true, true, true);
            footerView.registerReceiver();
            footerView.setSearchClickListener(new BaiduSearchListener());

            wordLookupHelper = new ActionUtils(this, new CizuOnlineDetailFlagResetCallback(this));

            // Content loading runs after all views are bound, because it toggles their visibility
            // straight away.
            loadCizuContent();
            setupHeaderByType();

            // Prefetch needs listSize, which is assigned above.
            prefetchAdjacentItems();
            touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
        }
    }

    /**
     * Sets the title by type and, when both the caller flag and the history setting allow it,
     * records the word in history with the same type mapping used in onResume.
     */
    private void setupHeaderByType() {
        if (cizuType == 1) {
            headerView.setTitle(R.string.lookup_with_ciyu_detail_online);
            if (isAddNewWord && AppSettings.isHistoryEnabled(this)) {
                WordDao.WordInfo wordInfo = new WordDao.WordInfo(currentText, 1);
                AsyncDictDatabase.getInstance(this).addItemQuietly(this, wordInfo);
            }
        } else if (cizuType == 2 || cizuType == 3) {
            headerView.setTitle(R.string.lookup_with_chengyu_detail_online);
            if (isAddNewWord && AppSettings.isHistoryEnabled(this)) {
                WordDao.WordInfo wordInfo = new WordDao.WordInfo(currentText, 2);
                AsyncDictDatabase.getInstance(this).addItemQuietly(this, wordInfo);
            }
        }
    }

    /**
     * Chooses one of three states. Content passed in from extras is shown at once. Otherwise, if
     * the network is available, a fetch starts and only the loading view is visible; if not, only
     * the no-network view is visible. The retry and no-network views both route taps to onClick,
     * which repeats this choice.
     */
    private void loadCizuContent() {
        if (TextUtils.isEmpty(detailResult.description)) {
            int fontSize = AppSettings.getFontSize(this);
            if (NetworkUtils.isNetworkAvailable(this)) {
                cizuLoader.searchDetail(this, currentText, fontSize, new ContentLoadCallback());
                researchView.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                researchView.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            contentFrame.setVisibility(View.VISIBLE);
            showDetailContent();
            // Content from extras schedules CizuOnlineDetailRefreshRunnable 250 ms later on the
            // content view, matching what the fetched path does in ContentLoadCallback.
            contentView.postDelayed(new CizuOnlineDetailRefreshRunnable(this), 250);
        }
    }

    @Override
    protected void onDestroy() {
        // footerView stays null when onCreate finished early on an empty word, hence the check.
        if (footerView != null) {
            footerView.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the status bar style is set when the base class resumes.
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "ciyu_online_detail_resume");
        int newSize = AppSettings.getFontSize(this);
        // A font size changed while this screen was in the background triggers a reload at the new
        // size.
        if (fontSizeSetting != newSize) {
            onFontSizeChanged(newSize);
        }
        // A fresh favourite record, stamped with the current time, is built on every resume. It
        // uses the same type mapping as setupHeaderByType, and types outside 1 to 3 leave the
        // header without one.
        if (cizuType == 1) {
            FavoriteInfo.WordInfo wordInfo = new FavoriteInfo.WordInfo(currentText, 1, System.currentTimeMillis());
            headerView.setWordInfo(wordInfo);
        } else if (cizuType == 2 || cizuType == 3) {
            FavoriteInfo.WordInfo wordInfo = new FavoriteInfo.WordInfo(currentText, 2, System.currentTimeMillis());
            headerView.setWordInfo(wordInfo);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pronunciationPopup != null) {
            pronunciationPopup.dismiss();
        }
    }

    /**
     * Ready means the view reports it has loaded or has already been laid out with a non-zero
     * height.
     */
    @Override
    public boolean isContentReady(CizuDetailContentView contentView) {
        return contentView.isLoaded() || contentView.getHeight() != 0;
    }

    /**
     * Fills the four sections from detailResult, hiding each one whose field is empty. The method
     * can run again on a fetched result, so each section resets its own previous content first.
     */
    private void showDetailContent() {
        if (detailResult == null) {
            return;
        }
        if (TextUtils.isEmpty(detailResult.pinyin)) {
            pinyinLayout.setVisibility(View.GONE);
        } else {
            // Syllables arrive separated by "#". For example, "ni#hao" shows as "[ ni hao ]" and
            // leaves two encoded keys in pinyinList.
            String pinyin = detailResult.pinyin.replace("#", " ");
            pinyinText.setText("[ " + pinyin + " ]");
            pinyinLayout.setVisibility(View.VISIBLE);
            String pinyinStrings[] = pinyin.split(" ");
            // A reload (after a font size change) calls this again, so the old keys go first.
            pinyinList.clear();
            for (String pinyinString : pinyinStrings) {
                pinyinList.add(KeyEncoder.encodeKey(pinyinString));
            }
            // The answer arrives in onResult as a Boolean under the same id 9000.
            DictionaryRequester.getInstance().request(9000, pinyinList, this);
            pinyinLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(detailResult.synonyms)) {
            tongyiciLayout.setVisibility(View.GONE);
        } else {
            // For example, "A#B#C" becomes three buttons wrapped into rows by addWordButtons.
            String words[] = detailResult.synonyms.split("#");
            addWordButtons(words, tongyiciContainer);
            tongyiciLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(detailResult.antonyms)) {
            fanyiciLayout.setVisibility(View.GONE);
        } else {
            String words[] = detailResult.antonyms.split("#");
            addWordButtons(words, fanyiciContainer);
            fanyiciLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(detailResult.description)) {
            contentView.setVisibility(View.GONE);
        } else {
            // The style string is placed in front of the description, so the content view receives
            // both as one document.
            String content = detailResult.style + detailResult.description;
            contentView.setContent(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps word buttons into horizontal rows, using an estimated width of text size times
     * character count plus both paddings. Each button is followed by a spacer one margin wide, and
     * that width is also added to the running total. For example, with a 1080 px screen, margin
     * 30, text size 48 and padding 20, the row limit is 1080 - 60 - 192 = 828. A two-character
     * button is 136 px wide, or 166 px with its spacer. Five fit, reaching 830, so the sixth, at
     * 830 + 136 = 966, starts a new row.
     */
    private void addWordButtons(String[] words, LinearLayout container) {
        // Clearing first keeps a re-render from appending duplicate buttons.
        container.removeAllViews();
        float buttonTextSize = resources.getDimension(R.dimen.text_size_16sp);
        int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
        int buttonPaddingLeft = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int buttonPaddingRight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int margin = resources.getDimensionPixelSize(R.dimen.margin);
        int textColor = resources.getColor(R.color.text_gray_333333);
        // Four text widths are held back from the screen width beyond the two side margins,
        // leaving slack for the estimate.
        float maxLineWidth = AppHelper.getScreenWidth(this) - margin * 2 - (buttonTextSize * 4);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, margin / 2, 0, margin / 2);
        LinearLayout linearLayout = new LinearLayout(this);
        float currentLineWidth = 0;
        for (String word : words) {
            float buttonWidth = word.length() * buttonTextSize + buttonPaddingLeft + buttonPaddingRight;
            // Before a full row is closed, its trailing spacer is removed, so only the last row
            // keeps one.
            if ((currentLineWidth + buttonWidth) > maxLineWidth) {
                linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
                container.addView(linearLayout);
                linearLayout = new LinearLayout(this);
                // The new row starts with the overflowing button's width, because that button is
                // added to the new row just below.
                currentLineWidth = buttonWidth;
            } else {
                currentLineWidth += buttonWidth;
            }
            // The same layout params object is applied to every row.
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            Button button = new Button(this);
            button.setText(word);
            button.setTextColor(textColor);
            button.setBackgroundResource(R.drawable.ciyu_button_gray_selector);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            button.setPadding(buttonPaddingRight, 0, buttonPaddingLeft, 0);
            button.setOnClickListener(new WordClickListener(word));
            button.setHeight(buttonHeight);
            linearLayout.addView(button);
            TextView dividerView = new TextView(this);
            LinearLayout.LayoutParams dividerViewLayoutParams = new LinearLayout.LayoutParams(margin, ViewGroup.LayoutParams.MATCH_PARENT);
            dividerView.setLayoutParams(dividerViewLayoutParams);
            linearLayout.addView(dividerView);
            currentLineWidth += margin;
        }
        container.addView(linearLayout);
    }

    /**
     * When the screen was opened from a list, the current index and word are broadcast before
     * finishing; currentIndex must be within wordList for the get call.
     */
    @Override
    public void onFinishRequested() {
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
        // This sends the same broadcast as onFinishRequested, for the back key.
        if (listSize > 0) {
            Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_detail_listitem_info");
            intent.putExtra("param_detail_listitem_index", currentIndex);
            intent.putExtra("param_detail_listitem_words", wordList.get(currentIndex));
            sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    /**
     * Handles the fetch result after hiding the loading view. Success on both transport and status
     * shows the content. Status -200 shows the empty-content view inside the content frame. Any
     * other outcome shows the retry view.
     */
    class ContentLoadCallback implements CiZuSearcher.DetailCallback {
        // The enclosing screen, for CizuOnlineRefreshRunnable.
        final CizuOnlineDetailActivity activity = CizuOnlineDetailActivity.this;

        @Override
        public void onDetailResult(int error, CiZuSearcher.DetailResult result) {
            loadingView.setVisibility(View.GONE);
            if (error == 200) {
                if (result.status == 200) {
                    detailResult = result;
                    contentFrame.setVisibility(View.VISIBLE);
                    showDetailContent();
                    // Here "this" is the callback, not the activity, so the runnable receives the
                    // callback object.
                    contentView.postDelayed(new CizuOnlineRefreshRunnable(this), 250
                    );
                } else if (result.status == -200) {
                    contentNullView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.VISIBLE);
                } else {
                    researchView.setVisibility(View.VISIBLE);
                    contentFrame.setVisibility(View.GONE);
                }
            } else {
                researchView.setVisibility(View.VISIBLE);
                contentFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up a tapped synonym or antonym. The lock makes only the first tap act until something
     * outside this class clears it.
     */
    private class WordClickListener implements View.OnClickListener {
        private String wordText;

        public WordClickListener(String content) {
            wordText = content;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(wordText) && !wordClickLocked) {
                wordClickLocked = true;
                wordLookupHelper.play(wordText, 1, true);
            }
        }
    }

    /**
     * A reload happens only when a description was already shown. It resets the content view,
     * hides the footer and fetches again at the new size. Without a connection only a toast
     * appears, but the new size is still stored, so the next onResume does not repeat the toast.
     */
    @Override
    public void onFontSizeChanged(int newSize) {
        if (detailResult == null || TextUtils.isEmpty(detailResult.description)) {
            return;
        }
        if (WifiState.isConnected(this) || MobileState.isConnected(this)) {
            contentView.reset();
            footerView.hide();
            cizuLoader.searchDetail(this, currentText, newSize, new ContentLoadCallback());
            researchView.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, R.string.ciyu_online_fontsize_changed_network_disabled, Toast.LENGTH_SHORT).show();
        }
        fontSizeSetting = newSize;
    }

    /**
     * Taps on both views retry the fetch when the network is up. They differ offline: a tap on the
     * retry view switches to the no-network view, while a tap on the no-network view changes
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(researchView)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                int fontSize = AppSettings.getFontSize(this);
                cizuLoader.searchDetail(this, currentText, fontSize, new ContentLoadCallback());
                loadingView.setVisibility(View.VISIBLE);
                researchView.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                researchView.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        } else if (view.equals(noNetworkView)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                int fontSize = AppSettings.getFontSize(this);
                cizuLoader.searchDetail(this, currentText, fontSize, new ContentLoadCallback());
                loadingView.setVisibility(View.VISIBLE);
                researchView.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showTipDialog() {
        // The popup is kept in a field so onPause can dismiss it.
        pronunciationPopup = new PronunciationPopup(this);
        pronunciationPopup.show();
    }

    /**
     * Attached to the pinyin text only after task 9000 answers true. Returning true on down keeps
     * the gesture coming to this listener so the up event arrives. On up, the highlight is cleared
     * and the voice package decides the action: it offers a download if missing, offers an upgrade
     * if outdated, and otherwise plays the syllables in order.
     */
    private class PinyinTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.color.gray_f6f6f6);
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(android.R.color.transparent);
                    EventLogger.logEvent(CizuOnlineDetailActivity.this, "detail_voice_click");
                    if (!DataManagerType2.getInstance().isInstalled()) {
                        showVoiceDownloadDialog();
                    } else if (DataManagerType2.getInstance().needsUpgrade()) {
                        showVoiceUpgradeDialog();
                    } else {
                        SpeechUtils.playList(pinyinList);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Offers the voice package download unless download 2 is already running. A mobile connection
     * is checked first and gets the mobile-data prompt; any other available network gets the Wi-Fi
     * prompt; with no network, a toast is shown and no dialog appears.
     */
    private void showVoiceDownloadDialog() {
        if (DownloadManager.isDownloading(2)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
        } else {
            int hintId;
            if (NetworkUtils.isMobileNetwork(this)) {
                hintId = R.string.mobiledata_download_voice_package;
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                hintId = R.string.wifi_download_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(hintId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CizuOnlineDetailCloseListener(this, dialog));
            dialog.setPositiveListener(new CizuOnlineDetailDownloadListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Mirrors showVoiceDownloadDialog, but shows the upgrade prompts and attaches the dismiss and
     * prompt listeners.
     */
    private void showVoiceUpgradeDialog() {
        if (DownloadManager.isDownloading(2)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
        } else {
            int hintId;
            if (NetworkUtils.isMobileNetwork(this)) {
                hintId = R.string.mobiledata_upgrade_voice_package;
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                hintId = R.string.wifi_upgrade_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(hintId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CizuOnlineDetailDismissListener(this, dialog));
            dialog.setPositiveListener(new CizuOnlineDetailPromptListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Task ids match the requests made here: 3015 and 3016 fill the neighbour caches from
     * prefetchAdjacentItems, and 9000 carries the Boolean from showDetailContent. Any other id is
     * reported.
     */
    @Override
    public void onResult(int taskId, Object result) {
        switch (taskId) {
            case 3015:
                prevItem = (CikuData.WordItem) result;
                break;
            case 3016:
                nextItem = (CikuData.WordItem) result;
                break;
            case 9000:
                if (((Boolean) result).booleanValue()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.detail_pinyin_voice);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    pinyinText.setCompoundDrawables(null, null, drawable, null);
                    pinyinText.setOnTouchListener(new PinyinTouchListener());
                }
                break;
            default:
                DebugUtils.failWithCode(taskId);
        }
    }

    private class BaiduSearchListener implements FooterViewOfCizuDetail.OnSearchClickListener {
        @Override
        public void onSearchClick() {
            // The current word is appended to the query unchanged and opened through
            // AppHelper.openUrl.
            String baiduWebUrl = "http://m.baidu.com/s?word=" + currentText;
            AppHelper.openUrl(CizuOnlineDetailActivity.this, baiduWebUrl);
        }
    }

    // 水平滑动超过阈值时切换到列表中相邻的词语
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A consumed swipe returns before super is called, so the views below never see that move
        // event.
        boolean result = true;
        float currentX;
        float currentY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                // Because 0f marks an unset anchor, the first move after a reset re-anchors at the
                // current point; a touch starting exactly at coordinate 0 is re-anchored the same
                // way.
                if (touchStartX == 0f) {
                    touchStartX = event.getX();
                }
                if (touchStartY == 0f) {
                    touchStartY = event.getY();
                }

                float distanceX = currentX - touchStartX;
                float distanceY = currentY - touchStartY;

                // A swipe needs mostly horizontal travel beyond the slop. With slop 48, moving
                // from x 300 to x 240 while y barely changes gives dx -60, which opens the next
                // word; dx +60 opens the previous word. The list ends bound each direction.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (Math.abs(distanceX) > touchSlop) {
                        if (distanceX < -touchSlop && currentIndex < wordList.size() - 1 && !isSwitching) {
                            openAdjacentItem(currentIndex + 1);
                            touchStartX = 0f;
                            touchStartY = 0f;
                            isSwitching = true;
                            return result;
                        } else if (distanceX > touchSlop && !isSwitching && currentIndex > 0) {
                            openAdjacentItem(currentIndex - 1);
                            touchStartX = 0f;
                            touchStartY = 0f;
                            isSwitching = true;
                            return result;
                        }
                    }
                }
                break;
            default:
                touchStartX = 0f;
                touchStartY = 0f;
                break;
        }
        result = super.dispatchTouchEvent(event);
        return result;
    }

    /**
     * Opens the word at the given position. A single character goes to DetailActivity with its id.
     * A longer word goes to a screen chosen from the cached neighbour item, with the slide
     * direction following the position. A zero-length entry starts nothing. A finish runnable is
     * posted 250 ms later in all cases.
     */
    private void openAdjacentItem(int adjacentPosition) {
        String adjacentContent = wordList.get(adjacentPosition);
        Intent intent;
        if (adjacentContent.length() == 1) {
            intent = new Intent(this, DetailActivity.class);
            intent.putExtra("list", wordList);
            intent.putExtra("index", adjacentPosition);
            intent.putExtra("isadd_history", isAddNewWord);
            intent.putExtra("id", AppHelper.getWordId(adjacentContent));
            startActivity(intent);
            if (adjacentPosition > currentIndex) {
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (adjacentPosition < currentIndex) {
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else if (adjacentContent.length() > 1) {
            if (adjacentPosition > currentIndex) {
                // Without a cached item, or with id 0, the word reopens in this online screen as
                // type 1. An item with notes, or any item while the audio package is installed and
                // current, opens CizuDetailActivity. Otherwise the item opens online with its own
                // type.
                if (nextItem == null || nextItem.id == 0) {
                    openAsWordCizu(adjacentPosition);
                } else if (!TextUtils.isEmpty(nextItem.zhujie)) {
                    openCizuDetailWithItem(adjacentPosition, nextItem);
                } else if (AudioPolicy.getInstance().isInstalled() && !AudioPolicy.getInstance().needsUpgrade()) {
                    openCizuDetailWithItem(adjacentPosition, nextItem);
                } else {
                    openCizuWithItem(adjacentPosition, nextItem);
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (adjacentPosition < currentIndex) {
                if (prevItem == null || prevItem.id == 0) {
                    openAsWordCizu(adjacentPosition);
                } else if (!TextUtils.isEmpty(prevItem.zhujie)) {
                    openCizuDetailWithItem(adjacentPosition, prevItem);
                } else if (AudioPolicy.getInstance().isInstalled() && !AudioPolicy.getInstance().needsUpgrade()) {
                    openCizuDetailWithItem(adjacentPosition, prevItem);
                } else {
                    openCizuWithItem(adjacentPosition, prevItem);
                }
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        new Handler().postDelayed(new CizuOnlineDetailFinishRunnable(this), 250);
    }

    /**
     * Starts lookups for neighbours longer than one character, only when the word package is
     * installed and current. Results come back to onResult as 3015 for the previous word and 3016
     * for the next. An out-of-range index is reported only for a non-empty list.
     */
    private void prefetchAdjacentItems() {
        if ((currentIndex < 0 || currentIndex >= listSize) && listSize > 0) {
            DebugUtils.failWithMessage("mListPagerItemCurrentIndex:" + currentIndex);
        }
        if (listSize > 0) {
            if (currentIndex > 0 && wordList.get(currentIndex - 1).length() > 1) {// 预缓存前一item
                if (CikuPackageState.getInstance().isInstalled() && !CikuPackageState.getInstance().needsUpgrade()) {
                    CidianWorker.getInstance().lookup(3015
                            , wordList.get(currentIndex - 1)
                            , 487L, this);
                }
            }
            if (currentIndex < listSize - 1 && wordList.get(currentIndex + 1).length() > 1) {// 预缓存后一item
                if (CikuPackageState.getInstance().isInstalled() && !CikuPackageState.getInstance().needsUpgrade()) {
                    CidianWorker.getInstance().lookup(3016
                            , wordList.get(currentIndex + 1)
                            , 487L, this);
                }
            }
        }
    }

    /**
     * No pinyin or notes are passed, so the new screen fetches its content online.
     */
    private void openCizuWithItem(int adjacentPosition, CikuData.WordItem adjacentItem) {
        Intent intent;
        intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra(EXTRA_LIST, wordList);
        intent.putExtra(EXTRA_INDEX, adjacentPosition);
        intent.putExtra(EXTRA_IS_ADD_NEWWORD, isAddNewWord);
        intent.putExtra(EXTRA_TEXT, adjacentItem.word);
        intent.putExtra(EXTRA_CIZU_TYPE, adjacentItem.cizuType);
        startActivity(intent);
    }

    /**
     * The word text is taken from the list and the type is fixed at 1, because no cached item
     * exists.
     */
    private void openAsWordCizu(int adjacentPosition) {
        Intent intent;
        intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra(EXTRA_LIST, wordList);
        intent.putExtra(EXTRA_INDEX, adjacentPosition);
        intent.putExtra(EXTRA_IS_ADD_NEWWORD, isAddNewWord);
        intent.putExtra(EXTRA_TEXT, wordList.get(adjacentPosition));
        intent.putExtra(EXTRA_CIZU_TYPE, 1);
        startActivity(intent);
    }

    /**
     * Passes every cached field except the style string.
     */
    private void openCizuDetailWithItem(int adjacentPosition, CikuData.WordItem adjacentItem) {
        Intent intent;
        intent = new Intent(this, CizuDetailActivity.class);
        intent.putExtra(EXTRA_LIST, wordList);
        intent.putExtra(EXTRA_INDEX, adjacentPosition);
        intent.putExtra(EXTRA_IS_ADD_NEWWORD, isAddNewWord);
        intent.putExtra(EXTRA_TEXT, adjacentItem.word);
        intent.putExtra(EXTRA_TONGYICI, adjacentItem.tongyici);
        intent.putExtra(EXTRA_FANYICI, adjacentItem.fanyici);
        intent.putExtra(EXTRA_PINYIN, adjacentItem.pinyin);
        intent.putExtra(EXTRA_ZHUJIE, adjacentItem.zhujie);
        intent.putExtra(EXTRA_CIZU_TYPE, adjacentItem.cizuType);
        startActivity(intent);
    }
}
