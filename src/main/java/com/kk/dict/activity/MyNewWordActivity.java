/*
 * Shows the user's favorite words in a list, lets each row open a detail screen or start audio
 * playback, and uploads the whole list to the sync service. onResume asks AsyncDictDatabase for
 * the list with code 17. Every database or sync reply comes back through onResult, keyed by the
 * same codes (17, 18, 19 and 10004). The field words is the same list object WordAdapter displays,
 * so removals made in onResult appear after notifyDataSetChanged. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy scrolls the list to an index sent by the detail
 * screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.user.SyncService;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyNewWordActivity extends BaseActivity implements View.OnClickListener, AsyncHandlerBase.ResultCallback, UserCallbacks.Callback {
    /**
     * Intent key for a parcelable list of FavoriteInfo.BookInfo; it is read in onCreate and sent
     * along with the words on sync.
     */
    public static final String BOOK_INFOS_EXTRA = "book_infos";
    private Button backButton;

    private ListView wordListView;
    private WordAdapter adapter;

    private TextView countText;
    /**
     * After the first load this is the same object the adapter displays, so replacing it also
     * needs adapter.setWords to keep both in step.
     */
    List<FavoriteInfo.WordInfo> words;
    /**
     * Set on a row tap so that further taps are ignored until the flag is cleared again.
     */
    boolean clickBusy;

    private String keyword;

    private FavoriteInfo.WordInfo selectedWord;

    private String accountToken;
    private ActionUtils audioPlayer;
    /**
     * Word strings handed with a row position to DetailActivity and the audio player; an entry is
     * dropped here when its word is deleted.
     */
    ArrayList<String> wordNames;
    private IndexReceiver indexReceiver;

    private TextView syncTextView;
    private ProgressBar syncProgressBar;
    private List<FavoriteInfo.BookInfo> bookInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_new_word);
        // Null when the caller put no book list in the intent; it then falls back to an empty
        // list, so the FavoriteInfo built in onClick never gets null books.
        bookInfos = getIntent().getParcelableArrayListExtra(BOOK_INFOS_EXTRA);
        backButton = (Button) findViewById(R.id.button_title);
        syncTextView = (TextView) findViewById(R.id.my_new_word_synchronization);
        syncProgressBar = (ProgressBar) findViewById(R.id.my_new_word_synchronizationing);
        wordListView = (ListView) findViewById(R.id.my_new_word_listview_id);
        words = new LinkedList<FavoriteInfo.WordInfo>();
        if(bookInfos == null){
            bookInfos = new LinkedList<FavoriteInfo.BookInfo>();
        }
        wordNames = new ArrayList<String>();
        backButton.setOnClickListener(this);
        syncTextView.setOnClickListener(this);
        View headerView = LinearLayout.inflate(this, R.layout.new_word_header_view, null);
        countText = (TextView) headerView.findViewById(R.id.new_word_count_text);
        // The header takes ListView position 0, which is why IndexReceiver adds one to the index
        // it receives.
        wordListView.addHeaderView(headerView);

        View footerView = getLayoutInflater().inflate(R.layout.watermark, null);
        wordListView.addFooterView(footerView);

        adapter = new WordAdapter();
        wordListView.setAdapter(adapter);
        registerIndexReceiver();

        keyword = "";
        // The player is used by ItemClickListener for every word type except 4.
        audioPlayer = new ActionUtils(this, new MyNewWordClearListener(this));
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        // Reloads on each resume, so changes made on another screen show when the user comes back;
        // the reply arrives in onResult under code 17.
        AsyncDictDatabase.getInstance(this).loadFavoriteList(17, this, this);
        // refresh synchronization state
        String token ;
        // Account type 1 takes the uid from the profile; any other type takes the openId from
        // getWxAccount. An empty token hides the sync control.
        if (AccountPrefs.getAccountType(this) == 1) {
            token = AccountManager.getInstance().getProfile(this).uid;
        }else{
            token = AccountManager.getInstance().getWxAccount(this).openId;
        }
        // The progress bar is hidden on every resume whatever the token; only the sync text
        // depends on it.
        if( TextUtils.isEmpty(token)) {
            syncTextView.setVisibility(View.GONE);
            syncProgressBar.setVisibility(View.GONE);
        }else {
            syncTextView.setVisibility(View.VISIBLE);
            syncProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            this.finish();
        }else if (view.equals(syncTextView)) {
            // Same token rule as in onResume, read again at click time so a change of account
            // since then is picked up.
            String token ;
            if (AccountPrefs.getAccountType(this) == 1) {
                token = AccountManager.getInstance().getProfile(this).uid;
            }else{
                token = AccountManager.getInstance().getWxAccount(this).openId;
            }
            // Nothing happens when the list is empty or no token is set. The progress bar replaces
            // the sync text until onResult with 10004 swaps them back.
            if (words.size() > 0 && !TextUtils.isEmpty(token)) {
                syncTextView.setVisibility(View.GONE);
                syncProgressBar.setVisibility(View.VISIBLE);
                // The upload carries the token, the current word list and the book list taken from
                // the intent.
                FavoriteInfo favoriteInfo = new FavoriteInfo(token,words,bookInfos);
                SyncService.getInstance(this).uploadFavorites(10004, favoriteInfo, this);
            }
        }
    }

    @Override
    public void onResult(int action, Object result) {
        switch (action) {
            case 17:
                // The loaded list replaces words and goes to the adapter, so from here both refer
                // to one list.
                words = (List<FavoriteInfo.WordInfo>) result;
                adapter.setWords(words);
                adapter.notifyDataSetChanged();
                updateCountText();
                // Posted to the current thread's queue, so MyNewWordLoadRunnable runs only after
                // this callback and the adapter refresh have returned.
                new Handler().post(new MyNewWordLoadRunnable(this));
                break;
            case 18:
                // Code 18 carries a Boolean; on true the list is emptied, a toast is shown and the
                // screen closes, on false nothing changes.
                boolean success = ((Boolean) result).booleanValue();
                if (success) {
                    words.clear();
                    Toast.makeText(this,
                            R.string.my_new_word_deleteall_toast_text, Toast.LENGTH_SHORT)
                            .show();
                    this.finish();
                }
                break;
            case 19:
                FavoriteInfo.WordInfo wordInfo = (FavoriteInfo.WordInfo) result;
                if (wordInfo != null) {
                    // 从列表中删除
                    words.remove(wordInfo);
                    // remove(Object) drops only the first equal string, so a duplicated word keeps
                    // its other entries in wordNames.
                    wordNames.remove(wordInfo.word);
                    // When the last word goes the activity finishes, yet the adapter and count are
                    // still refreshed below before it closes.
                    if (words.size() == 0) {
                        // 列表已空，关闭页面
                        Toast.makeText(this,
                                R.string.my_new_word_deleteall_toast_text,
                                Toast.LENGTH_SHORT).show();
                        this.finish();
                    }
                    adapter.notifyDataSetChanged();
                    updateCountText();
                }
                break;
            // The sync result from SyncService also arrives here.
            case 10004:
                syncTextView.setVisibility(View.VISIBLE);
                syncProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.favorites_synchronization_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any code not handled above is passed to DebugUtils.failWithCode.
                DebugUtils.failWithCode(action);
                break;
        }
    }

    private void updateCountText() {
        String template = this.getResources().getString(
                R.string.my_new_word_count_text);
        // Example: with three words the template's format specifier is filled with 3.
        String text = String.format(template, words.size());
        countText.setText(text);
    }

    /**
     * Rows are read straight from the list given to setWords with no copy, so changes to words
     * reach the view after notifyDataSetChanged; row ids are just positions.
     */
    private class WordAdapter extends BaseAdapter {

        private List<FavoriteInfo.WordInfo> items = new LinkedList<FavoriteInfo.WordInfo>();

        public void setWords(List<FavoriteInfo.WordInfo> words) {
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
            // Views are recycled, so every listener, tag and visibility below is set on each bind
            // and none is left over from the previous word.
            if (view == null) {
                view = LinearLayout.inflate(MyNewWordActivity.this,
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
            FavoriteInfo.WordInfo info = items.get(position);
                // This screen has no delete mode: the per-row delete button stays hidden and the
                // go-next arrow is shown.
                deleteButton.setVisibility(View.GONE);
                deleteButton.setTag(null);
                deleteButton.setOnClickListener(null);

                goNextButton.setVisibility(View.VISIBLE);

                // The WordInfo is stored as the row tag, and ItemClickListener reads it back from
                // the clicked view.
                view.setTag(info);
                view.setClickable(true);
                view.setOnClickListener(new ItemClickListener(position));
                view.setBackgroundResource(R.drawable.button_default_selector);

                view.setLongClickable(true);
                view.setOnLongClickListener(new ItemLongClickListener());

            wordText.setText(info.word);
            dateText.setText(AppHelper.formatTime(info.time, MyNewWordActivity.this));
            // Only type 4 rows fill the pinyin text; other types hide it.
            if (info.type != 4) {
                pinyinText.setVisibility(View.GONE);
            } else {
                String template = getResources().getString(
                        R.string.vocabulary_item_pinyin);
                // An empty pinyin is replaced on the WordInfo itself by a placeholder, so later
                // binds of that row find it already set.
                if (TextUtils.isEmpty(info.pinyin))
                    info.pinyin = getResources().getString(
                            R.string.without_content);
                String text = String.format(template,
                        AppHelper.formatPinyin(info.pinyin));
                pinyinText.setText(text);
            }
            return view;
        }
    }

    /**
     * Keeps the adapter position from bind time; it serves both as the DetailActivity index and as
     * the start index into wordNames for playback.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;

        private ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(!clickBusy){
                clickBusy = true;
                FavoriteInfo.WordInfo info = (FavoriteInfo.WordInfo) view.getTag();
                // Type 4 opens DetailActivity with the word's id, the full name list and this
                // position; type 1 plays with mode 1, types 2 and 3 with mode 2.
                if(info.type == 4){
                    Intent intent = new Intent(MyNewWordActivity.this, DetailActivity.class);
                    intent.putExtra("id", AppHelper.getWordId(info.word));
                    intent.putExtra("list", wordNames);
                    intent.putExtra("index", position);
                    intent.putExtra("isadd_history",false);//查询的不更新历史记录状态
                    startActivity(intent);
                    // Cleared right after startActivity so the list accepts taps again when the
                    // user returns.
                    clickBusy = false;
                }else if(info.type == 1){
                    audioPlayer.play(wordNames, position, 1, false);
                }else if (info.type == 2||info.type == 3){
                    audioPlayer.play(wordNames, position, 2, false);
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting one word; the pressed row view, tagged with its
     * WordInfo, is handed to the positive listener.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        final MyNewWordActivity activity = MyNewWordActivity.this;

        private ItemLongClickListener() {
        }

        @Override
        public boolean onLongClick(final View v) {
            ConfirmDialog dialog = new ConfirmDialog(MyNewWordActivity.this);
            dialog.setMessage(R.string.delete_my_new_word_item_longclick);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new MyNewWordCloseClickListener(this, dialog));
            dialog.setPositiveListener(new MyNewWordDeleteClickListener(this, v, dialog));
            dialog.show();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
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
        // indexReceiver stays null if onCreate never reached registerIndexReceiver, and
        // unregistering a receiver that was never registered throws.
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
                // A missing index extra gives 0; adding one skips the header, so index 2 selects
                // list position 3, the third word.
                int index = intent.getIntExtra("param_detail_listitem_index", 0); // 当前播放位置
                wordListView.setSelection(index + 1); // Header
            }
        }
    }
}
