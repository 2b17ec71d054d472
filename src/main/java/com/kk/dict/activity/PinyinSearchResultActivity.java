/*
 * Shows the dictionary entries for one pinyin syllable. The screen is reached directly when the
 * searched text is a single syllable, or by tapping one of the syllable buttons split from a
 * longer text. A ViewFlipper holds two pages, the syllable scroll view and a PinyinListView, and
 * inResultView records which page is up. Entry lists arrive through onResult with request code 3,
 * while code 13 returns counts that decide which variant of request 3 to send. The list is filled
 * only after both the data has arrived and the slide-in animation has ended, and whichever of the
 * two happens second does the filling.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.manager.BaseWorker.ResultCallback;
import com.kk.dict.manager.SearchManager;
import com.kk.dict.manager.data.summary.SearchResultInfo;
import com.kk.dict.data.db.entity.DictWordEntry;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.view.PinyinListView;
import com.kk.dict.view.PinyinListView.PinyinSection;
import com.kk.dict.view.PinyinListView.PinyinSelectListener;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;
import com.kk.dict.view.SearchButtonView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PinyinSearchResultActivity extends BaseActivity implements View.OnClickListener,
        Animation.AnimationListener, ResultCallback, PinyinSelectListener {
    /**
     * Intent extra that holds the searched text; onCreate finishes at once when it is missing or
     * empty.
     */
    public static final String EXTRA_SEARCH = "search";

    private String searchWord;
    /**
     * Syllable shown in the list. It is set from the search word, from a tapped button's tag or by
     * onPinyinSelected, and every request and buildListItems read it.
     */
    private String currentPinyin;

    private Animation pushLeftOutAnimation;
    private Animation pushLeftInAnimation;
    private Animation pushRightOutAnimation;
    private Animation pushRightInAnimation;

    private Button titleButton;
    private TextView searchTextView;
    private SearchButtonView searchButtons;

    private ViewFlipper flipper;
    private ScrollView searchScrollView;
    private PinyinListView pinyinListView;

    /**
     * Entries from the latest request 3. buildListItems iterates it, and the dataLoaded flag
     * ensures it is set before the list is built.
     */
    private List<DictWordEntry> results;
    private PinyinSyllableClickListener syllableClickListener;
    /**
     * Rebuilt on each buildListItems call. Each slot holds one syllable variant and the index of
     * its header row in the list.
     */
    private PinyinSection[] sections;

    private boolean inResultView;
    /**
     * inResultView is true while the syllable page is showing. dataLoaded (set by onResult) and
     * animationDone (set by onAnimationEnd) form a handshake: each of those methods builds the
     * list only if the other flag is already set.
     */
    private boolean dataLoaded;
    private boolean animationDone;

    /**
     * True only when AppSettings.getWordRange returns 2. It then fixes full mode and request
     * variant 0 instead of deciding per syllable from counts.
     */
    private boolean showFullPinyin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pinyin);

        searchWord = getIntent().getStringExtra(EXTRA_SEARCH);
        // With no search word there is nothing to split or request, so the activity closes and the
        // return skips the rest of setup.
        if (TextUtils.isEmpty(searchWord)) {
            finish();
            return;
        }

        syllableClickListener = new PinyinSyllableClickListener();
        inResultView = true;

        int mode = AppSettings.getWordRange(this);
        if (mode == 2) {
            showFullPinyin = true;
        }

        pushLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        pushLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        pushRightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        pushRightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);

        // Inflated without a parent so it can become the flipper's first child, with the list view
        // second; the showNext calls toggle between exactly these two children.
        searchScrollView = (ScrollView) getLayoutInflater().inflate(R.layout.pinyin_search, null);
        pinyinListView = new PinyinListView(this);
        pinyinListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pinyinListView.setPinyinSelectListener(this);

        flipper = (ViewFlipper) findViewById(R.id.flipper_container);
        flipper.addView(searchScrollView);
        flipper.addView(pinyinListView);

        titleButton = (Button) findViewById(R.id.button_title);
        searchTextView = (TextView) findViewById(R.id.text_search);
        searchButtons = (SearchButtonView) findViewById(R.id.search_buttons);

        titleButton.setOnClickListener(this);
        searchButtons.setOnClickListener(syllableClickListener);
        // Only the two slide-in animations report back, and the animation callbacks tell them
        // apart by identity.
        pushLeftInAnimation.setAnimationListener(this);
        pushRightInAnimation.setAnimationListener(this);

        // A single syllable skips the button page: the list is requested and shown at once without
        // animation, so it fills as soon as data arrives.
        if (PinyinUtils.isPinyinSyllable(searchWord)) {
            currentPinyin = searchWord;
            pinyinListView.setCurrentPinyin(currentPinyin);
            pinyinListView.setFullMode(showFullPinyin);
            if (showFullPinyin) {
                // Full mode passes 0 and otherwise 1. The same pairing recurs in onResult and
                // onPinyinSelected.
                SearchManager.getInstance().request(3, currentPinyin, 0, 50L, this);
            } else {
                SearchManager.getInstance().request(3, currentPinyin, 1, 50L, this);
            }
            dataLoaded = false;
            flipToPinyinList(false);
            String[] originalSyllables = PinyinUtils.ORIGINAL_SYLLABLE_MAP.get(currentPinyin);
            pinyinListView.setOriginalSyllables(originalSyllables);
        } else {
            searchTextView.setText(searchWord);
            // Each split syllable becomes a button, and the click listener later reads the pinyin
            // back from the tapped view's tag.
            List<String> pinyinSyllables = PinyinUtils.splitSyllables(searchWord);
            String[] syllableArr = pinyinSyllables.toArray(new String[0]);
            searchButtons.setSyllables(syllableArr);
        }
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();

        if (inResultView) {
            EventLogger.logEvent(this, "searchresult_pinyin_result_resume");
        } else {
            EventLogger.logEvent(this, "searchresult_pinyin_syllable_resume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            // When the search word was itself one syllable, the button page was never filled, so
            // the activity closes. Otherwise leaving the list slides back to the buttons.
            if (inResultView || PinyinUtils.isPinyinSyllable(searchWord)) {
                finish();
            } else {
                flipBackToResult();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title button, so the back key and the title behave alike.
        if (inResultView || PinyinUtils.isPinyinSyllable(searchWord)) {
            super.onBackPressed();
        } else {
            flipBackToResult();
        }
    }

    @Override
    public void onResult(int requestCode, Object result) {
        switch (requestCode) {
            case 3:
                // Unchecked cast: request 3 must deliver a list of DictWordEntry.
                results = (List<DictWordEntry>) result;
                dataLoaded = true;
                // If the slide-in is still running, onAnimationEnd builds the list when it ends.
                if (animationDone) {
                    List<ListItem2> items = buildListItems();
                    pinyinListView.setSections(currentPinyin, sections);
                    pinyinListView.setItems(items);
                }
                break;
            case 13: {
                SearchResultInfo searchInfo = (SearchResultInfo) result;

                // With the full setting the counts are ignored and request 3 is sent in full mode.
                if (showFullPinyin) {
                    pinyinListView.setFullMode(showFullPinyin);
                    SearchManager.getInstance().request(3, currentPinyin, 0, 50L, this);
                } else {
                    // Few results overall, or few beyond the matched ones: show every entry
                    boolean showAll = false;
                    if (searchInfo.totalCount <= 10) {
                        showAll = true;
                    }
                    // Example: totalCount 30 with matchCount 27 leaves 3, so variant 0 is
                    // requested. totalCount 30 with matchCount 10 leaves 20 and exceeds 10, so
                    // variant 1 is used.
                    if (searchInfo.totalCount - searchInfo.matchCount <= 5) {
                        showAll = true;
                    }
                    pinyinListView.setFullMode(showAll);
                    if (showAll) {
                        SearchManager.getInstance().request(3, currentPinyin, 0, 50L, this);
                    } else {
                        SearchManager.getInstance().request(3, currentPinyin, 1, 50L, this);
                    }
                }
                break;
            }
            default:
                // Any other request code is reported through DebugUtils.
                DebugUtils.failWithCode(requestCode);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(pushLeftInAnimation)) {
            // Clearing the flag makes a result that arrives during the slide wait for
            // onAnimationEnd.
            animationDone = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(pushLeftInAnimation)) {
            animationDone = true;
            if (dataLoaded) {
                List<ListItem2> items = buildListItems();
                pinyinListView.setSections(currentPinyin, sections);
                pinyinListView.setItems(items);
            }
        } else if (animation.equals(pushRightInAnimation)) {
            // After the syllable page slides back in, the list is cleared so old entries do not
            // show on the next flip.
            pinyinListView.clearContent();
        }
    }

    // Builds a header row per syllable followed by group rows of up to four words each
    private List<ListItem2> buildListItems() {
        List<ListItem2> items = new ArrayList<ListItem2>();
        // Five slots. A variant that matches no entry keeps a PinyinSection with an empty
        // syllable.
        sections = new PinyinSection[5];
        String[] syllableArr = PinyinUtils.getSyllableVariants(currentPinyin);

        for (int i = 0; i < syllableArr.length; i++) {
            sections[i] = new PinyinSection("");

            String syllable = syllableArr[i];
            if (!TextUtils.isEmpty(syllable)) {
                List<ListItem> listItems = new LinkedList<ListItem>();
                for (DictWordEntry word : results) {
                    // An entry may carry several readings separated by '#', and it is listed under
                    // every variant it contains, so it can appear in several sections.
                    String[] pinyins = word.pinyin.split("#");
                    if (AppHelper.arrayContains(pinyins, syllable)) {
                        // The first match for a variant records the variant and its header's index
                        // in items, which the list view uses to locate the section.
                        if (TextUtils.isEmpty(sections[i].syllable)) {
                            sections[i].syllable = syllable;
                            sections[i].position = items.size();

                            ListItem2 li = new ListItem2();
                            li.type = 1;
                            li.data = syllable;
                            items.add(li);
                        }

                        // A full group is flushed before the new word is added, so nine matches
                        // give group rows of 4, 4 and 1. The last partial group is flushed after
                        // the loop.
                        if (listItems.size() >= 4) {
                            ListItem2 li = new ListItem2();
                            li.type = 2;
                            li.data = listItems;
                            items.add(li);

                            listItems = new LinkedList<ListItem>();
                        }

                        ListItem listItem = new ListItem();
                        listItem.word = word.word;
                        // Readings are shown comma separated; for example, 'a#b' becomes 'a,b'.
                        listItem.pinyin = word.pinyin.replace("#", ",");
                        listItem.detail = word.detail;
                        listItems.add(listItem);
                    }
                }

                // A variant with no matches produces neither a header nor an empty group row.
                if (listItems.size() > 0) {
                    ListItem2 li = new ListItem2();
                    li.type = 2;
                    li.data = listItems;
                    items.add(li);
                }
            }
        }
        return items;
    }

    /**
     * Without animation nothing reports an end, so animationDone is set here directly. With
     * animation, onAnimationStart clears the flag and onAnimationEnd sets it again.
     */
    private void flipToPinyinList(boolean animated) {
        if (animated) {
            flipper.setOutAnimation(pushLeftOutAnimation);
            flipper.setInAnimation(pushLeftInAnimation);
        } else {
            flipper.setOutAnimation(null);
            flipper.setInAnimation(null);
            animationDone = true;
        }
        // With two children showNext wraps around, so the same call moves in either direction.
        flipper.showNext();
        inResultView = false;
    }

    /**
     * Only the end of pushRightInAnimation clears the list, after this flip completes.
     */
    private void flipBackToResult() {
        flipper.setOutAnimation(pushRightOutAnimation);
        flipper.setInAnimation(pushRightInAnimation);
        flipper.showNext();
        inResultView = true;
    }

    private class PinyinSyllableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tapped view's tag must be a String holding the syllable, or the cast fails.
            currentPinyin = (String) v.getTag();
            pinyinListView.setCurrentPinyin(currentPinyin);
            // Asks for counts first with code 13. onResult then sends the chosen variant of
            // request 3, so the list data comes in a second round.
            SearchManager.getInstance().request(13, currentPinyin, PinyinSearchResultActivity.this);
            dataLoaded = false;
            flipToPinyinList(true);
            String[] originalSyllables = PinyinUtils.ORIGINAL_SYLLABLE_MAP.get(currentPinyin);
            pinyinListView.setOriginalSyllables(originalSyllables);
        }
    }

    @Override
    public void onReload() {
        // Always asks with variant 0, whatever showFullPinyin holds.
        SearchManager.getInstance().request(3, currentPinyin, 0, 50L, this);
        dataLoaded = false;
    }

    @Override
    public void onPinyinSelected(String pinyin) {
        // A new list view replaces the old one, so no sections or items carry over. It is added
        // back as the flipper's second child before the flip.
        flipper.removeView(pinyinListView);
        pinyinListView = new PinyinListView(PinyinSearchResultActivity.this);
        pinyinListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pinyinListView.setPinyinSelectListener(PinyinSearchResultActivity.this);
        pinyinListView.setFullMode(showFullPinyin);
        flipper.addView(pinyinListView);

        currentPinyin = pinyin;
        // Chooses the variant from the setting alone, without the count round that button taps
        // use.
        if (showFullPinyin) {
            SearchManager.getInstance().request(3, pinyin, 0, 50L, PinyinSearchResultActivity.this);
        } else {
            SearchManager.getInstance().request(3, pinyin, 1, 50L, PinyinSearchResultActivity.this);
        }
        dataLoaded = false;
        flipToPinyinList(true);
        String[] originalSyllables = PinyinUtils.ORIGINAL_SYLLABLE_MAP.get(currentPinyin);
        pinyinListView.setOriginalSyllables(originalSyllables);
    }
}
