/*
 * Shows the words or idioms built from one character. When the network is up, load asks
 * CiZuSearcher for the list. onListResult sorts the returned words and refills the adapter's
 * backing list, and a tap hands that list and the position to ActionUtils. stateText shows
 * loading, no-network, failure and empty messages, and while the list is empty a tap on it
 * retries. The footer offers a web search and registers a receiver that onDestroy unregisters.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.CiZuSearcher;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.FooterViewOfCizu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All words (type 1) or idioms (type 2) formed with one character, from the online word list.
 * Shorter words come first; a tap opens the word, which can then be swiped through the list.
 */
public class CizuResultActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CiZuSearcher.ListCallback {
    public static final String EXTRA_INPUT = "input";
    public static final String EXTRA_TYPE = "type";

    /**
     * Only page 1 is requested, with this page size; no later pages are fetched here.
     */
    private static final int PAGE_SIZE = 1000;

    /**
     * Wraps each word so the list can be sorted with CizuLengthComparator.
     */
    static class Entry {
        String word;
    }

    private String input;
    private int type;
    private final CiZuSearcher searcher = new CiZuSearcher();
    private ActionUtils actionUtils;
    /**
     * Set while a word is being opened, so further taps are ignored. CizuResultCallback clears it.
     */
    boolean actionBusy;

    private Button titleButton;
    private TextView stateText;
    private ListView listView;
    private FooterViewOfCizu footerView;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps the
     * same list object.
     */
    private final ArrayList<String> words = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cizu_result);
        input = getIntent().getStringExtra(EXTRA_INPUT);
        // A missing type defaults to 1 (words); only 2 switches to the idiom title.
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        if (TextUtils.isEmpty(input)) {
            // Returning here leaves footerView null, which onDestroy checks for.
            finish();
            return;
        }

        titleButton = (Button) findViewById(R.id.button_title);
        stateText = (TextView) findViewById(R.id.cizu_result_state_text_id);
        listView = (ListView) findViewById(R.id.cizu_result_list_id);
        titleButton.setText(getString(type == 2 ? R.string.cizu_result_title_chengyu
                : R.string.cizu_result_title_ciyu, input));
        titleButton.setOnClickListener(this);
        stateText.setOnClickListener(this);

        footerView = new FooterViewOfCizu(this);
        footerView.setSearchListener(new BaiduSearchListener());
        footerView.registerReceiver();
        // The footer is not selectable and the list has no header, so positions in onItemClick
        // index words directly.
        listView.addFooterView(footerView, null, false);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        actionUtils = new ActionUtils(this, new CizuResultCallback(this));
        load();
    }

    private void load() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            stateText.setText(R.string.cizu_result_loading);
            searcher.searchList(this, input, CiZuSearcher.POS_ALL, 1, PAGE_SIZE, type, this);
        } else {
            stateText.setText(R.string.cizu_result_no_network);
        }
        stateText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListResult(int status, CiZuSearcher.ListResult result) {
        // Both the call status and the status inside the result must be 200. On failure, words
        // keeps its old content and stateText stays visible with the failure text.
        if (status != 200 || result.status != 200) {
            stateText.setText(R.string.cizu_result_failed);
            return;
        }
        List<Entry> entries = new ArrayList<Entry>();
        for (String word : result.words) {
            Entry entry = new Entry();
            entry.word = word;
            entries.add(entry);
        }
        // Sorting happens before the copy back, so the positions passed to ActionUtils follow the
        // displayed order.
        Collections.sort(entries, new CizuLengthComparator(this));
        words.clear();
        for (Entry entry : entries) {
            words.add(entry.word);
        }
        adapter.notifyDataSetChanged();
        if (words.isEmpty()) {
            stateText.setText(R.string.cizu_result_empty);
        } else {
            stateText.setVisibility(View.GONE);
        }
        // The footer prompt is shown only when at least one word came back.
        footerView.showPrompt(!words.isEmpty(), !words.isEmpty());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!actionBusy) {
            actionBusy = true;
            // The whole list and the tapped position are passed, so the opened word can be swiped
            // through its neighbours.
            actionUtils.play(words, position, type, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(stateText) && words.isEmpty()) {
            // Tapping the failure or no-network text tries again.
            load();
        }
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "cizu_result_resume");
    }

    @Override
    protected void onDestroy() {
        if (footerView != null) {
            footerView.unregisterReceiver();
        }
        super.onDestroy();
    }

    private class BaiduSearchListener implements FooterViewOfCizu.OnSearchClickListener {
        @Override
        public void onSearchClick() {
            // Opens a web search page for the queried character.
            AppHelper.openUrl(CizuResultActivity.this, "http://m.baidu.com/s?word=" + input);
        }
    }
}
