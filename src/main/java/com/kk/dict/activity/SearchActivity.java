/*
 * Drives the search screen. Typed or handwritten text triggers afterTextChanged, which rereads the
 * stored history, filters and sorts it, and swaps it into HistoryAdapter. The search button, the
 * keyboard action and a tap on a history row all funnel into search, which records the text in
 * SearchHistoryTable before routing it. The actionRunning flag, set before a word lookup starts,
 * makes search ignore further requests, and SearchResetCallback is handed to ActionUtils with that
 * lookup. Handwriting is initialised only when the intent asks for it, and onDestroy releases the
 * engines only in that case. Confirmation dialogs for clearing or deleting history and for
 * downloading the word package hand their actions to separate listener classes.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.SearchHistoryTable;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.hci.HciCloudHwrHelper;
import com.kk.dict.hci.HciCloudSysHelper;
import com.kk.dict.hci.HciConst;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.WordQuery;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.HwrHandwriteView;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索：输入汉字打开字的详情页，输入词语打开词的详情页，输入拼音按音节列出汉字。框空时列出搜索历史，输入时
 * 只列出含所输文字的历史，短的在前；长按一条可删除，也可清空全部。input_mode 为 1 时打开手写板，写完一个字
 * 由手写识别填入搜索框。
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, HwrHandwriteView.Listener {

    /**
     * 按词的长短排序，短的在前
     */
    static class SearchSorter {
        /**
         * Collections.sort works in place, so the caller's list itself is reordered.
         */
        void sort(List<WordQuery> items) {
            Collections.sort(items, new SearchItemLengthComparator(this));
        }
    }

    class HistoryAdapter extends BaseAdapter {
        private List<WordQuery> items = new ArrayList<WordQuery>();

        void setItems(List<WordQuery> items) {
            // The list is kept by reference. showHistory passes historyItems, so adapter positions
            // match the indices that onItemClick and onItemLongClick read from historyItems.
            this.items = items;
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
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            view.setText(items.get(position).entry.word);
            return view;
        }
    }

    HistoryAdapter historyAdapter;
    /**
     * A new list is built on every reload; the adapter sees it only after showHistory hands it
     * over.
     */
    List<WordQuery> historyItems = new ArrayList<WordQuery>();
    /**
     * 打开详情页期间为 true，其间的搜索不理会
     */
    boolean actionRunning;

    private Button titleButton;
    private EditText searchEdit;
    private Button searchButton;
    private TextView cikuDownloadText;
    private TextView emptyText;
    private TextView clearHistoryText;
    private ListView historyList;
    private HwrHandwriteView hwrView;
    private HwrConfig hwrConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        titleButton = (Button) findViewById(R.id.button_title);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_button);
        cikuDownloadText = (TextView) findViewById(R.id.search_ciku_download);
        emptyText = (TextView) findViewById(R.id.search_empty_text);
        clearHistoryText = (TextView) findViewById(R.id.search_clear_history);
        historyList = (ListView) findViewById(R.id.search_history_list);
        hwrView = (HwrHandwriteView) findViewById(R.id.search_hwr_view);

        titleButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cikuDownloadText.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);

        // Handwriting is set up only when the caller passes input_mode 1; otherwise hwrConfig
        // stays null.
        if (getIntent().getIntExtra("input_mode", 0) == 1) {
            initHwr();
        }
    }

    /**
     * 手写：引擎初始化失败时只显示提示，手写板不识别
     */
    private void initHwr() {
        findViewById(R.id.search_hwr_panel).setVisibility(View.VISIBLE);
        TextView promptText = (TextView) findViewById(R.id.search_hwr_prompt);
        hwrConfig = new HwrConfig();
        hwrConfig.parseStringConfig(HciConst.getRecogConfig());
        // Both engines are initialised before either result is checked, so the handwriting helper
        // receives its views even when the system init fails.
        int sysResultCode = HciCloudSysHelper.getInstance().init(getApplicationContext());
        int hwrResultCode = HciCloudHwrHelper.getInstance().init(this, searchEdit,
                (LinearLayout) findViewById(R.id.search_hwr_options), promptText);
        // On failure the listener is never set, so onWriteTimeout here is never called and no
        // recognition runs.
        if (sysResultCode != 0 || hwrResultCode != 0) {
            promptText.setText(R.string.hwr_input_prompt_recog_failure_netword_text);
            return;
        }
        hwrView.setListener(this);
        HciCloudHwrHelper.getInstance().testHwr(hwrConfig);
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "search_resume");
        // The package link shows only while the word package is not installed. It is rechecked on
        // every return in case the package was installed meanwhile.
        cikuDownloadText.setVisibility(CikuPackageState.getInstance().isInstalled() ? View.GONE : View.VISIBLE);
        // History is reloaded on every resume, so words searched before leaving appear on return.
        showHistory();
    }

    @Override
    protected void onDestroy() {
        // Only initHwr sets hwrConfig, so the engines are released whenever handwriting was set
        // up, even if their init failed.
        if (hwrConfig != null) {
            HciCloudHwrHelper.getInstance().release();
            HciCloudSysHelper.getInstance().release();
        }
        super.onDestroy();
    }

    /**
     * 从表中重新读出搜索历史；框中有字时只留含这些字的，短的在前
     */
    void reloadHistory() {
        // The text is trimmed, so a box holding only spaces behaves like an empty one.
        String text = searchEdit.getText().toString().trim();
        historyItems = new ArrayList<WordQuery>();
        for (String word : SearchHistoryTable.load(this)) {
            // Every string contains the empty string, so with an empty box every stored word
            // passes. With "中" typed, only words containing 中 remain.
            if (word.contains(text)) {
                historyItems.add(new WordQuery(word, null));
            }
        }
        // The length sort applies only while filtering, so an empty box keeps the order
        // SearchHistoryTable.load returns.
        if (text.length() > 0) {
            new SearchSorter().sort(historyItems);
        }
    }

    private void showHistory() {
        reloadHistory();
        historyAdapter.setItems(historyItems);
        historyAdapter.notifyDataSetChanged();
        // An empty result, whether there is no history at all or no match for the typed text,
        // shows the empty text and hides both the list and the clear link.
        setSearchState(historyItems.size() > 0 ? 0 : 1);
    }

    /**
     * 0 列出历史，1 没有历史
     */
    void setSearchState(int state) {
        historyList.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        clearHistoryText.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 拼音字母按音节查字，其余的是字或词；空的搜索什么也不做
     */
    private void search(String text) {
        text = text.trim();
        // Blank input, and requests made while a word lookup is running, are dropped before
        // anything is recorded.
        if (text.length() == 0 || actionRunning) {
            return;
        }
        // The text is recorded before routing, so both pinyin and word searches enter the history.
        SearchHistoryTable.insert(this, text);
        // Only ASCII letters count as pinyin. "Zhong" opens the syllable list as "zhong", while
        // "zhong1" or any Chinese text goes to the word lookup.
        if (text.matches("[a-zA-Z]+")) {
            Intent intent = new Intent(this, PinyinSearchResultActivity.class);
            intent.putExtra(PinyinSearchResultActivity.EXTRA_SEARCH, text.toLowerCase());
            startActivity(intent);
        } else {
            // Set before the lookup starts, so searches arriving in the meantime are ignored.
            actionRunning = true;
            new ActionUtils(this, new SearchResetCallback(this)).play(text, 1, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(searchButton)) {
            search(searchEdit.getText().toString());
        } else if (v.equals(clearHistoryText)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.search_clear_history_prompt);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new SearchDialogCancelListener(this, dialog));
            dialog.setPositiveListener(new SearchClearHistoryListener(this, dialog));
            dialog.show();
        } else if (v.equals(cikuDownloadText)) {
            showDownloadCikuDialog();
        }
    }

    private void showDownloadCikuDialog() {
        // While a package download is already running, a toast is shown and no dialog opens.
        if (DownloadManager.isDownloading(3)) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
            return;
        }
        int message;
        // Mobile data is checked first so that a cellular connection gets the data-use prompt. Any
        // other connection gets the Wi-Fi wording, and no connection gets only a toast.
        if (NetworkUtils.isMobileNetwork(this)) {
            message = R.string.mobiledata_download_ciku_package;
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            message = R.string.wifi_download_ciku;
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new SearchDialogDismissListener(this, dialog));
        dialog.setPositiveListener(new SearchPackageDownloadListener(this, dialog));
        dialog.show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, whatever its id, runs the search and is reported as handled.
        search(searchEdit.getText().toString());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Searching a history word runs it through search again, which inserts it into the history
        // table once more.
        search(historyItems.get(position).entry.word);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.search_delete_history_prompt);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new SearchDialogCloseListener(this, dialog));
        // The WordQuery is captured now, so the listener deletes this entry even if the list is
        // reloaded while the dialog is open.
        dialog.setPositiveListener(new SearchHistoryDeleteListener(this, historyItems.get(position), dialog));
        dialog.show();
        return true;
    }

    /**
     * 写完一个字（停笔 500 毫秒）后识别，候选字由 HciCloudHwrHelper 放进搜索框和候选栏
     */
    @Override
    public void onWriteTimeout() {
        // The strokes go to recognition before the board is cleared for the next character.
        HciCloudHwrHelper.getInstance().startHwr(hwrConfig, hwrView.getPoints());
        hwrView.clearAll();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reloads the history from the table, including text set into the box by the
        // handwriting helper.
        showHistory();
    }
}
