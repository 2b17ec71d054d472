/*
 * Shows the detail page for one Chinese character: its header facts, then a three-page ViewPager
 * with dictionary sections, word groups, and picture and same-sound lines. onCreate reads the
 * character id, an optional neighbor list and an index from the Intent, binds views and listeners,
 * then fires asynchronous worker requests whose results all come back through onResult, keyed by
 * message id. Each section is a ToggleButton header over a content view, a dot and often a footer;
 * updateToggleVisibility keeps them in step, with checked meaning collapsed. Optional data
 * packages are checked before content is requested, and a BroadcastReceiver moves footers through
 * download and unzip, then requests the content once a package lands.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.CidianWorker;
import com.kk.dict.manager.GuhanyuWorker;
import com.kk.dict.manager.KangxiWorker;
import com.kk.dict.manager.ResourcePaths;
import com.kk.dict.manager.ShuowenWorker;
import com.kk.dict.manager.WordStateWorker;
import com.kk.dict.manager.WordWorker;
import com.kk.dict.manager.XiangjieWorker;
import com.kk.dict.manager.ZiyuanWorker;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.ciku.CikuData;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.guhanyu.DataManagerType10;
import com.kk.dict.manager.guhanyu.data.GuhanyuData;
import com.kk.dict.manager.hanzi.cizu.CizuItem;
import com.kk.dict.manager.hanzi.word.WordDetail;
import com.kk.dict.manager.kangxi.DataManagerType7;
import com.kk.dict.manager.kangxi.data.KangxiData;
import com.kk.dict.manager.shuowen.DataManagerType6;
import com.kk.dict.manager.shuowen.data.ShuowenData;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.manager.xiangjie.DataManagerType1;
import com.kk.dict.manager.xiangjie.data.XiangjieData;
import com.kk.dict.manager.ziyuan.DataManagerType9;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.AudioUtils;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.KeyEncoder;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.utils.ResourceManager;
import com.kk.dict.view.CizuContentView;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.DetailContentView;
import com.kk.dict.view.FooterViewOfDetail;
import com.kk.dict.view.HeaderView;
import com.kk.dict.view.PictureLineView;
import com.kk.dict.view.PronunciationPopup;
import com.kk.dict.view.WordLineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Character Detail Page.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener,
        BaseWorker.ResultCallback, DetailContentView.Listener, HeaderView.HeaderListener,
        WordLineView.Listener {

    /**
     * Intent extra holding the character id; onCreate stores it in mWord.id and finishes at once
     * when AppHelper.isValidId rejects it. openWordAt fills it from AppHelper.getWordId when the
     * neighbor entry is a single character.
     */
    public static final String EXTRA_ID = "id";
    /**
     * Position of this page's entry inside the EXTRA_LIST list; it defaults to 0 and
     * prefetchNeighbors reports it through DebugUtils when it falls outside the list.
     */
    public static final String EXTRA_INDEX = "index";
    /**
     * Optional ArrayList of entries the user can swipe through; each is either one character,
     * opened in this activity, or longer, opened in a word detail page. When absent, onCreate
     * substitutes an empty list, which turns off swiping and the list-item broadcast.
     */
    public static final String EXTRA_LIST = "list";
    /**
     * Read into mIsFromHomePage; it gates the history insertion in onResult and is forwarded to
     * every neighbor page, so the choice follows the user while swiping.
     */
    public static final String EXTRA_ADD_HISTORY = "isadd_history";

    /**
     * Prompt modes for promptWordPackage and promptGuhanyuPackage. The UPDATE modes come from
     * needsUpgrade() being true.
     */
    public static final int MODE_NONE = 0;
    /**
     * Each mode picks a dialog message in getXiangjieDownloadTitle or getGuhanyuDownloadTitle; the
     * WIFI or MOBILE half comes from NetworkUtils, and MODE_NONE, used when neither network is
     * present, only shows a toast.
     */
    public static final int MODE_UPDATE_WIFI = 1;
    public static final int MODE_UPDATE_MOBILE = 2;
    public static final int MODE_DOWNLOAD_WIFI = 3;
    public static final int MODE_DOWNLOAD_MOBILE = 4;

    /**
     * Cap on same-sound words shown per pinyin block in fillSameSoundWords; at four words per line
     * this gives at most two lines, and a longer list adds a button to the full pinyin search
     * instead.
     */
    public static final int MAX_LINE_WORDS = 8;

    /**
     * Private preferences file holding only the flag for whether the same-sound tip has been
     * dismissed.
     */
    private static final String SHARE_PREFS_NAME = "share_tongyizi";
    /**
     * Defaults to true in isFirstShow and is set false by onTipDismissed, so the tip appears until
     * the user dismisses it once.
     */
    private static final String KEY_IS_SHOW_FIRST = "isShowFirst";

    /**
     * Starts as a bare WordDetail carrying only the Intent id, then is replaced wholesale by the
     * message 1 result; code that runs before that, such as bindViews and the refresh methods, may
     * rely only on its id.
     */
    private WordDetail mWord;
    /**
     * Boolean result of the WordStateWorker check under message 36; either this or
     * mMovieDownloaded lets a tap on the big character open the stroke movie page.
     */
    private boolean mMovieFromDb = false;
    /**
     * Set from ResourceManager.hasMovieResource in the same message 36 case, so both movie sources
     * are refreshed together.
     */
    private boolean mMovieDownloaded = false;

    /**
     * Font size the sections were last built with; onResume compares it with AppSettings and calls
     * onFontSizeChanged only when they differ.
     */
    private int mFontSize;
    /**
     * Whether package type 5 has a local file according to DownloadManager.hasLocalFile; read in
     * onCreate and again when that package finishes unzipping or is deleted.
     */
    private boolean mMovieAvailable;
    /**
     * Set true by refreshKangxiState when the package is installed and false when it is not; the
     * receiver updates the Kangxi footer only while it is true, and onDestroy clears it.
     */
    private boolean mKangxiAvailable;
    /**
     * Same role as mKangxiAvailable for the Shuowen section, set by refreshShuowenState.
     */
    private boolean mShuowenAvailable;

    /**
     * Set by the two tag click listeners just before they play; while it is true further taps on
     * word tags are ignored. It is package-visible rather than private, so other classes in this
     * package can read or change it.
     */
    boolean mTagClickBusy;

    /**
     * Loaded from isFirstShow in onCreate and consumed by the first word line built in
     * fillSameSoundWords, so at most one line per page carries the tip.
     */
    private boolean mShowFirstTip;
    /**
     * The word line that received the tip; onTipDismissed hides the tip on it when the popup
     * closes.
     */
    private WordLineView mFirstWordLine;
    /**
     * Latest popup created by showTipDialog; stays null until the tip is first shown, which is why
     * onPause checks it.
     */
    private PronunciationPopup mTipFragment;

    /**
     * Created in onCreate with a DetailCallback; both tag click listeners play through it.
     */
    private ActionUtils mplayer;
    private ArrayList<String> mList;
    /**
     * Cached once mList is known to be non-null; zero turns off PagerSwipeListener, the
     * GestureDetector path in onTouchEvent and the list-item broadcast on leaving.
     */
    private int mListSize;
    /**
     * True when the page was opened with EXTRA_ADD_HISTORY set; also forwarded as "is_add_newword"
     * to word detail pages.
     */
    private boolean mIsFromHomePage;
    private int mIndex;
    /**
     * These four data holders and mCizuInfo get empty defaults in onCreate and are replaced by
     * worker results; onFontSizeChanged reads count and text from the first four, so a read before
     * a result arrives still finds an object whose count is zero.
     */
    private KangxiData mKangxis;
    private ShuowenData mShuowen;
    private XiangjieData mXiangjieInfo;
    private GuhanyuData mGuhanyuInfo;
    private List<CizuItem> mCizuInfo;

    /**
     * Fed only from onTouchEvent, and only when a neighbor list exists.
     */
    private GestureDetector mGestureDetector;
    /**
     * Twice the system's scaled touch slop; both swipe listeners require a horizontal distance
     * beyond this before opening a neighbor.
     */
    private int mTouchSlop;
    /**
     * Set by the first openWordAt call; the page finishes 250 ms later, and until then every
     * further call returns at once, since both swipe listeners can fire repeatedly during one
     * drag.
     */
    private boolean mNavigating;
    /**
     * Filled from messages 3014 and 3013 by prefetchNeighbors; when a record is null or has id 0,
     * openWordAt falls back to openOnlineByText.
     */
    private CikuData.WordItem mNextWord;
    private CikuData.WordItem mPrevWord;

    /**
     * Eight pinyin buttons bound in bindViews; showWordInfo fills one per "#"-separated reading,
     * starting at index 0.
     */
    private Button[] mPinyin;
    private TextView mBushou;
    private TextView mJiegou;
    private TextView mBihua;
    private TextView mBuwai;
    private TextView mWubi;
    private TextView mFanti;
    /**
     * Row holding the fanti text; showWordInfo makes it INVISIBLE, which keeps its space, when the
     * word has no fanti.
     */
    private LinearLayout mLayout;

    //Headers
    private ToggleButton mXinhua_toggle;
    /**
     * Section headers on the first page; checked means the section is collapsed, and
     * updateToggleVisibility applies that to the content, dot and footer.
     */
    private ToggleButton mZhujie_toggle;
    private ToggleButton mXiangjie_toggle;
    private ToggleButton mGuhanyu_toggle;
    private ToggleButton mKangxi_toggle;
    private ToggleButton mShuowen_toggle;
    private ToggleButton mZYADB_toggle;
    /**
     * Headers on the second page; ciyu_toggle controls cizu_group1 and its more button, ciyu
     * controls cizu_group2 and its more button.
     */
    private ToggleButton ciyu_toggle;
    private ToggleButton ciyu;

    /**
     * Headers on the third page, over layout_ziyuan and layout_tongyi respectively.
     */
    private ToggleButton mZiyuan_toggle;
    private ToggleButton tongyi;

    /**
     * Text links that open an external web search for the character through AppHelper.openUrl.
     */
    private TextView mBaidubaike_text;
    private TextView mBaidusearch_text;

    /**
     * Content views for the first-page sections; each is given a path built from a ResourcePaths
     * prefix and a value from the loaded data, and asks shouldShowContent through its listener.
     */
    private DetailContentView mXinhua_content;
    private DetailContentView mZhujie_content;
    private DetailContentView mXiangjie_content;
    private DetailContentView mGuhanyu_content;
    private DetailContentView mKangxi_content;
    private DetailContentView mShuowen_content;
    private DetailContentView mZYADB_content;

    /**
     * Decorative dots shown and hidden together with their section in updateToggleVisibility.
     */
    private View mXinhua_dot;
    private View mZhujie_dot;
    private View mXiangjie_dot;
    private View mGuhanyu_dot;
    private View mKangxi_dot;
    private View mShuowen_dot;
    private View mZYADB_dot;
    private View ciyu_group1_dot;
    private View ciyu_group2_dot;
    /**
     * Word group lists on the second page; showCizuList fills the first with plain entries and the
     * second with "@" entries.
     */
    private CizuContentView cizu_group1;
    private CizuContentView cizu_group2;
    /**
     * Both open CizuResultActivity for the character, with type 1 for the first group's button and
     * type 2 for the second's.
     */
    private View cizu_more_button;
    private View cizu_more_button2;

    /**
     * Footers under sections backed by optional packages; setupFooters gives them package types
     * and prompts, and the refresh methods and DownloadStateReceiver drive their state and
     * progress.
     */
    private FooterViewOfDetail mXiangjie_footer;
    private FooterViewOfDetail mGuhanyu_footer;
    private FooterViewOfDetail mKangxi_footer;
    private FooterViewOfDetail mShuowen_footer;
    private FooterViewOfDetail mZiyuan_footer;
    private FooterViewOfDetail tongyi_footer;

    /**
     * The three pager pages; their order in this list is the page order, which must match the tab
     * buttons mShiyi, mCiyu and mOther.
     */
    private List<View> listviews; //Viewpager
    private Resources mRes;

    /**
     * Underline below the tabs; adjustThumbWidth makes it a third of the screen wide and
     * TabPageChangeListener slides it.
     */
    private View mThumbView;
    private HeaderView mHeaderView;

    private TextView mBigWordView;
    private ViewPager mViewPager;

    //Listeners
    private ToggleCheckListener mToggleCheckListener;
    private TabClickListener mTabClickListener;
    private PlayTouchListener mPlayTouchListener;
    private CharTagClickListener mCharTagClickListener;
    private WordTagClickListener mWordTagClickListener;
    /**
     * Null when onCreate returned early for an invalid id, which is why onDestroy checks it before
     * unregistering.
     */
    private DownloadStateReceiver mDownloadReceiver;

    /**
     * Tab buttons for pager pages 0, 1 and 2; TabClickListener and TabPageChangeListener both rely
     * on this order.
     */
    private Button mShiyi;
    private Button mCiyu;
    private Button mOther;
    private View otherPageView;
    /**
     * Containers on the third page filled line by line by fillPictureLines and fillSameSoundWords.
     */
    private LinearLayout layout_ziyuan;
    private LinearLayout layout_tongyi;

    /**
     * Slides the tab underline to the selected page and recolors the tab titles. Because the
     * TranslateAnimation uses RELATIVE_TO_SELF and the thumb is one third of the screen wide, each
     * unit equals one tab: going from page 0 to page 2 slides it from 0 to 2 thumb widths.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0 to match initTabState, which shows page 0 with the first tab highlighted.
         */
        private int mLastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // setFillAfter keeps the thumb drawn at the end offset, but the view itself never
            // moves, so the next animation must start from mLastPosition rather than from 0.
            AnimationSet animation = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, mLastPosition,
                    Animation.RELATIVE_TO_SELF, position,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            translateAnimation.setDuration(100);
            animation.addAnimation(translateAnimation);
            animation.setFillAfter(true);
            mThumbView.startAnimation(animation);

            // Array order must match page order, since the page position indexes it directly.
            Button[] textviews = new Button[] {
                    mShiyi, mCiyu, mOther
            };

            // The previous tab goes back to gray before the selected one turns red; when the same
            // page is reselected, it ends red.
            textviews[mLastPosition].setTextColor
                    (mRes.getColor(R.color.text_gray_333333));
            textviews[position].setTextColor
                    (mRes.getColor(R.color.text_red_ff3b30));
            // Remembered as the starting offset for the next page change.
            mLastPosition = position;
        }
    }

    /**
     * Serves the three pre-built pages from listviews; the pages stay in that list when the pager
     * removes them, so destroyItem and instantiateItem only detach and reattach the same views. It
     * uses the View-container overloads of PagerAdapter.
     */
    private class DetailPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listviews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return listviews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listviews.get(position));
            // The page view itself is returned as the key, which isViewFromObject compares by
            // identity.
            return listviews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; onCreate rebuilds all pages.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    /**
     * Shared by every header toggle; any change of checked state, from a tap or from setChecked in
     * code, reapplies visibility for that toggle's section. setChecked with an unchanged value
     * does not reach this listener.
     */
    private class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            ToggleButton toggle = (ToggleButton) buttonView;
            updateToggleVisibility(toggle);
        }

    }

    /**
     * Moving the pager here also triggers TabPageChangeListener, which animates the thumb and
     * recolors the tabs; the second and third tabs also log an analytics event.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.equals(mShiyi)) {
                mViewPager.setCurrentItem(0);
            } else if (v.equals(mCiyu)) {
                mViewPager.setCurrentItem(1);
                EventLogger.logEvent(DetailActivity.this, "detail_zuci_click");
            } else if (v.equals(mOther)) {
                mViewPager.setCurrentItem(2);
                EventLogger.logEvent(DetailActivity.this, "detail_chengyu_click");
            }
        }

    }

    /**
     * Gives the pinyin buttons a pressed background on ACTION_DOWN and plays the reading on
     * ACTION_UP. Returning true on DOWN is what makes the button receive the matching UP; every
     * other event returns false.
     */
    private class PlayTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundResource(R.color.gray_f6f6f6);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    v.setBackgroundResource(android.R.color.transparent);
                    EventLogger.logEvent(DetailActivity.this, "detail_voice_click");
                    // Playback happens only when the voice package is installed and needsUpgrade()
                    // is false. Otherwise the download or upgrade dialog opens instead.
                    if (!DataManagerType2.getInstance().isInstalled()) {
                        showVoiceDownloadDialog();
                        break;
                    }
                    if (DataManagerType2.getInstance().needsUpgrade()) {
                        showVoiceUpgradeDialog();
                        break;
                    }
                    // The tag is the bare syllable stored by showWordInfo, turned into the audio
                    // key by KeyEncoder.encodeKey.
                    AudioUtils.play(KeyEncoder.encodeKey((String) v.getTag()));
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Plays a tag from cizu_group1 through mplayer; it differs from WordTagClickListener only in
     * the second argument, 1 here and 2 there. Empty tags and taps while mTagClickBusy is true are
     * ignored.
     */
    private class CharTagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag) && !mTagClickBusy) {
                mTagClickBusy = true;
                mplayer.play(tag, 1, true);
            }
        }
    }

    /**
     * Same as CharTagClickListener for tags from cizu_group2, passing 2 as the second argument.
     */
    private class WordTagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag) && !mTagClickBusy) {
                mTagClickBusy = true;
                mplayer.play(tag, 2, true);
            }
        }
    }

    /**
     * Handles the big character, the two search links, the Xiangjie and Guhanyu headers and the
     * two "more" buttons; every other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mBigWordView)) {
            onMovieClicked();
            EventLogger.logEvent(this, "detail_movie_click");
        } else if (v.equals(mBaidubaike_text)) {
            // The character is rebuilt from mWord.id by casting it to a char and appended as the
            // search word.
            AppHelper.openUrl(this, "http://wapbaike.baidu.com/search/word?word=" + String.valueOf((char) mWord.id));
        } else if (v.equals(mBaidusearch_text)) {
            AppHelper.openUrl(this, "http://m.baidu.com/s?word=" + String.valueOf((char) mWord.id));
        } else if (v.equals(mXiangjie_toggle)) {
            onXiangjieToggleClicked();
        } else if (v.equals(mGuhanyu_toggle)) {
            onGuhanyuToggleClicked();
        } else if (v.equals(cizu_more_button2)) {
            // Both "more" buttons pass the character as "input"; only the "type" value differs
            // between them.
            Intent intent = new Intent(this, CizuResultActivity.class);
            intent.putExtra("input", String.valueOf((char) mWord.id));
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (v.equals(cizu_more_button)) {
            Intent intent = new Intent(this, CizuResultActivity.class);
            intent.putExtra("input", String.valueOf((char) mWord.id));
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    /**
     * By the time this runs the button has already toggled. Checked means the user collapsed the
     * section, which is kept. Unchecked means the user asked to expand, which is allowed only when
     * DataManagerType1 is installed and needs no upgrade; otherwise the matching prompt is shown
     * and the toggle is forced back to checked. Example: package absent on Wi-Fi gives the
     * MODE_DOWNLOAD_WIFI dialog and the section stays collapsed.
     */
    private void onXiangjieToggleClicked() {
        if (mXiangjie_toggle.isChecked()) {
            mXiangjie_toggle.setChecked(true);
        } else if (DataManagerType1.getInstance().isInstalled()) {
            if (DataManagerType1.getInstance().needsUpgrade()) {
                if (NetworkUtils.isMobileNetwork(this)) {
                    promptWordPackage(MODE_UPDATE_MOBILE);
                } else if (NetworkUtils.isWifi(this)) {
                    promptWordPackage(MODE_UPDATE_WIFI);
                } else {
                    promptWordPackage(MODE_NONE);
                }
                mXiangjie_toggle.setChecked(true);
            } else {
                mXiangjie_toggle.setChecked(false);
            }
        } else {
            if (NetworkUtils.isMobileNetwork(this)) {
                promptWordPackage(MODE_DOWNLOAD_MOBILE);
            } else if (NetworkUtils.isWifi(this)) {
                promptWordPackage(MODE_DOWNLOAD_WIFI);
            } else {
                promptWordPackage(MODE_NONE);
            }
            mXiangjie_toggle.setChecked(true);
        }

        // setChecked only notifies the listener when the state changes, so this call applies
        // visibility in every branch, including ones that left the state as it was.
        updateToggleVisibility(mXiangjie_toggle);
    }

    /**
     * Same decision as onXiangjieToggleClicked, checking DataManagerType10 and prompting through
     * promptGuhanyuPackage.
     */
    private void onGuhanyuToggleClicked() {
        if (mGuhanyu_toggle.isChecked()) {
            mGuhanyu_toggle.setChecked(true);
        } else if (DataManagerType10.getInstance().isInstalled()) {
            if (DataManagerType10.getInstance().needsUpgrade()) {
                if (NetworkUtils.isMobileNetwork(this)) {
                    promptGuhanyuPackage(MODE_UPDATE_MOBILE);
                } else if (NetworkUtils.isWifi(this)) {
                    promptGuhanyuPackage(MODE_UPDATE_WIFI);
                } else {
                    promptGuhanyuPackage(MODE_NONE);
                }
                mGuhanyu_toggle.setChecked(true);
            } else {
                mGuhanyu_toggle.setChecked(false);
            }
        } else {
            if (NetworkUtils.isMobileNetwork(this)) {
                promptGuhanyuPackage(MODE_DOWNLOAD_MOBILE);
            } else if (NetworkUtils.isWifi(this)) {
                promptGuhanyuPackage(MODE_DOWNLOAD_WIFI);
            } else {
                promptGuhanyuPackage(MODE_NONE);
            }
            mGuhanyu_toggle.setChecked(true);
        }

        updateToggleVisibility(mGuhanyu_toggle);
    }

    /**
     * Offers package type 1, the type given to mXiangjie_footer. If it is already downloading, the
     * download is brought to the foreground with a toast, so a second dialog cannot start a
     * duplicate. Otherwise a yes/no dialog shows the message from getXiangjieDownloadTitle, and
     * yes starts the download with false as the third argument. Unknown modes go to
     * DebugUtils.failWithCode.
     */
    private void promptWordPackage(final int mode) {
        switch (mode) {
            case MODE_NONE: {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case MODE_UPDATE_WIFI:
            case MODE_UPDATE_MOBILE:
            case MODE_DOWNLOAD_WIFI:
            case MODE_DOWNLOAD_MOBILE:
                if (DownloadManager.isDownloading(1)) {
                    DownloadManager.moveToForeground(1);
                    Toast.makeText(this, R.string.package_downloading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Declared final so both anonymous listeners can dismiss it.
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setMessage(getXiangjieDownloadTitle(mode));
                    dialog.setNegativeText(R.string.no);
                    dialog.setPositiveText(R.string.yes);
                    dialog.setNegativeListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });

                    dialog.setPositiveListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            DownloadManager.startDownload(DetailActivity.this, 1, false);
                        }

                    });

                    dialog.show();
                }
                break;

            default:
                DebugUtils.failWithCode(mode);
                break;
        }
    }

    /**
     * Same flow as promptWordPackage for package type 10, the type given to mGuhanyu_footer, with
     * messages from getGuhanyuDownloadTitle.
     */
    private void promptGuhanyuPackage(final int mode) {
        switch (mode) {
            case MODE_NONE: {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case MODE_UPDATE_WIFI:
            case MODE_UPDATE_MOBILE:
            case MODE_DOWNLOAD_WIFI:
            case MODE_DOWNLOAD_MOBILE:
                if (DownloadManager.isDownloading(10)) {
                    DownloadManager.moveToForeground(10);
                    Toast.makeText(this, R.string.package_downloading,
                            Toast.LENGTH_SHORT).show();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setMessage(getGuhanyuDownloadTitle(mode));
                    dialog.setNegativeText(R.string.no);
                    dialog.setPositiveText(R.string.yes);
                    dialog.setNegativeListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });

                    dialog.setPositiveListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            DownloadManager.startDownload(DetailActivity.this, 10, false);
                        }

                    });

                    dialog.show();
                }
                break;

            default:
                DebugUtils.failWithCode(mode);
                break;
        }
    }

    /**
     * Starts from the download-over-Wi-Fi string, which MODE_DOWNLOAD_WIFI keeps and the default
     * branch returns too; MODE_NONE never arrives here because promptWordPackage only toasts for
     * it.
     */
    private int getXiangjieDownloadTitle(int mode) {
        int title = R.string.detail_xiangjie_header_toast_title_download_wifi;
        switch (mode) {
            case MODE_UPDATE_WIFI:
                title = R.string.detail_xiangjie_header_toast_title_update_wifi;
                break;
            case MODE_UPDATE_MOBILE:
                title = R.string.detail_xiangjie_header_toast_title_update_mobiledata;
                break;
            case MODE_DOWNLOAD_WIFI:
                break;
            case MODE_DOWNLOAD_MOBILE:
                title = R.string.detail_xiangjie_header_toast_title_download_mobiledata;
                break;
            default:
                DebugUtils.failWithCode(mode);
                break;
        }
        return title;
    }

    /**
     * Guhanyu counterpart of getXiangjieDownloadTitle, with the same default and the same mode
     * mapping.
     */
    private int getGuhanyuDownloadTitle(int mode) {
        int title = R.string.detail_guhanyu_header_toast_title_download_wifi;
        switch (mode) {
            case MODE_UPDATE_WIFI:
                title = R.string.detail_guhanyu_header_toast_title_update_wifi;
                break;
            case MODE_UPDATE_MOBILE:
                title = R.string.detail_guhanyu_header_toast_title_update_mobiledata;
                break;
            case MODE_DOWNLOAD_WIFI:
                break;
            case MODE_DOWNLOAD_MOBILE:
                title = R.string.detail_guhanyu_header_toast_title_download_mobiledata;
                break;
            default:
                DebugUtils.failWithCode(mode);
                break;
        }
        return title;
    }

    /**
     * Turns horizontal drags at the ends of the pager into navigation: on page 0 a rightward drag
     * longer than mTouchSlop opens the previous entry, and on page 2 a leftward one opens the
     * next. Page 1 and drags in the other direction return false, so the ViewPager pages normally.
     * Nothing happens when no list was passed.
     */
    private class PagerSwipeListener implements View.OnTouchListener {
        private float startX = 0;
        private float startY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            if (mListSize > 0) {
                int currentPage = mViewPager.getCurrentItem();
                if (currentPage != 1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            float curX = event.getX();
                            float curY = event.getY();
                            // A value of 0 means the origin is unset; ACTION_DOWN does not store
                            // it, so the first MOVE records it. Example: the first MOVE at x=100
                            // sets startX to 100; a later MOVE at x=140 gives distanceX 40, which
                            // on page 0 opens the previous entry if mTouchSlop is below 40.
                            if (startX == 0) {
                                startX = event.getX();
                            }
                            if (startY == 0) {
                                startY = event.getY();
                            }
                            float distanceX = curX - startX;
                            float distanceY = curY - startY;
                            // The drag must be more horizontal than vertical, so vertical
                            // scrolling of page content never navigates.
                            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                                // mIndex > 0 here and mIndex < size - 1 below keep the target
                                // inside the list.
                                if (currentPage == 0 && distanceX > mTouchSlop && mIndex > 0) {
                                    openWordAt(mIndex - 1);
                                    startX = 0;
                                    startY = 0;
                                    handled = true;
                                    break;
                                }
                                if (currentPage == 2 && distanceX < -mTouchSlop
                                        && mIndex < mList.size() - 1) {
                                    openWordAt(mIndex + 1);
                                    startX = 0;
                                    startY = 0;
                                    handled = true;
                                }
                            }
                            break;
                        }
                        default:
                            // UP, CANCEL and every other action clear the origin, so the next
                            // gesture measures from its own first MOVE.
                            startX = 0;
                            startY = 0;
                            break;
                    }
                }
            }
            return handled;
        }

    }

    /**
     * Handles swipes that reach the activity's onTouchEvent outside the pager. onScroll's
     * distanceX is the previous x minus the current x, so it is positive while the finger moves
     * left. Deltas add up, and a change of direction restarts the sum. Example: with mTouchSlop
     * 16, leftward deltas of 6, 6 and 6 reach 18 and open the next entry; rightward deltas past
     * -16 open the previous one.
     */
    private class GestureSwipeListener extends GestureDetector.SimpleOnGestureListener {

        private float mDistanceX;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if ((mDistanceX > 0 && distanceX < 0)
                        || (mDistanceX < 0 && distanceX > 0)) {
                    mDistanceX = 0;
                }
                mDistanceX += distanceX;

                if (mDistanceX > mTouchSlop
                        && mIndex < mList.size() - 1) {

                    openWordAt(mIndex + 1);
                    mDistanceX = 0;
                    return true;
                } else if (mDistanceX < -mTouchSlop && mIndex > 0) {

                    openWordAt(mIndex - 1);
                    mDistanceX = 0;
                    return true;
                }
            }
            // Below the threshold, or for a mostly vertical scroll, the default result is
            // returned.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * Single callback for every worker request; messageId names the request: 1 for the word
     * detail, 7 and 9 from requestSameSound, 36 from WordStateWorker.checkAvailable, 1000 for
     * Xiangjie, 3000 for word groups, 3013 and 3014 for the previous and next neighbors, 5000 for
     * Shuowen, 6000 for Kangxi, 8000 for Ziyuan, 11000 for Guhanyu. Each cast relies on the
     * matching request returning that type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int messageId, Object result) {
        switch (messageId) {
            case 1: {
                // Replaces the id-only placeholder, so every later use of mWord, such as history,
                // font rebuild, movie state and links, sees the full record. The favorite info is
                // built with the fixed value 4 and the current time.
                mWord = (WordDetail) result;
                FavoriteInfo.WordInfo word = new FavoriteInfo.WordInfo(String.valueOf((char) mWord.id),
                        mWord.pinyin, mWord.zipin, 4, System.currentTimeMillis());
                mHeaderView.setWordInfo(word);
                // The same-sound request is sent only now, because it takes the loaded mWord; its
                // results come back under 7 and 9.
                WordWorker.getInstance().requestSameSound(7, mWord, 9, 51L, this);
                showWordInfo();
                // showWysContent runs after showZhujieContent; when wys is empty it unchecks the
                // Zhujie toggle, which overrides the collapse showZhujieContent may just have
                // applied.
                showZhujieContent(mWord);
                showWysContent(mWord);

                // History is written only when the page was opened with EXTRA_ADD_HISTORY and the
                // user's history setting is on.
                if (mIsFromHomePage && AppSettings.isHistoryEnabled(this)) {
                    WordDao.WordInfo item = new WordDao.WordInfo(mWord.word,
                            mWord.pinyin, mWord.zipin, 4);
                    AsyncDictDatabase.getInstance(this).addItemQuietly(this, item);
                }
                break;
            }
            case 7:
                fillSameSoundWords((LinkedHashMap<String, List<WordDetail>>) result);
                break;
            case 9: {
                WordDetail detail = (WordDetail) result;
                showZhujieContent(detail);
                showWysContent(detail);

                // mWord keeps the new zhujie, so onFontSizeChanged rebuilds the same path.
                mWord.zhujie = detail.zhujie;
                break;
            }
            case 36:
                // Results that are not a Boolean are ignored; otherwise both movie sources are
                // refreshed before the background is redrawn.
                if (result instanceof Boolean) {
                    mMovieFromDb = (Boolean) result;
                    mMovieDownloaded = ResourceManager.getInstance().hasMovieResource(mWord.id);
                    updateWordBackground();
                }
                break;
            case 1000:
                mXiangjieInfo = (XiangjieData) result;
                showXiangjieContent();
                break;
            case 3000:
                // showCizuList reads the new list from the field, so it must be stored first.
                mCizuInfo = (List<CizuItem>) result;
                showCizuList();
                break;
            case 3013:
                // Neighbor records are only stored here; openWordAt uses them on the next swipe.
                mPrevWord = (CikuData.WordItem) result;
                break;
            case 3014:
                mNextWord = (CikuData.WordItem) result;
                break;
            case 5000:
                mShuowen = (ShuowenData) result;
                showShuowenContent();
                break;
            case 6000:
                mKangxis = (KangxiData) result;
                showKangxiContent();
                break;
            case 8000:
                fillPictureLines((List<Entity.EntryGroup>) result);
                break;
            case 11000:
                mGuhanyuInfo = (GuhanyuData) result;
                showGuhanyuContent();
                break;
            default:
                DebugUtils.failWithCode(messageId);
                break;
        }
    }

    /**
     * Builds the same-sound block on the third page from a map of pinyin key to words, in the
     * map's iteration order. Each key with words gets a numbered title on its first line and up to
     * MAX_LINE_WORDS words in lines of four, followed by a "more" button or a bottom spacer.
     * Example: 10 words are cut to 8, giving two full lines and then a more button because 10 > 8;
     * 5 words give lines of four and one and then the spacer. A null or empty map sets
     * tongyi_footer to state 6 instead.
     */
    private void fillSameSoundWords(LinkedHashMap<String, List<WordDetail>> values) {
        if (values != null && values.size() > 0) {
            // Block number shown in the title; it advances only for keys whose list has words, so
            // skipped keys leave no gap.
            int i = 1;
            for (String key : values.keySet()) {
                List<WordDetail> list = values.get(key);
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    if (size > MAX_LINE_WORDS) {
                        size = MAX_LINE_WORDS;
                    }
                    // The first line is created before the loop because it carries the title;
                    // later lines are created fresh inside the loop.
                    WordLineView wordLine = new WordLineView(this);
                    wordLine.setListener(this);
                    int j = 0;
                    // four words per line
                    while (j < size) {
                        if (j == 0) {
                            wordLine.setTitle(i++, key);
                            // The tip attaches to the very first line built on this page, and
                            // clearing mShowFirstTip keeps it off every later line.
                            if (mShowFirstTip) {
                                wordLine.showTip();
                                mShowFirstTip = false;
                                mFirstWordLine = wordLine;
                            }
                        } else {
                            wordLine = new WordLineView(this);
                            wordLine.setListener(this);
                        }
                        // Each line is added before it is filled; the following setters update it
                        // in place.
                        layout_tongyi.addView(wordLine);

                        wordLine.setFirst(list.get(j++));
                        // Each step checks j against size, so a partial last line leaves its later
                        // slots unset.
                        if (j >= size) {
                            break;
                        }

                        wordLine.setSecond(list.get(j++));
                        if (j >= size) {
                            break;
                        }

                        wordLine.setThird(list.get(j++));
                        if (j >= size) {
                            break;
                        }

                        wordLine.setFourth(list.get(j++));
                    }
                    // Compares the full list size, not the capped one, so a list of exactly eight
                    // words gets the spacer rather than the button.
                    if (list.size() > MAX_LINE_WORDS) {
                        // When the key cannot be turned into search pinyin, the block ends with
                        // neither a button nor a spacer.
                        String pinyin = PinyinUtils.toSearchPinyin(key);
                        if (!TextUtils.isEmpty(pinyin)) {
                            View view = getLayoutInflater().inflate(
                                    R.layout.more_all_button, null);
                            view.setOnClickListener(new PinyinResultClickListener(
                                    pinyin, key));
                            layout_tongyi.addView(view);
                        }
                    } else {
                        // The spacer's height comes from a dimension resource and separates this
                        // block from the next.
                        int paddingBottom = mRes.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_other_block_paddingbottom);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingBottom);
                        View view = new TextView(this);
                        view.setLayoutParams(layoutParams);
                        layout_tongyi.addView(view);
                    }
                }
            }
        } else {
            tongyi_footer.setState(6);
        }

    }

    private boolean isFirstShow() {
        SharedPreferences sp = getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install shows the tip.
        return sp.getBoolean(KEY_IS_SHOW_FIRST, true);
    }

    private void setFirstShow(boolean value) {
        SharedPreferences sp = getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_SHOW_FIRST, value);
        // commit writes synchronously; the value is read again in the next detail page's onCreate.
        editor.commit();
    }

    /**
     * Adds numbered picture groups to layout_ziyuan, four icons per line, then one spacer after
     * all groups. Each group's name is compared with three resource strings: the first two call
     * setupZiyuanYanbian or setupZixingDuibi on the titled first line, and the third blanks every
     * item.name, changing the result objects themselves. A null or empty list sets mZiyuan_footer
     * to state 6 instead.
     */
    private void fillPictureLines(List<Entity.EntryGroup> groups) {
        if (groups != null && groups.size() > 0) {
            String title1 = mRes.getString(R.string.detail_ziyuanyanbian);
            String title2 = mRes.getString(R.string.detail_zixingduibi);
            String title3 = mRes.getString(R.string.detail_yitizi);

            int count = groups.size();
            for (int i = 0; i < count; i++) {
                Entity.EntryGroup group = groups.get(i);
                PictureLineView pictureLine = new PictureLineView(this);
                // Group numbers are 1-based positions in the list.
                pictureLine.setTitle("" + (i + 1), groups.get(i).groupName);
                List<Entity.IconItem> items = groups.get(i).items;
                int size = items.size();
                int j = 0;
                // four pictures per line
                while (j < size) {
                    if (group.groupName.equals(title1) && j == 0) {
                        pictureLine.setupZiyuanYanbian();
                        layout_ziyuan.addView(pictureLine);
                    } else if (group.groupName.equals(title2) && j == 0) {
                        pictureLine.setupZixingDuibi();
                        layout_ziyuan.addView(pictureLine);
                    } else if (group.groupName.equals(title3) && j == 0) {
                        layout_ziyuan.addView(pictureLine);
                    } else {
                        // Every line other than the titled first line of a group is a fresh,
                        // untitled PictureLineView.
                        pictureLine = new PictureLineView(this);
                        layout_ziyuan.addView(pictureLine);
                    }

                    // For the third group name the caption is cleared before the item is shown, so
                    // only icons appear.
                    Entity.IconItem item = items.get(j++);
                    if (group.groupName.equals(title3)) {
                        item.name = "";
                    }
                    pictureLine.setFirst(item.name, item.icon);
                    if (j >= size) {
                        break;
                    }

                    item = items.get(j++);
                    if (group.groupName.equals(title3)) {
                        item.name = "";
                    }
                    pictureLine.setSecond(item.name, item.icon);
                    if (j >= size) {
                        break;
                    }

                    item = items.get(j++);
                    if (group.groupName.equals(title3)) {
                        item.name = "";
                    }
                    pictureLine.setThird(item.name, item.icon);
                    if (j >= size) {
                        break;
                    }

                    item = items.get(j++);
                    if (group.groupName.equals(title3)) {
                        item.name = "";
                    }
                    pictureLine.setFourth(item.name, item.icon);
                }
            }
            // A single spacer follows all groups, using the same dimension as fillSameSoundWords.
            int paddingBottom = mRes.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_other_block_paddingbottom);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingBottom);
            View view = new TextView(this);
            view.setLayoutParams(layoutParams);
            layout_ziyuan.addView(view);
        } else {
            mZiyuan_footer.setState(6);
        }
    }

    /**
     * Asked by a DetailContentView whether it should display. Xinhua always answers true. For the
     * other six sections, an unchecked, expanded header makes the answer follow hasContent; a
     * checked header, or a view not listed here, falls through to true.
     */
    @Override
    public boolean shouldShowContent(DetailContentView view) {
        if (view.equals(mXinhua_content)) {
            return true;
        }
        else if (view.equals(mZhujie_content)) {
            if (!mZhujie_toggle.isChecked()) {
                return hasContent(view);
            }
        }
        else if (view.equals(mXiangjie_content)) {
            if (!mXiangjie_toggle.isChecked()) {
                return hasContent(view);
            }
        }
        else if (view.equals(mGuhanyu_content)) {
            if (!mGuhanyu_toggle.isChecked()) {
                return hasContent(view);
            }
        }
        else if (view.equals(mKangxi_content)) {
            if (!mKangxi_toggle.isChecked()) {
                return hasContent(view);
            }
        }
        else if (view.equals(mShuowen_content)) {
            if (!mShuowen_toggle.isChecked()) {
                return hasContent(view);
            }
        }
        else if (view.equals(mZYADB_content)) {
            if (!mZYADB_toggle.isChecked()) {
                return hasContent(view);
            }
        }
        return true;
    }

    /**
     * Binds the header views and builds the three pager pages, looking up each page's children on
     * the inflated page because those pages are not yet attached to the activity. It must run
     * after mWord.id is set, since it fills the big character, and before bindListeners, which
     * uses every field set here. The order in which pages enter listviews fixes positions 0, 1 and
     * 2.
     */
    private void bindViews() {
        mHeaderView = (HeaderView) findViewById(R.id.detail_header_id);
        mHeaderView.setTitle(R.string.detail_page);
        mBigWordView = (TextView) findViewById(R.id.text_big_word);
        mBigWordView.setText(String.valueOf((char) mWord.id));

        // showWordInfo indexes these eight buttons directly by reading number.
        mPinyin = new Button[8];
        mPinyin[0] = (Button) findViewById(R.id.button_pinyin_0);
        mPinyin[1] = (Button) findViewById(R.id.button_pinyin_1);
        mPinyin[2] = (Button) findViewById(R.id.button_pinyin_2);
        mPinyin[3] = (Button) findViewById(R.id.button_pinyin_3);
        mPinyin[4] = (Button) findViewById(R.id.button_pinyin_4);
        mPinyin[5] = (Button) findViewById(R.id.button_pinyin_5);
        mPinyin[6] = (Button) findViewById(R.id.button_pinyin_6);
        mPinyin[7] = (Button) findViewById(R.id.button_pinyin_7);

        mBushou = (TextView) findViewById(R.id.text_bushou);
        mJiegou = (TextView) findViewById(R.id.text_jiegou);
        mBihua = (TextView) findViewById(R.id.text_bihua);
        mBuwai = (TextView) findViewById(R.id.text_buwai);
        mWubi = (TextView) findViewById(R.id.text_wubi);
        mFanti = (TextView) findViewById(R.id.text_fanti);

        mLayout = (LinearLayout) findViewById(R.id.linear_fanti);

        mCiyu = (Button) findViewById(R.id.button_ciyu);
        mOther = (Button) findViewById(R.id.button_other);
        mShiyi = (Button) findViewById(R.id.button_shiyi);
        mThumbView = findViewById(R.id.detail_thumb_id);
        mViewPager = (ViewPager) findViewById(R.id.detail_viewpager_id);

        listviews = new LinkedList<View>();

        LayoutInflater inflater = getLayoutInflater();
        // The first page holds all dictionary sections, their headers, dots, footers and the two
        // search links.
        View firstpage = inflater.inflate(R.layout.detail_shiyi, null);

        mXinhua_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_xinhuazidian_id);
        mZhujie_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_zhujie_id);
        mXiangjie_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_xiangjie_id);
        mGuhanyu_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_guhanyu_id);
        mKangxi_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_kangxi_id);
        mShuowen_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_shuowen_id);
        mZYADB_toggle = (ToggleButton) firstpage.findViewById(R.id.togglebutton_header_wys_id);

        mXinhua_dot = firstpage.findViewById(R.id.line_dot_xinhuazidian_id);
        mZhujie_dot = firstpage.findViewById(R.id.line_dot_zhujie_id);
        mXiangjie_dot = firstpage.findViewById(R.id.line_dot_xiangjie_id);
        mGuhanyu_dot = firstpage.findViewById(R.id.line_dot_guhanyu_id);
        mKangxi_dot = firstpage.findViewById(R.id.line_dot_kangxi_id);
        mShuowen_dot = firstpage.findViewById(R.id.line_dot_shuowen_id);
        mZYADB_dot = firstpage.findViewById(R.id.line_dot_wys_id);

        mBaidubaike_text = (TextView) firstpage.findViewById(R.id.text_header_baidubaike_id);
        mBaidusearch_text = (TextView) firstpage.findViewById(R.id.text_header_baidusearch_id);
        mXinhua_content = (DetailContentView) firstpage.findViewById(R.id.detail_xinhuazidian);
        mZhujie_content = (DetailContentView) firstpage.findViewById(R.id.detail_zhujie_id);
        mXiangjie_content = (DetailContentView) firstpage.findViewById(R.id.detail_xiangjie);
        mGuhanyu_content = (DetailContentView) firstpage.findViewById(R.id.detail_guhanyu);
        mKangxi_content = (DetailContentView) firstpage.findViewById(R.id.detail_kangxi);
        mShuowen_content = (DetailContentView) firstpage.findViewById(R.id.detail_shuowen);
        mZYADB_content = (DetailContentView) firstpage.findViewById(R.id.detail_wys_id);

        mXiangjie_footer = (FooterViewOfDetail) firstpage.findViewById(R.id.frame_padding_xiangjie_id);
        mGuhanyu_footer = (FooterViewOfDetail) firstpage.findViewById(R.id.frame_padding_guhanyu_id);
        mKangxi_footer = (FooterViewOfDetail) firstpage.findViewById(R.id.frame_padding_kangxi_id);
        mShuowen_footer = (FooterViewOfDetail) firstpage.findViewById(R.id.frame_padding_shuowen_id);

        listviews.add(firstpage);

        // The second page holds the two word groups, their headers, dots and more buttons.
        View secondpage = inflater.inflate(R.layout.detail_ciyu, null);
        cizu_group1 = (CizuContentView) secondpage.findViewById(R.id.cizu_ciyu);
        cizu_more_button = secondpage.findViewById(R.id.detail_ciyu_more_ciyu_button_id);
        cizu_group2 = (CizuContentView) secondpage.findViewById(R.id.cizu_chengyu);
        cizu_more_button2 = secondpage.findViewById(R.id.detail_chengyu_more_chengyu_button_id);
        ciyu_toggle = (ToggleButton) secondpage.findViewById(R.id.detail_ciyu_togglebutton_header_ciyu_id);
        ciyu = (ToggleButton) secondpage.findViewById(R.id.detail_ciyu_togglebutton_header_chengyu_id);
        ciyu_group1_dot = secondpage.findViewById(R.id.detail_ciyu_line_dot_ciyu_id);
        ciyu_group2_dot = secondpage.findViewById(R.id.detail_ciyu_line_dot_chengyu_id);
        listviews.add(secondpage);

        // The third page holds the picture lines and the same-sound lines with their headers and
        // footers.
        otherPageView = inflater.inflate(R.layout.detail_other, null);
        layout_ziyuan = (LinearLayout) otherPageView.findViewById(R.id.detail_other_ziyuanzixing_line_id);
        layout_tongyi = (LinearLayout) otherPageView.findViewById(R.id.detail_other_tongyinzi_line_id);
        mZiyuan_toggle = (ToggleButton) otherPageView.findViewById(R.id.detail_other_togglebutton_header_ziyuanzixing_id);
        tongyi = (ToggleButton) otherPageView.findViewById(R.id.detail_other_togglebutton_header_tongyinzi_id);
        mZiyuan_footer = (FooterViewOfDetail) otherPageView.findViewById(R.id.frame_padding_ziyuanzixing_id);
        tongyi_footer = (FooterViewOfDetail) otherPageView.findViewById(R.id.frame_padding_tongyinzi_id);

        listviews.add(otherPageView);
        // The adapter is set only after all three pages are in listviews, since getCount reads its
        // size.
        mViewPager.setAdapter(new DetailPagerAdapter());

    }

    /**
     * Tells each footer which package type it manages and which prompt strings to show; a 0 marks
     * a prompt that footer lacks, as in the fourth slot for Kangxi and Shuowen. The type numbers
     * are the ones DownloadStateReceiver routes to the same footers. tongyi_footer gets no package
     * type and only the sixth prompt, which goes with the state 6 that fillSameSoundWords sets
     * when nothing was found.
     */
    private void setupFooters() {
        mXiangjie_footer.setPackageType(1);
        mXiangjie_footer.setPrompts(
                R.string.mobiledata_download_xiangjie_package,
                R.string.mobiledata_upgrade_xiangjie_package,
                R.string.xiangjie_function_package_download_prompt,
                R.string.download_xiangjie_prompt,
                R.string.upgrade_xiangjie_prompt,
                0
        );

        mGuhanyu_footer.setPackageType(10);
        mGuhanyu_footer.setPrompts(
                R.string.mobiledata_download_guhanyu_package,
                R.string.mobiledata_upgrade_guhanyu_package,
                R.string.guhanyu_function_package_download_prompt,
                R.string.download_guhanyu_prompt,
                R.string.upgrade_guhanyu_prompt,
                0
        );

        mKangxi_footer.setPackageType(7);
        mKangxi_footer.setPrompts(
                R.string.mobiledata_download_kangxi_package,
                R.string.mobiledata_upgrade_kangxi_package,
                R.string.kangxi_function_package_download_prompt,
                0,
                R.string.upgrade_kangxi_prompt,
                0
        );

        mShuowen_footer.setPackageType(6);
        mShuowen_footer.setPrompts(
                R.string.mobiledata_download_shuowen_package,
                R.string.mobiledata_upgrade_shuowen_package,
                R.string.shuowen_function_package_download_prompt,
                0,
                R.string.upgrade_shuowen_prompt,
                0
        );

        mZiyuan_footer.setPackageType(9);
        mZiyuan_footer.setPrompts(
                R.string.mobiledata_download_ziyuanzixing_package,
                R.string.mobiledata_upgrade_ziyuanzixing_package,
                R.string.ziyuanzixing_function_package_download_prompt,
                R.string.download_ziyuanzixing_prompt,
                R.string.upgrade_ziyuanzixing_prompt,
                R.string.nullcontent_ziyuanzixing_prompt
        );

        tongyi_footer.setPrompts(
                0,
                0,
                0,
                0,
                0,
                R.string.nullcontent_tongyinzi_prompt
        );

    }

    /**
     * One third of the screen, one per page. Example: a 1080-pixel-wide screen gives a 360-pixel
     * thumb, which the self-relative offsets in TabPageChangeListener step across.
     */
    private void adjustThumbWidth() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mThumbView.getLayoutParams();
        layoutParams.width = AppHelper.getScreenWidth(this) / 3;
        mThumbView.setLayoutParams(layoutParams);
    }

    /**
     * Treats a section as having content when it reports data or has already been laid out with
     * non-zero height. Example: a view with no data still at height 0 gives false, so an expanded
     * but empty section is not shown.
     */
    private boolean hasContent(DetailContentView view) {
        return view.hasData() || view.getHeight() != 0;
    }

    /**
     * Creates one instance of each listener and shares it. All eleven header toggles get the same
     * ToggleCheckListener, and it is registered before resetToggles runs in onCreate, so the
     * initial setChecked calls already drive visibility.
     */
    private void bindListeners() {
        mPlayTouchListener = new PlayTouchListener();
        mTabClickListener = new TabClickListener();
        mCharTagClickListener = new CharTagClickListener();
        mWordTagClickListener = new WordTagClickListener();
        mToggleCheckListener = new ToggleCheckListener();

        mHeaderView.setHeaderListener(this);
        mBigWordView.setOnClickListener(this);
        // Every pinyin button gets the touch listener, including hidden ones, which stay hidden
        // until showWordInfo fills them.
        for (Button button : mPinyin) {
            button.setOnTouchListener(mPlayTouchListener);
        }

        mShiyi.setOnClickListener(mTabClickListener);
        mCiyu.setOnClickListener(mTabClickListener);
        mOther.setOnClickListener(mTabClickListener);

        cizu_more_button.setOnClickListener(this);
        cizu_more_button2.setOnClickListener(this);

        mXinhua_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        mZhujie_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        mZYADB_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        mKangxi_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        mShuowen_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        mXiangjie_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        mGuhanyu_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        // These two headers also get click handling, which runs the package check in onClick.
        mXiangjie_toggle.setOnClickListener(this);
        mGuhanyu_toggle.setOnClickListener(this);
        ciyu_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        ciyu.setOnCheckedChangeListener(mToggleCheckListener);
        mZiyuan_toggle.setOnCheckedChangeListener(mToggleCheckListener);
        tongyi.setOnCheckedChangeListener(mToggleCheckListener);
        mBaidubaike_text.setOnClickListener(this);
        mBaidusearch_text.setOnClickListener(this);

        // The first word group plays through CharTagClickListener and the second through
        // WordTagClickListener.
        cizu_group1.setListener(mCharTagClickListener);
        cizu_group2.setListener(mWordTagClickListener);

        mViewPager.setOnPageChangeListener(new TabPageChangeListener());
        // Drags on the pager go to PagerSwipeListener; touches that reach the activity itself go
        // to onTouchEvent and the GestureDetector.
        mViewPager.setOnTouchListener(new PagerSwipeListener());
    }

    /**
     * Chooses the big character's background from the movie state: plain while package type 5 is
     * being deleted, plain when the package is present but neither source has this character's
     * movie, and the play selector otherwise, including when the package is absent, where a tap
     * offers the download. Example: mMovieAvailable true with both movie flags false gives the
     * plain background.
     */
    private void updateWordBackground() {
        if (DownloadManager.isDeleting(5)) {
            mBigWordView.setBackgroundResource(R.drawable.detail_word_bg);
            return;
        }
        if (mMovieAvailable) {
            if (mMovieFromDb || mMovieDownloaded) {
                mBigWordView.setBackgroundResource(R.drawable.detail_word_play_selector);
            }
            else {
                mBigWordView.setBackgroundResource(R.drawable.detail_word_bg);
            }
        } else {
            mBigWordView.setBackgroundResource(R.drawable.detail_word_play_selector);
        }
    }

    /**
     * Listens for the download, unzip and delete broadcasts that DownloadStateReceiver handles;
     * the receiver is registered at runtime and removed in onDestroy, so it lives only as long as
     * this page.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_step");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_pause");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_finished");

        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_step");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_finished");

        filter.addAction("com.kk.dict.cidian.action.broadcast_delete_finished");

        mDownloadReceiver = new DownloadStateReceiver();
        registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * Issues the detail request, answered as message 1, and the word group request for the
     * character, answered as message 3000. The same-sound footer is set to state 1 here; the
     * same-sound list itself is requested only once message 1 arrives.
     */
    private void requestWordDetails() {
        WordWorker.getInstance().request(1, mWord.id, 12278L, this);
        tongyi_footer.setState(1);
        String text = String.valueOf((char) mWord.id);
        WordWorker.getInstance().requestByText(3000, text, 6L, this);
    }

    /**
     * Three outcomes from DataManagerType1: installed and current requests content under 1000 and
     * sets the footer to state 1; installed but needing an upgrade sets state 4; not installed
     * sets state 2. The content view is reset to state 1 in every case. The receiver reuses states
     * 4 and 2 in the same way after a failed or paused download.
     */
    private void refreshXiangjieState() {
        if (DataManagerType1.getInstance().isInstalled()) {
            if (!DataManagerType1.getInstance().needsUpgrade()) {
                XiangjieWorker.getInstance().request(1000, mWord.id, 5L, this);
                mXiangjie_footer.setState(1);
            } else {
                mXiangjie_footer.setState(4);
            }
        } else {
            mXiangjie_footer.setState(2);
        }
        mXiangjie_content.setState(1);
    }

    /**
     * Same three outcomes as refreshXiangjieState using DataManagerType10, with content requested
     * under 11000.
     */
    private void refreshGuhanyuState() {
        if (DataManagerType10.getInstance().isInstalled()) {
            if (!DataManagerType10.getInstance().needsUpgrade()) {
                GuhanyuWorker.getInstance().request(11000, mWord.id, 5L, this);
                mGuhanyu_footer.setState(1);
            } else {
                mGuhanyu_footer.setState(4);
            }
        } else {
            mGuhanyu_footer.setState(2);
        }
        mGuhanyu_content.setState(1);
    }

    /**
     * Same three outcomes using DataManagerType9, with content requested under 8000; no content
     * view is reset because results become lines in layout_ziyuan.
     */
    private void refreshZiyuanState() {
        if (DataManagerType9.getInstance().isInstalled()) {
            if (DataManagerType9.getInstance().needsUpgrade()) {
                mZiyuan_footer.setState(4);
            } else {
                ZiyuanWorker.getInstance().request(8000, mWord.id, 29L, this);
                mZiyuan_footer.setState(1);
            }
        } else {
            mZiyuan_footer.setState(2);
        }
    }

    /**
     * Unlike the Xiangjie case, a missing package hides the Kangxi header and dot, forces the
     * section collapsed and clears mKangxiAvailable, so the receiver ignores Kangxi download
     * broadcasts. When the package is installed but needs an upgrade, the header is made visible
     * and visibility is reapplied, leaving the footer to show state 4.
     */
    private void refreshKangxiState() {
        if (DataManagerType7.getInstance().isInstalled()) {
            mKangxiAvailable = true;
            if (!DataManagerType7.getInstance().needsUpgrade()) {
                KangxiWorker.getInstance().request(6000, mWord.id, 5L, this);
                mKangxi_footer.setState(1);
            } else {
                mKangxi_footer.setState(4);
                mKangxi_toggle.setVisibility(View.VISIBLE);
                updateToggleVisibility(mKangxi_toggle);
            }
        } else {
            mKangxi_toggle.setVisibility(View.GONE);
            mKangxi_toggle.setChecked(true);
            mKangxi_footer.setState(1);
            mKangxi_dot.setVisibility(View.GONE);
            mKangxiAvailable = false;
        }
        mKangxi_content.setState(1);
    }

    /**
     * Same handling as refreshKangxiState for DataManagerType6, mShuowenAvailable and the Shuowen
     * views, with content requested under 5000.
     */
    private void refreshShuowenState() {
        if (DataManagerType6.getInstance().isInstalled()) {
            mShuowenAvailable = true;
            if (!DataManagerType6.getInstance().needsUpgrade()) {
                ShuowenWorker.getInstance().request(5000, mWord.id, 5L, this);
                mShuowen_footer.setState(1);
            } else {
                mShuowen_footer.setState(4);
                mShuowen_toggle.setVisibility(View.VISIBLE);
                updateToggleVisibility(mShuowen_toggle);
            }
        } else {
            mShuowen_toggle.setVisibility(View.GONE);
            mShuowen_toggle.setChecked(true);
            mShuowen_footer.setState(1);
            mShuowen_dot.setVisibility(View.GONE);
            mShuowenAvailable = false;
        }
        mShuowen_content.setState(1);
    }

    /**
     * Fills the header facts from mWord. Example: pinyin "hǎo#hào" fills mPinyin[0] with "[hǎo]"
     * and mPinyin[1] with "[hào]", each tagged with the bare syllable for PlayTouchListener;
     * buttons beyond the number of readings keep their layout visibility.
     */
    private void showWordInfo() {
        if (!TextUtils.isEmpty(mWord.pinyin)) {
            String[] pinyin = mWord.pinyin.split("#");
            for (int i = 0; i < pinyin.length; i++) {
                String text = "[" + pinyin[i] + "]";
                mPinyin[i].setTag(pinyin[i]);
                mPinyin[i].setText(text);
                mPinyin[i].setVisibility(View.VISIBLE);
            }
        }

        mBushou.setText(mWord.bushou);
        mJiegou.setText(getJiegouText(mWord.jiegou));
        mWubi.setText(mWord.wubi);

        if (TextUtils.isEmpty(mWord.fanti)) {
            mLayout.setVisibility(View.INVISIBLE);
        } else {
            mLayout.setVisibility(View.VISIBLE);
            // The "#" separators are removed from fanti before display, so "a#b" shows as "ab".
            String text = mWord.fanti.replace("#", "");
            mFanti.setText(text);
        }

        String bihua = mRes.getString(R.string.bihua);
        // The same format string is used for both the total stroke count and buwai.
        mBihua.setText(String.format(bihua, mWord.bihua));
        mBuwai.setText(String.format(bihua, mWord.buwai));
    }

    /**
     * With empty zhujie, hides the header, collapses the section and sets content state 1.
     * Otherwise the content is loaded from the media prefix joined with the zhujie value and set
     * to state 2. It runs for both the first detail and the message 9 result.
     */
    private void showZhujieContent(WordDetail word) {
        mZhujie_content.setListener(this);
        if (TextUtils.isEmpty(word.zhujie)) {
            mZhujie_toggle.setVisibility(View.GONE);
            mZhujie_toggle.setChecked(true);
            mZhujie_content.setState(1);
        } else {
            String path = ResourcePaths.getMediaPrefix(this) + word.zhujie;
            mZhujie_content.setContent(path);
            mZhujie_content.setState(2);
        }
        updateToggleVisibility(mZhujie_toggle);
    }

    /**
     * Works like showZhujieContent for wys, with one extra effect: when wys is empty it unchecks
     * the Xinhua, Zhujie, Xiangjie and Guhanyu headers, and each uncheck shows its section through
     * ToggleCheckListener, except Xinhua, where an unchecked state changes nothing in
     * updateToggleVisibility.
     */
    private void showWysContent(WordDetail word) {
        mZYADB_content.setListener(this);
        if (TextUtils.isEmpty(word.wys)) {
            mZYADB_toggle.setVisibility(View.GONE);
            mZYADB_toggle.setChecked(true);
            mZYADB_content.setState(1);
            mXinhua_toggle.setChecked(false);
            mZhujie_toggle.setChecked(false);
            mXiangjie_toggle.setChecked(false);
            mGuhanyu_toggle.setChecked(false);
        } else {
            String path = ResourcePaths.getMediaPrefix(this) + word.wys;
            mZYADB_content.setContent(path);
            mZYADB_content.setState(2);
        }
        updateToggleVisibility(mZYADB_toggle);
    }

    /**
     * A result with count 0 hides the header and collapses the section. Otherwise the text is
     * joined to the Xiangjie prefix, and the footer goes to state 1 while the content goes to
     * state 2.
     */
    private void showXiangjieContent() {
        mXiangjie_content.setListener(this);
        if (mXiangjieInfo.count == 0) {
            mXiangjie_toggle.setVisibility(View.GONE);
            mXiangjie_toggle.setChecked(true);
            mXiangjie_content.setState(1);
        } else {
            String path = ResourcePaths.getXiangjiePrefix(this) + mXiangjieInfo.text;
            mXiangjie_content.setContent(path);
            mXiangjie_footer.setState(1);
            mXiangjie_content.setState(2);
        }
        updateToggleVisibility(mXiangjie_toggle);
    }

    /**
     * Guhanyu counterpart of showXiangjieContent, using the Guhanyu prefix and mGuhanyuInfo.
     */
    private void showGuhanyuContent() {
        mGuhanyu_content.setListener(this);
        if (mGuhanyuInfo.count == 0) {
            mGuhanyu_toggle.setVisibility(View.GONE);
            mGuhanyu_toggle.setChecked(true);
            mGuhanyu_content.setState(1);
        } else {
            String path = ResourcePaths.getGuhanyuPrefix(this) + mGuhanyuInfo.text;
            mGuhanyu_content.setContent(path);
            mGuhanyu_footer.setState(1);
            mGuhanyu_content.setState(2);
        }
        updateToggleVisibility(mGuhanyu_toggle);
    }

    /**
     * Like showXiangjieContent, but a non-empty result also makes the header visible again
     * explicitly, and the footer is left as it is.
     */
    private void showKangxiContent() {
        mKangxi_content.setListener(this);
        if (mKangxis.count == 0) {
            mKangxi_toggle.setVisibility(View.GONE);
            mKangxi_toggle.setChecked(true);
            mKangxi_content.setState(1);
        } else {
            mKangxi_toggle.setVisibility(View.VISIBLE);
            String path = ResourcePaths.getKangxiPrefix(this) + mKangxis.text;
            mKangxi_content.setContent(path);
            mKangxi_content.setState(2);
        }
        updateToggleVisibility(mKangxi_toggle);
    }

    /**
     * Shuowen counterpart of showKangxiContent, using the Shuowen prefix and mShuowen.
     */
    private void showShuowenContent() {
        mShuowen_content.setListener(this);
        if (mShuowen.count == 0) {
            mShuowen_toggle.setVisibility(View.GONE);
            mShuowen_toggle.setChecked(true);
            mShuowen_content.setState(1);
        } else {
            mShuowen_toggle.setVisibility(View.VISIBLE);
            String path = ResourcePaths.getShuowenPrefix(this) + mShuowen.text;
            mShuowen_content.setContent(path);
            mShuowen_content.setState(2);
        }
        updateToggleVisibility(mShuowen_toggle);
    }

    /**
     * Splits each word group into plain entries for cizu_group1 and "@" entries for cizu_group2,
     * skipping items with no words. An empty mCizuInfo leaves both views untouched and logs
     * nothing.
     */
    private void showCizuList() {
        if (mCizuInfo.size() > 0) {
            List<CizuContentView.CizuGroup> ciyu_group = new ArrayList<CizuContentView.CizuGroup>();
            List<CizuContentView.CizuGroup> chengyu_group = new ArrayList<CizuContentView.CizuGroup>();
            for (CizuItem item : mCizuInfo) {
                if (null == item.words || item.words.size() <= 0) {
                    continue;
                }
                // Sorts in place, so the lists held in mCizuInfo are reordered too.
                Collections.sort(item.words, new DetailLengthComparator(this));
                CizuContentView.CizuGroup group = new CizuContentView.CizuGroup();
                CizuContentView.CizuGroup group2 = new CizuContentView.CizuGroup();
                group2.words = new ArrayList<>();
                group.words = new ArrayList<>();
                for (String text : item.words) {
                    // entries starting with "@" are idioms
                    if (text.startsWith("@")) {
                        // Only entries longer than four characters, counting the "@", are kept,
                        // and the "@" is stripped: "@一心一意" becomes "一心一意", while "@一心" is dropped.
                        if (text.length() > 4) {
                            group2.words.add(text.substring(1));
                        }
                    } else {
                        group.words.add(text);
                    }
                }
                // Both lists get one group for every non-empty item, even when one side ends up
                // empty, so group positions line up across the two views.
                ciyu_group.add(group);
                chengyu_group.add(group2);
            }
            cizu_group1.setData(ciyu_group);
            cizu_group2.setData(chengyu_group);
            EventLogger.logEvent(this, "detail_zuci_has_zuci");
        }
    }

    /**
     * Does nothing while package type 5 is being deleted. With the package present, it opens
     * BiShunActivity when either movie source has this character, or shows a toast otherwise. With
     * the package absent, it toasts if a download is already running, toasts when there is no
     * network, and otherwise asks before starting the download, using the mobile or Wi-Fi message.
     */
    private void onMovieClicked() {
        if (DownloadManager.isDeleting(5)) {
            return;
        }
        if (mMovieAvailable) {
            if (mMovieFromDb || mMovieDownloaded) {
                Intent intent = new Intent(this, BiShunActivity.class);
                // "from_db" tells the movie page which source to use when both flags could be
                // true.
                intent.putExtra("id", mWord.id);
                intent.putExtra("from_db", mMovieFromDb);
                startActivity(intent);
                EventLogger.logEvent(this, "detail_movie_play");
            } else {
                Toast.makeText(this, R.string.without_movie, Toast.LENGTH_SHORT)
                        .show();
                EventLogger.logEvent(this, "detail_movie_without_prompt");
            }
        } else {
            if (DownloadManager.isDownloading(5)) {
                Toast.makeText(this, R.string.package_downloading_before_dialog,
                        Toast.LENGTH_SHORT).show();
            } else {
                int resId;
                if (NetworkUtils.isMobileNetwork(this)) {
                    resId = R.string.mobiledata_download_movie;
                } else if (NetworkUtils.isWifi(this)) {
                    resId = R.string.wifi_download_movie;
                } else {
                    Toast.makeText(this, R.string.without_network_to_download,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(resId);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                dialog.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        DownloadManager.startDownload(DetailActivity.this, 5, false);
                    }

                });

                dialog.show();
            }
        }
    }

    /**
     * Offers package type 2, the voice package. A running download only gets a toast, and with no
     * mobile or Wi-Fi network there is a toast and no dialog. Otherwise yes starts the download
     * with false as the third argument.
     */
    private void showVoiceDownloadDialog() {
        if (DownloadManager.isDownloading(2)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog,
                    Toast.LENGTH_SHORT).show();
        } else {
            int resId;
            if (NetworkUtils.isMobileNetwork(this)) {
                resId = R.string.mobiledata_download_voice_package;
            } else if (NetworkUtils.isWifi(this)) {
                resId = R.string.wifi_download_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(resId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DownloadManager.startDownload(DetailActivity.this, 2, false);
                }

            });

            dialog.show();
        }
    }

    /**
     * Same flow as showVoiceDownloadDialog with the upgrade messages; it starts the same type 2
     * download.
     */
    private void showVoiceUpgradeDialog() {
        if (DownloadManager.isDownloading(2)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog,
                    Toast.LENGTH_SHORT).show();
        } else {
            int resId;
            if (NetworkUtils.isMobileNetwork(this)) {
                resId = R.string.mobiledata_upgrade_voice_package;
            } else if (NetworkUtils.isWifi(this)) {
                resId = R.string.wifi_upgrade_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(resId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DownloadManager.startDownload(DetailActivity.this, 2, false);
                }

            });

            dialog.show();
        }
    }

    /**
     * Maps the structure codes 1 to 9 to their labels; any other code is reported through
     * DebugUtils.failWithCode and returns the empty string.
     */
    private String getJiegouText(int jiegou) {
        String text = "";
        switch (jiegou) {
            case 1: {
                text = getResources().getString(R.string.jiegou_single);
                break;
            }
            case 2: {
                text = getResources().getString(R.string.jiegou_up_down);
                break;
            }
            case 3: {
                text = getResources().getString(R.string.jiegou_up_middle_down);
                break;
            }
            case 4: {
                text = getResources().getString(R.string.jiegou_left_right);
                break;
            }
            case 5: {
                text = getResources().getString(R.string.jiegou_left_and_right);
                break;
            }
            case 6: {
                text = getResources().getString(R.string.jiegou_half_rounded);
                break;
            }
            case 7: {
                text = getResources().getString(R.string.jiegou_all_rounded);
                break;
            }
            case 8: {
                text = getResources().getString(R.string.jiegou_nest);
                break;
            }
            case 9: {
                text = getResources().getString(R.string.jiegou_grade);
                break;
            }
            default: {
                DebugUtils.failWithCode(jiegou);
                break;
            }
        }

        return text;
    }

    /**
     * Keeps footers in step with DownloadManager broadcasts. For package types 1 and 10 only
     * broadcasts with background false are shown; types 7 and 6 are shown only while their
     * availability flag is set; type 9 is always shown. Footers stay in state 7 with AppHelper
     * progress through download and unzip, and failure or pause falls back to 4 when an older
     * package is installed and to 2 when none is.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Deletion is handled only on success and only for type 5, where it re-reads
            // mMovieAvailable and re-checks the character; the message 36 answer then redraws the
            // background.
            if (action.equals("com.kk.dict.cidian.action.broadcast_delete_finished")) {
                boolean result = intent.getBooleanExtra("param_delete_result", false);
                if (!result) {
                    return;
                }

                int packageType = intent.getIntExtra("param_delete_type", 0);
                switch (packageType) {
                    case 5: {
                        mMovieAvailable = DownloadManager.hasLocalFile(5);
                        WordStateWorker.getInstance().checkAvailable(36, mWord.id, DetailActivity.this);
                        break;
                    }
                    default:
                        break;
                }
            }

            if (action.equals("com.kk.dict.cidian.action.broadcast_download_start")) {
                int packageType = intent.getIntExtra("param_download_type", 0);
                // background defaults to true when the extra is absent, so such a broadcast leaves
                // types 1 and 10 untouched.
                boolean background = intent.getBooleanExtra("param_download_background", true);

                if (packageType == 1) {
                    if (!background) {
                        mXiangjie_footer.setProgress(0);
                        mXiangjie_footer.setState(7);
                    }
                }
                else if (packageType == 10) {
                    if (!background) {
                        mGuhanyu_footer.setProgress(0);
                        mGuhanyu_footer.setState(7);
                    }
                }
                else if (packageType == 7) {
                    if (mKangxiAvailable) {
                        mKangxi_footer.setProgress(0);
                        mKangxi_footer.setState(7);
                    }
                }
                else if (packageType == 6) {
                    if (mShuowenAvailable) {
                        mShuowen_footer.setProgress(0);
                        mShuowen_footer.setState(7);
                    }
                }
                else if (packageType == 9) {
                    mZiyuan_footer.setProgress(0);
                    mZiyuan_footer.setState(7);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_step")) {
                int packageType = intent.getIntExtra("param_download_type", 0);
                int step = intent.getIntExtra("param_download_step", 0);
                boolean background = intent.getBooleanExtra("param_download_background", true);

                if (packageType == 1) {
                    if (!background) {
                        // The raw step is converted per package type by
                        // AppHelper.getDownloadProgress before it reaches the footer.
                        int progress = AppHelper.getDownloadProgress(1, step);
                        mXiangjie_footer.setProgress(progress);
                        mXiangjie_footer.setState(7);
                    }
                }
                else if (packageType == 10) {
                    if (!background) {
                        int progress = AppHelper.getDownloadProgress(10, step);
                        mGuhanyu_footer.setProgress(progress);
                        mGuhanyu_footer.setState(7);
                    }
                }
                else if (packageType == 7) {
                    if (mKangxiAvailable) {
                        int progress = AppHelper.getDownloadProgress(7, step);
                        mKangxi_footer.setProgress(progress);
                        mKangxi_footer.setState(7);
                    }
                }
                else if (packageType == 6) {
                    if (mShuowenAvailable) {
                        int progress = AppHelper.getDownloadProgress(6, step);
                        mShuowen_footer.setProgress(progress);
                        mShuowen_footer.setState(7);
                    }
                }
                else if (packageType == 9) {
                    int progress = AppHelper.getDownloadProgress(9, step);
                    mZiyuan_footer.setProgress(progress);
                    mZiyuan_footer.setState(7);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_finished")) {
                int packageType = intent.getIntExtra("param_download_type", 0);
                boolean result = intent.getBooleanExtra("param_download_result", false);
                boolean background = intent.getBooleanExtra("param_download_background", true);
                if (packageType == 1) {
                    if (!background) {
                        if (result) {
                            // On success the progress for step 100 is shown and state 7 is kept;
                            // the section is refreshed only when unzip_finished arrives.
                            int progress = AppHelper.getDownloadProgress(1, 100);
                            mXiangjie_footer.setProgress(progress);
                            mXiangjie_footer.setState(7);
                        } else if (DataManagerType1.getInstance().isInstalled()) {
                            mXiangjie_footer.setProgress(0);
                            mXiangjie_footer.setState(4);
                        } else {
                            mXiangjie_footer.setProgress(0);
                            mXiangjie_footer.setState(2);
                        }
                    }
                }
                else if (packageType == 10) {
                    if (!background) {
                        if (result) {
                            int progress = AppHelper.getDownloadProgress(10, 100);
                            mGuhanyu_footer.setProgress(progress);
                            mGuhanyu_footer.setState(7);
                        } else if (DataManagerType10.getInstance().isInstalled()) {
                            mGuhanyu_footer.setProgress(0);
                            mGuhanyu_footer.setState(4);
                        } else {
                            mGuhanyu_footer.setProgress(0);
                            mGuhanyu_footer.setState(2);
                        }
                    }
                }
                else if (packageType == 7) {
                    // mKangxiAvailable is set only when refreshKangxiState found the package
                    // installed, so a failure here always returns to state 4.
                    if (mKangxiAvailable) {
                        if (result) {
                            int progress = AppHelper.getDownloadProgress(7, 100);
                            mKangxi_footer.setProgress(progress);
                            mKangxi_footer.setState(7);
                        } else {
                            mKangxi_footer.setProgress(0);
                            mKangxi_footer.setState(4);
                        }
                    }
                }
                else if (packageType == 6) {
                    if (mShuowenAvailable) {
                        if (result) {
                            int progress = AppHelper.getDownloadProgress(6, 100);
                            mShuowen_footer.setProgress(progress);
                            mShuowen_footer.setState(7);
                        } else {
                            mShuowen_footer.setProgress(0);
                            mShuowen_footer.setState(4);
                        }
                    }
                }
                else if (packageType == 9) {
                    if (result) {
                        int progress = AppHelper.getDownloadProgress(9, 100);
                        mZiyuan_footer.setProgress(progress);
                        mZiyuan_footer.setState(7);
                    } else if (DataManagerType9.getInstance().isInstalled()) {
                        mZiyuan_footer.setProgress(0);
                        mZiyuan_footer.setState(4);
                    } else {
                        mZiyuan_footer.setProgress(0);
                        mZiyuan_footer.setState(2);
                    }
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_pause")) {
                // A pause resets progress to 0 and falls back exactly as a failed download does.
                int packageType = intent.getIntExtra("param_download_type", 0);
                boolean background = intent.getBooleanExtra("param_download_background", true);
                if (packageType == 1) {
                    if (!background) {
                        if (DataManagerType1.getInstance().isInstalled()) {
                            mXiangjie_footer.setProgress(0);
                            mXiangjie_footer.setState(4);
                        } else {
                            mXiangjie_footer.setProgress(0);
                            mXiangjie_footer.setState(2);
                        }
                    }
                }
                else if (packageType == 10) {
                    if (!background) {
                        if (DataManagerType10.getInstance().isInstalled()) {
                            mGuhanyu_footer.setProgress(0);
                            mGuhanyu_footer.setState(4);
                        } else {
                            mGuhanyu_footer.setProgress(0);
                            mGuhanyu_footer.setState(2);
                        }
                    }
                }
                else if (packageType == 7) {
                    if (mKangxiAvailable) {
                        mKangxi_footer.setProgress(0);
                        mKangxi_footer.setState(4);
                    }
                }
                else if (packageType == 6) {
                    if (mShuowenAvailable) {
                        mShuowen_footer.setProgress(0);
                        mShuowen_footer.setState(4);
                    }
                }
                else if (packageType == 9) {
                    if (DataManagerType9.getInstance().isInstalled()) {
                        mZiyuan_footer.setProgress(0);
                        mZiyuan_footer.setState(4);
                    } else {
                        mZiyuan_footer.setProgress(0);
                        mZiyuan_footer.setState(2);
                    }
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_start")) {
                int packageType = intent.getIntExtra("param_unzip_type", 0);
                boolean background = intent.getBooleanExtra("param_unzip_background", true);
                if (packageType == 1) {
                    if (!background) {
                        // Unzip progress starts from AppHelper.getUnzipProgress with step 0.
                        int progress = AppHelper.getUnzipProgress(1, 0);
                        mXiangjie_footer.setProgress(progress);
                        mXiangjie_footer.setState(7);
                    }
                }
                else if (packageType == 10) {
                    if (!background) {
                        int progress = AppHelper.getUnzipProgress(10, 0);
                        mGuhanyu_footer.setProgress(progress);
                        mGuhanyu_footer.setState(7);
                    }
                }
                else if (packageType == 7) {
                    if (mKangxiAvailable) {
                        int progress = AppHelper.getUnzipProgress(7, 0);
                        mKangxi_footer.setProgress(progress);
                        mKangxi_footer.setState(7);
                    }
                }
                else if (packageType == 6) {
                    if (mShuowenAvailable) {
                        int progress = AppHelper.getUnzipProgress(6, 0);
                        mShuowen_footer.setProgress(progress);
                        mShuowen_footer.setState(7);
                    }
                }
                else if (packageType == 9) {
                    int progress = AppHelper.getUnzipProgress(9, 0);
                    mZiyuan_footer.setProgress(progress);
                    mZiyuan_footer.setState(7);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_step")) {
                int packageType = intent.getIntExtra("param_unzip_type", 0);
                int step = intent.getIntExtra("param_unzip_step", 0);
                boolean background = intent.getBooleanExtra("param_unzip_background", true);

                if (packageType == 1) {
                    if (!background) {
                        int progress = AppHelper.getUnzipProgress(1, step);
                        mXiangjie_footer.setProgress(progress);
                        mXiangjie_footer.setState(7);
                    }
                }
                else if (packageType == 10) {
                    if (!background) {
                        int progress = AppHelper.getUnzipProgress(10, step);
                        mGuhanyu_footer.setProgress(progress);
                        mGuhanyu_footer.setState(7);
                    }
                }
                else if (packageType == 7) {
                    if (mKangxiAvailable) {
                        int progress = AppHelper.getUnzipProgress(7, step);
                        mKangxi_footer.setProgress(progress);
                        mKangxi_footer.setState(7);
                    }
                }
                else if (packageType == 6) {
                    if (mShuowenAvailable) {
                        int progress = AppHelper.getUnzipProgress(6, step);
                        mShuowen_footer.setProgress(progress);
                        mShuowen_footer.setState(7);
                    }
                }
                else if (packageType == 9) {
                    int progress = AppHelper.getUnzipProgress(9, step);
                    mZiyuan_footer.setProgress(progress);
                    mZiyuan_footer.setState(7);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_finished")) {
                int packageType = intent.getIntExtra("param_unzip_type", 0);
                boolean result = intent.getBooleanExtra("param_unzip_result", false);
                // Unlike the other actions, this one ignores the background flag and also handles
                // type 5, the movie package.
                switch (packageType) {
                    case 1: {
                        if (result) {
                            // Unchecking first expands the section through ToggleCheckListener;
                            // the refresh then finds the package installed and requests its
                            // content.
                            mXiangjie_toggle.setChecked(false);
                            refreshXiangjieState();
                        } else if (DataManagerType1.getInstance().isInstalled()) {
                            mXiangjie_footer.setProgress(0);
                            mXiangjie_footer.setState(4);
                        } else {
                            mXiangjie_footer.setProgress(0);
                            mXiangjie_footer.setState(2);
                        }
                        break;
                    }
                    case 5: {
                        if (result) {
                            // The movie package has no footer here; only its availability is
                            // re-read and the character re-checked.
                            mMovieAvailable = DownloadManager.hasLocalFile(5);
                            WordStateWorker.getInstance().checkAvailable(36, mWord.id, DetailActivity.this);
                        }
                        break;
                    }
                    case 6: {
                        if (result) {
                            mShuowen_toggle.setChecked(false);
                            // refreshShuowenState now finds the package installed and sets
                            // mShuowenAvailable again, so later Shuowen broadcasts are shown.
                            refreshShuowenState();
                        } else if (mShuowenAvailable) {
                            mShuowen_footer.setProgress(0);
                            mShuowen_footer.setState(4);
                        }
                        break;
                    }
                    case 7: {
                        if (result) {
                            mKangxi_toggle.setChecked(false);
                            refreshKangxiState();
                        } else if (mKangxiAvailable) {
                            mKangxi_footer.setProgress(0);
                            mKangxi_footer.setState(4);
                        }
                        break;
                    }
                    case 9: {
                        if (result) {
                            mZiyuan_toggle.setChecked(false);
                            refreshZiyuanState();
                        } else if (DataManagerType9.getInstance().isInstalled()) {
                            mZiyuan_footer.setProgress(0);
                            mZiyuan_footer.setState(4);
                        } else {
                            mZiyuan_footer.setProgress(0);
                            mZiyuan_footer.setState(2);
                        }
                        break;
                    }
                    case 10: {
                        if (result) {
                            mGuhanyu_toggle.setChecked(false);
                            refreshGuhanyuState();
                        } else if (DataManagerType10.getInstance().isInstalled()) {
                            mGuhanyu_footer.setProgress(0);
                            mGuhanyu_footer.setState(4);
                        } else {
                            mGuhanyu_footer.setProgress(0);
                            mGuhanyu_footer.setState(2);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

    }

    /**
     * When opened from a list, reports the current index and entry before closing.
     * onFinishRequested does the same.
     */
    @Override
    public void onBackPressed() {
        if (mListSize > 0) {
            Intent intent = new Intent(
                    "com.kk.dict.cidian.action.broadcast_detail_listitem_info");
            intent.putExtra("param_detail_listitem_index", mIndex);
            intent.putExtra("param_detail_listitem_words", mList.get(mIndex));
            sendBroadcast(intent);
        }
        // The broadcast goes out before super.onBackPressed finishes the page.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);

        // Refreshes only when the stored font size changed since onCreate or the last refresh.
        super.onResume();
        // Font size changed
        int fontSize = AppSettings.getFontSize(this);
        // mFontSize is read in onCreate, so the two values match on the first resume; a change
        // made elsewhere while this page was paused triggers a rebuild.
        if (mFontSize != fontSize) {
            onFontSizeChanged(fontSize);
        }
        EventLogger.logEvent(this, "detail_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until the tip has been shown at least once on this page.
        if (mTipFragment != null) {
            mTipFragment.dismiss();
        }
    }

    /**
     * Sends the same list-item broadcast as onBackPressed, then finishes directly.
     */
    @Override
    public void onFinishRequested() {
        if (mListSize > 0) {
            Intent intent = new Intent(
                    "com.kk.dict.cidian.action.broadcast_detail_listitem_info");
            intent.putExtra("param_detail_listitem_index", mIndex);
            intent.putExtra("param_detail_listitem_words", mList.get(mIndex));
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Creates a new popup on each call and keeps only the latest one, which onPause dismisses.
     */
    @Override
    public void showTipDialog() {
        mTipFragment = new PronunciationPopup(this);
        mTipFragment.show();
    }

    /**
     * Records the new size, then reloads each section that already has content through
     * updateContent and makes it visible. Xiangjie, Guhanyu, Kangxi and Shuowen reload only when
     * their package is installed and current and a result with count > 0 has arrived; the empty
     * defaults from onCreate keep count at 0 before then. Each reload ends with
     * updateToggleVisibility, so a collapsed section is hidden again right after being made
     * visible.
     */
    @Override
    public void onFontSizeChanged(int newFontSize) {
        mFontSize = newFontSize;
        if (!TextUtils.isEmpty(mWord.zhujie)) {
            String path = ResourcePaths.getMediaPrefix(this) + mWord.zhujie;
            mZhujie_content.updateContent(path);
            mZhujie_content.setVisibility(View.VISIBLE);
            updateToggleVisibility(mZhujie_toggle);
        }

        if (!TextUtils.isEmpty(mWord.wys)) {
            String path = ResourcePaths.getMediaPrefix(this) + mWord.wys;
            mZYADB_content.updateContent(path);
            mZYADB_content.setVisibility(View.VISIBLE);
            updateToggleVisibility(mZYADB_toggle);
        }

        if (DataManagerType1.getInstance().isInstalled() && !DataManagerType1.getInstance().needsUpgrade()
                && mXiangjieInfo.count > 0) {
            String path = ResourcePaths.getXiangjiePrefix(this) + mXiangjieInfo.text;
            mXiangjie_content.updateContent(path);
            mXiangjie_footer.setState(1);
            mXiangjie_content.setVisibility(View.VISIBLE);
            updateToggleVisibility(mXiangjie_toggle);
        }

        if (DataManagerType10.getInstance().isInstalled() && !DataManagerType10.getInstance().needsUpgrade()
                && mGuhanyuInfo.count > 0) {
            String path = ResourcePaths.getGuhanyuPrefix(this) + mGuhanyuInfo.text;
            mGuhanyu_content.updateContent(path);
            mGuhanyu_footer.setState(1);
            mGuhanyu_content.setVisibility(View.VISIBLE);
            updateToggleVisibility(mGuhanyu_toggle);
        }

        if (DataManagerType7.getInstance().isInstalled() && !DataManagerType7.getInstance().needsUpgrade()
                && mKangxis.count > 0) {
            String path = ResourcePaths.getKangxiPrefix(this) + mKangxis.text;
            mKangxi_content.updateContent(path);
            mKangxi_content.setVisibility(View.VISIBLE);
            mKangxi_footer.setState(1);
            updateToggleVisibility(mKangxi_toggle);
        }

        if (DataManagerType6.getInstance().isInstalled() && !DataManagerType6.getInstance().needsUpgrade()
                && mShuowen.count > 0) {
            String path = ResourcePaths.getShuowenPrefix(this) + mShuowen.text;
            mShuowen_content.updateContent(path);
            mShuowen_content.setVisibility(View.VISIBLE);
            mShuowen_footer.setState(1);
            updateToggleVisibility(mShuowen_toggle);
        }
    }

    /**
     * A checked toggle hides its content, dot and any footer or more button; an unchecked one
     * shows them. An unchecked Xinhua toggle changes nothing, and a toggle not listed here is
     * ignored.
     */
    private void updateToggleVisibility(ToggleButton toggle) {
        if (toggle.isChecked()) {
            if (toggle.equals(mXinhua_toggle)) {
                mXinhua_content.setVisibility(View.GONE);
                mXinhua_dot.setVisibility(View.GONE);
            }
            else if (toggle.equals(mZhujie_toggle)) {
                mZhujie_content.setVisibility(View.GONE);
                mZhujie_dot.setVisibility(View.GONE);
            }
            else if (toggle.equals(mXiangjie_toggle)) {
                mXiangjie_content.setVisibility(View.GONE);
                mXiangjie_dot.setVisibility(View.GONE);
                mXiangjie_footer.setVisibility(View.GONE);
            }
            else if (toggle.equals(mGuhanyu_toggle)) {
                mGuhanyu_content.setVisibility(View.GONE);
                mGuhanyu_dot.setVisibility(View.GONE);
                mGuhanyu_footer.setVisibility(View.GONE);
            }
            else if (toggle.equals(mKangxi_toggle)) {
                mKangxi_content.setVisibility(View.GONE);
                mKangxi_dot.setVisibility(View.GONE);
                mKangxi_footer.setVisibility(View.GONE);
            }
            else if (toggle.equals(mShuowen_toggle)) {
                mShuowen_content.setVisibility(View.GONE);
                mShuowen_dot.setVisibility(View.GONE);
                mShuowen_footer.setVisibility(View.GONE);
            }
            else if (toggle.equals(mZYADB_toggle)) {
                mZYADB_content.setVisibility(View.GONE);
                mZYADB_dot.setVisibility(View.GONE);
            }
            else if (toggle.equals(ciyu_toggle)) {
                cizu_more_button.setVisibility(View.GONE);
                cizu_group1.setVisibility(View.GONE);
                ciyu_group1_dot.setVisibility(View.GONE);
            } else if (toggle.equals(ciyu)) {
                cizu_more_button2.setVisibility(View.GONE);
                cizu_group2.setVisibility(View.GONE);
                ciyu_group2_dot.setVisibility(View.GONE);
            } else if (toggle.equals(mZiyuan_toggle)) {
                layout_ziyuan.setVisibility(View.GONE);
                mZiyuan_footer.setVisibility(View.GONE);
            } else if (toggle.equals(tongyi)) {
                layout_tongyi.setVisibility(View.GONE);
                tongyi_footer.setVisibility(View.GONE);
            }
        } else if (!toggle.equals(mXinhua_toggle)) {
            if (toggle.equals(mZhujie_toggle)) {
                mZhujie_content.setVisibility(View.VISIBLE);
                mZhujie_dot.setVisibility(View.VISIBLE);
            } else if (toggle.equals(mXiangjie_toggle)) {
                mXiangjie_content.setVisibility(View.VISIBLE);
                mXiangjie_dot.setVisibility(View.VISIBLE);
                mXiangjie_footer.setVisibility(View.VISIBLE);
            } else if (toggle.equals(mGuhanyu_toggle)) {
                mGuhanyu_content.setVisibility(View.VISIBLE);
                mGuhanyu_dot.setVisibility(View.VISIBLE);
                mGuhanyu_footer.setVisibility(View.VISIBLE);
            } else if (toggle.equals(mKangxi_toggle)) {
                mKangxi_content.setVisibility(View.VISIBLE);
                mKangxi_dot.setVisibility(View.VISIBLE);
                mKangxi_footer.setVisibility(View.VISIBLE);
            }
            else if (toggle.equals(mShuowen_toggle)) {
                mShuowen_content.setVisibility(View.VISIBLE);
                mShuowen_dot.setVisibility(View.VISIBLE);
                mShuowen_footer.setVisibility(View.VISIBLE);
            } else if (toggle.equals(mZYADB_toggle)) {
                mZYADB_content.setVisibility(View.VISIBLE);
                mZYADB_dot.setVisibility(View.VISIBLE);
            }
            else if (toggle.equals(ciyu_toggle)) {
                cizu_more_button.setVisibility(View.VISIBLE);
                cizu_group1.setVisibility(View.VISIBLE);
                ciyu_group1_dot.setVisibility(View.VISIBLE);
            } else if (toggle.equals(ciyu)) {
                cizu_more_button2.setVisibility(View.VISIBLE);
                cizu_group2.setVisibility(View.VISIBLE);
                ciyu_group2_dot.setVisibility(View.VISIBLE);
            } else if (toggle.equals(mZiyuan_toggle)) {
                layout_ziyuan.setVisibility(View.VISIBLE);
                mZiyuan_footer.setVisibility(View.VISIBLE);
            } else if (toggle.equals(tongyi)) {
                layout_tongyi.setVisibility(View.VISIBLE);
                tongyi_footer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTipDismissed() {
        setFirstShow(false);
        // Null when no same-sound line got the tip, for example when the map was empty.
        if (mFirstWordLine != null) {
            mFirstWordLine.hideTip();
        }
    }

    /**
     * Opens the list entry at index, which callers always pass as mIndex plus or minus 1, then
     * finishes this page. A single character reopens this activity with its id. A longer entry
     * uses the prefetched neighbor record, or the online page when none was fetched. The slide
     * animation follows the direction of travel.
     */
    private void openWordAt(int index) {
        if (mNavigating) {
            return;
        }
        mNavigating = true;

        String word = mList.get(index);
        // Single characters carry the list, target index and history flag forward, so swiping
        // continues on the new page.
        if (word.length() == 1) {
            Intent infoIntent = new Intent(this, DetailActivity.class);
            infoIntent.putExtra(EXTRA_LIST, mList);
            infoIntent.putExtra(EXTRA_INDEX, index);
            infoIntent.putExtra(EXTRA_ADD_HISTORY, mIsFromHomePage);
            infoIntent.putExtra(EXTRA_ID, AppHelper.getWordId(word));
            startActivity(infoIntent);
            if (index > mIndex) {
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else if (index < mIndex) {
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        } else if (word.length() > 1) {
            // With a neighbor record: non-empty zhujie opens CizuDetailActivity; empty zhujie
            // opens it too when AudioPolicy is installed and current, and otherwise opens the
            // online page for the record's word. Example: empty zhujie with AudioPolicy needing an
            // upgrade goes to openItem.
            if (index > mIndex) {
                if (mNextWord != null && mNextWord.id != 0) {
                    if (TextUtils.isEmpty(mNextWord.zhujie)) {
                        if (AudioPolicy.getInstance().isInstalled()
                                && !AudioPolicy.getInstance().needsUpgrade()) {
                            openCizu(index, mNextWord);
                        } else {
                            openItem(index, mNextWord);
                        }
                    } else {
                        openCizu(index, mNextWord);
                    }
                } else {
                    openOnlineByText(index);
                }
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else if (index < mIndex) {
                if (mPrevWord != null && mPrevWord.id != 0) {
                    if (TextUtils.isEmpty(mPrevWord.zhujie)) {
                        if (AudioPolicy.getInstance().isInstalled()
                                && !AudioPolicy.getInstance().needsUpgrade()) {
                            openCizu(index, mPrevWord);
                        } else {
                            openItem(index, mPrevWord);
                        }
                    } else {
                        openCizu(index, mPrevWord);
                    }
                } else {
                    openOnlineByText(index);
                }
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }

        // This page finishes 250 ms after the new one is started; mNavigating stays true until
        // then, so further swipes in that window are ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250);
    }

    /**
     * Fallback when no neighbor record exists: the online page is given the raw list text and
     * cizu_type 1.
     */
    private void openOnlineByText(int index) {
        Intent infoIntent = new Intent(this, CizuOnlineDetailActivity.class);
        infoIntent.putExtra(EXTRA_LIST, mList);
        infoIntent.putExtra(EXTRA_INDEX, index);
        infoIntent.putExtra("is_add_newword", mIsFromHomePage);
        infoIntent.putExtra("text", mList.get(index));
        infoIntent.putExtra("cizu_type", 1);
        startActivity(infoIntent);
    }

    /**
     * Opens the online page with the record's word and its own cizuType instead of the raw list
     * text.
     */
    private void openItem(int index, CikuData.WordItem item) {
        Intent infoIntent = new Intent(this, CizuOnlineDetailActivity.class);
        infoIntent.putExtra(EXTRA_LIST, mList);
        infoIntent.putExtra(EXTRA_INDEX, index);
        infoIntent.putExtra("is_add_newword", mIsFromHomePage);
        infoIntent.putExtra("text", item.word);
        infoIntent.putExtra("cizu_type", item.cizuType);
        startActivity(infoIntent);
    }

    /**
     * Opens the local word detail page with every field of the neighbor record, plus the list and
     * index so swiping continues there.
     */
    private void openCizu(int index, CikuData.WordItem item) {
        Intent infoIntent = new Intent(this, CizuDetailActivity.class);
        infoIntent.putExtra(EXTRA_LIST, mList);
        infoIntent.putExtra(EXTRA_INDEX, index);
        infoIntent.putExtra("is_add_newword", mIsFromHomePage);
        infoIntent.putExtra("text", item.word);
        infoIntent.putExtra("tongyici", item.tongyici);
        infoIntent.putExtra("fanyici", item.fanyici);
        infoIntent.putExtra("pinyin", item.pinyin);
        infoIntent.putExtra("zhujie", item.zhujie);
        infoIntent.putExtra("cizu_type", item.cizuType);
        startActivity(infoIntent);
    }

    /**
     * Looks up the neighbors on each side only when they are multi-character entries and the Ciku
     * package is installed and needs no upgrade; the answers arrive as 3013 and 3014 and land in
     * mPrevWord and mNextWord. Single-character neighbors need no lookup, because openWordAt opens
     * them by id.
     */
    private void prefetchNeighbors() {
        // An out-of-range index with a non-empty list is only reported through DebugUtils; the
        // checks below still guard each list access.
        if ((mIndex < 0 || mIndex >= mListSize) && mListSize > 0) {
            DebugUtils.failWithMessage("mListPagerItemCurrentIndex:"
                    + mIndex);
        }

        if (mListSize > 0) {
            if (mIndex > 0 && mList.get(mIndex - 1).length() > 1
                    && CikuPackageState.getInstance().isInstalled()
                    && !CikuPackageState.getInstance().needsUpgrade()) {
                CidianWorker.getInstance().lookup(3013, mList.get(mIndex - 1), 487L, this);
            }
            if (mIndex < mListSize - 1 && mList.get(mIndex + 1).length() > 1
                    && CikuPackageState.getInstance().isInstalled()
                    && !CikuPackageState.getInstance().needsUpgrade()) {
                CidianWorker.getInstance().lookup(3014, mList.get(mIndex + 1), 487L, this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a neighbor list, all touches reaching the activity go to the GestureDetector;
        // without one, default handling applies.
        if (mListSize > 0)
            return mGestureDetector.onTouchEvent(event);
        else
            return super.onTouchEvent(event);
    }

    /**
     * Sets up the page in a fixed order: read and validate the id, bind views, bind listeners,
     * apply initial toggle states, configure footers, then issue the requests and package checks.
     * Listeners come before resetToggles so the initial states drive visibility, and footers are
     * configured before the refresh methods set their states.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        mRes = getResources();
        mWord = new WordDetail();
        // A missing id reads as 0; when isValidId rejects it, finish and return skip every later
        // step, leaving mDownloadReceiver null.
        mWord.id = getIntent().getIntExtra(EXTRA_ID, 0);
        if (!AppHelper.isValidId(mWord.id)) {
            finish();
            return;
        }

        mList = getIntent().getStringArrayListExtra(EXTRA_LIST);
        mIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        mIsFromHomePage = getIntent().getBooleanExtra(EXTRA_ADD_HISTORY, false);

        // Read before updateWordBackground, which depends on it.
        mMovieAvailable = DownloadManager.hasLocalFile(5);

        // Issued before the views exist; its message 36 answer redraws the background later.
        WordStateWorker.getInstance().checkAvailable(36, mWord.id, this);
        bindViews();
        bindListeners();
        updateWordBackground();
        registerDownloadReceiver();
        adjustThumbWidth();
        initTabState();
        resetToggles();
        setupFooters();
        requestWordDetails();
        refreshXiangjieState();
        refreshKangxiState();
        refreshGuhanyuState();
        refreshShuowenState();
        refreshZiyuanState();

        mFontSize = AppSettings.getFontSize(this);
        mShowFirstTip = isFirstShow();
        mXiangjieInfo = new XiangjieData();
        mGuhanyuInfo = new GuhanyuData();
        mKangxis = new KangxiData();
        mShuowen = new ShuowenData();
        mCizuInfo = new ArrayList<CizuItem>(0);
        mGestureDetector = new GestureDetector(this, new GestureSwipeListener());
        // Example: a scaled touch slop of 8 pixels gives a swipe threshold of 16.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
        mplayer = new ActionUtils(this, new DetailCallback(this));
        // A missing list becomes an empty one, so size and get calls elsewhere never hit null.
        if (mList == null) {
            mList = new ArrayList<String>();
        }

        mListSize = mList.size();
        // Must follow the mListSize assignment, which it reads.
        prefetchNeighbors();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flags makes the receiver's Kangxi and Shuowen branches skip their updates.
        mKangxiAvailable = false;
        mShuowenAvailable = false;
        // Null when onCreate returned early, in which case nothing was registered.
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        super.onDestroy();
    }

    private void initTabState() {
        // Matches TabPageChangeListener's starting mLastPosition of 0, which otherwise would not
        // recolor the first tab.
        mViewPager.setCurrentItem(0);
        mShiyi.setTextColor(mRes.getColor(R.color.text_red_ff3b30));
    }

    private void resetToggles() {
        // Initial layout: the wys section and both word groups start expanded, while the remaining
        // first-page sections and both third-page sections start collapsed until their content or
        // the user expands them.
        mZYADB_toggle.setChecked(false);

        mXinhua_toggle.setChecked(true);
        mZhujie_toggle.setChecked(true);
        mXiangjie_toggle.setChecked(true);
        mGuhanyu_toggle.setChecked(true);
        mKangxi_toggle.setChecked(true);
        mShuowen_toggle.setChecked(true);

        ciyu_toggle.setChecked(false);
        ciyu.setChecked(false);

        mZiyuan_toggle.setChecked(true);
        tongyi.setChecked(true);
    }

    /**
     * Attached to each same-sound block's "more" button in fillSameSoundWords and opens the pinyin
     * search for that block's reading.
     */
    private class PinyinResultClickListener implements View.OnClickListener {
        private String searchPinyin;
        private String pinyin;

        /**
         * searchPinyin receives the search pinyin and pinyin receives the block key, as passed in
         * fillSameSoundWords.
         */
        public PinyinResultClickListener(String searchPinyin, String pinyin) {
            this.searchPinyin = searchPinyin;
            this.pinyin = pinyin;
        }

        @Override
        public void onClick(View v) {
            // The characters of one reading are listed by PinyinSearchResultActivity (extra
            // "search").
            Intent intent = new Intent(DetailActivity.this, PinyinSearchResultActivity.class);
            intent.putExtra("search", searchPinyin);
            startActivity(intent);
        }
    }

}
