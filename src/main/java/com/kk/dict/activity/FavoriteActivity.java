/*
 * Shows the user's favorite books as list rows beneath a header row that counts favorite words. On
 * each resume the word list (token 39) and the book list (token 30) are loaded from
 * AsyncDictDatabase into onResult. A non-empty book list is then expanded by DataRequester into
 * FavoriteItem rows (token 4004), which FavoriteListCallback hands to FavoriteAdapter. A row click
 * opens that book's word or exam list, a long press asks before deleting it, and the sync button
 * uploads words and books under the logged-in id. entries, bookInfos, favoriteWords and
 * favoriteCount are the state these callbacks share.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.user.SyncService;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.user.favorite.FavoriteInfo.BookInfo;
import com.kk.dict.user.favorite.FavoriteInfo.WordInfo;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.Entity.FavoriteItem;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * View clicks, database results and the SyncService result all arrive on this one object, in
 * onClick or onResult, told apart by view reference or by token.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener, AsyncHandlerBase.ResultCallback, UserCallbacks.Callback
{
    
    private ListView listView;
    private FavoriteAdapter adapter;
    /**
     * Book rows currently shown. After token 4004 this is the same list object the adapter reads,
     * so a removal here shows up once notifyDataSetChanged runs.
     */
    private List<FavoriteItem> entries = new ArrayList<FavoriteItem>();
    private Button titleButton;
    /**
     * First header row, compared by reference in onClick to open the favorite-word screen.
     */
    private View headerView;
    private TextView wordText;
    /**
     * Caption above the book rows. It is hidden when the last book row is deleted while favorite
     * words remain, and shown again when token 30 brings books.
     */
    private TextView headerText;
    /**
     * Number of favorite words from token 39, and 0 until that result comes. The header click and
     * the token 30 and 5 branches read it to decide between a toast, closing the screen or keeping
     * it open.
     */
    private int favoriteCount;
    /**
     * Declared as ArrayList because putParcelableArrayListExtra in onClick needs that type.
     */
    private ArrayList<BookInfo> bookInfos;
    private List<WordInfo> favoriteWords;
    private TextView syncText;
    private ProgressBar syncProgress;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);
        
        titleButton = (Button) findViewById(R.id.button_title);
        syncText = (TextView) findViewById(R.id.favorite_synchronization);
        syncProgress = (ProgressBar) findViewById(R.id.favorite_synchronizationing);
        listView = (ListView) findViewById(R.id.favorite_listview_id);
        titleButton.setOnClickListener(this);
        syncText.setOnClickListener(this);
        // The word-count header reuses the book-row layout with pinyin, date and delete hidden, so
        // it lines up with the rows below it.
        View headerLayout = LinearLayout.inflate(this, R.layout.new_word_item, null);
        headerView = headerLayout;
        wordText = (TextView) headerLayout.findViewById(R.id.vocabulary_item_word_text_id);
        TextView pinyinText = (TextView) headerLayout.findViewById(R.id.vocabulary_item_pinyin_text_id);
        TextView dateText = (TextView) headerLayout.findViewById(R.id.vocabulary_item_date_text_id);
        TextView deleteBtn = (TextView) headerLayout.findViewById(R.id.vocabulary_item_detele_btn_id);
        
        pinyinText.setVisibility(View.GONE);
        dateText.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
        headerLayout.setBackgroundResource(R.drawable.button_default_selector);
        headerLayout.setOnClickListener(this);
        // Headers and footer are added before setAdapter, which older Android versions require.
        // Rows find their item through the view tag, not the list position, so the two header rows
        // do not shift clicks.
        listView.addHeaderView(headerView);
        View favoriteHeaderView = LinearLayout.inflate(this, R.layout.favorite_header_view, null);
        headerText = (TextView) favoriteHeaderView.findViewById(R.id.favorite_book_header_text);
        listView.addHeaderView(favoriteHeaderView);
        View footerView = getLayoutInflater().inflate(R.layout.watermark, null);
        listView.addFooterView(footerView);
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        
        // Start empty so onClick and onResult can read them before the first loads return.
        bookInfos = new ArrayList<BookInfo>();
        favoriteWords = new ArrayList<WordInfo>();
    }
    
    @Override
    protected void onResume()
    {
        // Both lists reload on every resume so edits made on other screens show here. Their
        // results arrive in the order asked, told apart by tokens 39 and 30: the word count is
        // known when the book list decides whether to close the screen.
        super.setStatusBarDark(false);
        super.onResume();
        
        //收藏的单词列表
        AsyncDictDatabase.getInstance(this).loadFavoriteList(39, this, this);
        //收藏的书目列表
        AsyncDictDatabase.getInstance(this).loadBookList(30, this, this);
        String openId = "";
        // Account type 1 takes its id from the profile uid, and any other type takes it from the
        // Wx account's openId. An empty id hides the sync button, and the spinner is hidden either
        // way.
        if (AccountPrefs.getAccountType(this) == 1) {
            openId = AccountManager.getInstance().getProfile(this).uid;
        } else {
            openId = AccountManager.getInstance().getWxAccount(this).openId;
        }
        if (TextUtils.isEmpty(openId)) {
            syncText.setVisibility(View.GONE);
            syncProgress.setVisibility(View.GONE);
        } else {
            syncText.setVisibility(View.VISIBLE);
            syncProgress.setVisibility(View.GONE);
        }
        EventLogger.logEvent(this, "favorite_resume");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onClick(View v)
    {
        // Views are told apart by reference against the fields set in onCreate.
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(headerView)) {
            EventLogger.logEvent(this, "mydict_favoriteswords_click");
            // With no favorite words a toast replaces opening MyNewWordActivity. Otherwise the
            // current book list goes along as a parcelable extra.
            if (favoriteCount == 0) {
                Toast.makeText(this, R.string.into_my_new_word_null_toast_text, Toast.LENGTH_SHORT).show();
            } else {
                Intent editIntent = new Intent(this, MyNewWordActivity.class);
                editIntent.putParcelableArrayListExtra("book_infos", bookInfos);
                startActivity(editIntent);
            }
        } else if (v.equals(syncText)) {
            String openId = "";
            // The id is read again at click time by the same rule as onResume, so an empty id at
            // this point sends nothing.
            if (AccountPrefs.getAccountType(this) == 1) {
                openId = AccountManager.getInstance().getProfile(this).uid;
            } else {
                openId = AccountManager.getInstance().getWxAccount(this).openId;
            }
            // entries counts books only, so with favorite words but no books nothing is sent. The
            // spinner stays up until onResult receives 10006.
            if (entries.size() > 0 && !TextUtils.isEmpty(openId)) {
                syncText.setVisibility(View.GONE);
                syncProgress.setVisibility(View.VISIBLE);
                // Uploads the word and book lists as last loaded or edited on this screen, under
                // this id.
                FavoriteInfo info = new FavoriteInfo(openId, favoriteWords, bookInfos);
                SyncService.getInstance(this).uploadFavorites(10006, info, this);
            }
        }
    }
    
    /**
     * Draws each FavoriteItem as a row. setEntries replaces its list with the caller's object
     * rather than a copy, so the caller's later edits show after notifyDataSetChanged.
     */
    private class FavoriteAdapter extends BaseAdapter
    {
        
        private List<FavoriteItem> entries;
        
        private float textSize;
        
        public FavoriteAdapter()
        {
            // The dimension is resolved once to pixels, and getView applies it with
            // COMPLEX_UNIT_PX so it is not scaled a second time.
            textSize = getResources().getDimension(R.dimen.text_size_16sp);
            // Stays empty until FavoriteListCallback supplies rows, so getCount returns 0 before
            // then.
            entries = new LinkedList<FavoriteItem>();
        }
        
        public void setEntries(List<FavoriteItem> favoriteItems)
        {
            entries = favoriteItems;
        }
        
        @Override
        public int getCount()
        {
            return entries.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return entries.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            
            // A recycled row still carries the previous item's state, so every visibility, tag and
            // listener below is set again on each call.
            View view = convertView;
            if (view == null) {
                view = LinearLayout.inflate(FavoriteActivity.this, R.layout.new_word_item, null);
            }
            
            TextView wordText = (TextView) view.findViewById(R.id.vocabulary_item_word_text_id);
            TextView pinyinText = (TextView) view.findViewById(R.id.vocabulary_item_pinyin_text_id);
            TextView dateText = (TextView) view.findViewById(R.id.vocabulary_item_date_text_id);
            TextView deleteBtn = (TextView) view.findViewById(R.id.vocabulary_item_detele_btn_id);
            TextView goNextBtn = (TextView) view.findViewById(R.id.vocabulary_item_gonext_btn_id);
            pinyinText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            
            FavoriteItem entry = entries.get(position);
            deleteBtn.setVisibility(View.GONE);
            // The delete control stays hidden and unwired on book rows, and deletion goes through
            // the long press instead.
            deleteBtn.setTag(null);
            deleteBtn.setOnClickListener(null);
            goNextBtn.setVisibility(View.VISIBLE);
            // The item travels in the tag, which EntryClickListener reads back. The long-press
            // listener passes this same view to the delete dialog.
            view.setTag(entry);
            view.setClickable(true);
            view.setOnClickListener(new EntryClickListener());
            view.setBackgroundResource(R.drawable.button_default_selector);
            
            // 长按删除
            view.setLongClickable(true);
            view.setOnLongClickListener(new DeleteLongClickListener());
            wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            // Meaning and word are joined with no separator, e.g. meaning "AB" and word "C" show
            // as "ABC".
            String fullMeaning = entry.meaning + entry.word;
            wordText.setText(fullMeaning);
            return view;
        }
    }
    
    /**
     * Returns true so the long press is consumed and the row's click listener does not also open
     * the book.
     */
    class DeleteLongClickListener implements View.OnLongClickListener
    {
        final FavoriteActivity activity = FavoriteActivity.this;

        private DeleteLongClickListener()
        {
        }
        
        @Override
        public boolean onLongClick(final View v)
        {
            ConfirmDialog dialog = new ConfirmDialog(FavoriteActivity.this);
            dialog.setMessage(R.string.delete_favorite_book_item_longclick);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new FavoriteCloseClickListener(this, dialog));
            // The positive listener receives the pressed row view, whose tag holds the
            // FavoriteItem being deleted.
            dialog.setPositiveListener(new FavoriteDeleteClickListener(this, v, dialog));
            dialog.show();
            return true;
        }
    }

    /**
     * Receives the rows that DataRequester builds from bookInfos for token 4004.
     */
    public class FavoriteListCallback implements BaseWorker.ResultCallback
    {
        @Override
        public void onResult(int requestType, Object result)
        {
            switch (requestType) {
                case 4004:
                    // The result list becomes both the activity's entries and the adapter's list,
                    // so later removals in the token 5 branch act on exactly what is shown.
                    entries = (List<FavoriteItem>) result;
                    adapter.setEntries(entries);
                    adapter.notifyDataSetChanged();
                    break;
                
                default:
                    DebugUtils.failWithCode(requestType);
                    break;
            }
        }
    }
    
    private class EntryClickListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            FavoriteItem item = (FavoriteItem) v.getTag();
            // Book types 2 to 7 open ExamGradedListActivity and pass the book type on as its type.
            // Type 1 branches on item.position: 1 opens GradeWordActivity, whose onCreate accepts
            // only type 1, and 2 opens ExamGradedListActivity with type 1. Any other position does
            // nothing, and any other book type goes to failWithCode.
            if (item.bookInfo.bookType == 2) {
                openExamList(item, 2);
            } else if (item.bookInfo.bookType == 3) {
                openExamList(item, 3);
            } else if (item.bookInfo.bookType == 5) {
                openExamList(item, 5);
            } else if (item.bookInfo.bookType == 4) {
                openExamList(item, 4);
            } else if (item.bookInfo.bookType == 6) {
                openExamList(item, 6);
            } else if (item.bookInfo.bookType == 7) {
                openExamList(item, 7);
            } else if (item.bookInfo.bookType == 1) {
                if (item.position == 1) {
                    Intent listIntent = new Intent(FavoriteActivity.this, GradeWordActivity.class);
                    listIntent.putExtra(GradeWordActivity.EXTRA_ID, item.bookInfo.bookId);
                    listIntent.putExtra(GradeWordActivity.EXTRA_TITLE, item.meaning);
                    listIntent.putExtra(GradeWordActivity.EXTRA_NAME, item.word);
                    listIntent.putExtra(GradeWordActivity.EXTRA_TYPE, item.position);
                    startActivity(listIntent);
                } else if (item.position == 2) {
                    Intent listIntent = new Intent(FavoriteActivity.this, ExamGradedListActivity.class);
                    listIntent.putExtra("text_id", item.bookInfo.bookId);
                    listIntent.putExtra("title", item.meaning);
                    listIntent.putExtra("name", item.word);
                    listIntent.putExtra("type", 1);
                    startActivity(listIntent);
                }
            } else {
                DebugUtils.failWithCode(item.bookInfo.bookType);
            }
        }
        
        /**
         * Passes the book id, the item's meaning as title and its word as name under the keys
         * text_id, title, name and type.
         */
        private void openExamList(FavoriteItem item, int type)
        {
            Intent listIntent = new Intent(FavoriteActivity.this, ExamGradedListActivity.class);
            listIntent.putExtra("text_id", item.bookInfo.bookId);
            listIntent.putExtra("title", item.meaning);
            listIntent.putExtra("name", item.word);
            listIntent.putExtra("type", type);
            startActivity(listIntent);
        }
    }

    @Override
    public void onResult(int token, Object result)
    {
        // Tokens 30 and 39 match those passed to loadBookList and loadFavoriteList in onResume;
        // 10006 is the sync result from SyncService, which calls back here too.
        switch (token) {
            // 收藏的书目列表
            case 30:
                bookInfos = (ArrayList<BookInfo>) result;
                // With no favorite books, the screen closes if there are no favorite words either.
                // Otherwise the book rows are cleared. Token 39, asked first, has set favoriteCount.
                if (bookInfos.size() == 0) {
                    if (favoriteCount == 0) {
                        finish();
                    } else {
                        entries.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Shown again after the last book was deleted here and a book added elsewhere.
                    headerText.setVisibility(View.VISIBLE);
                    // Each resume requests the rows again, and the 4004 result replaces entries
                    // wholesale.
                    DataRequester.getInstance().loadFavoriteDetails(4004, bookInfos, new FavoriteListCallback());
                }
                break;
            // 收藏的单词列表
            case 39:
                favoriteWords = (List<WordInfo>) result;
                // The count fills the placeholder of the header string, e.g. 3 favorite words put
                // 3 into lookup_with_my_favorite_word.
                favoriteCount = favoriteWords.size();
                String str = String.format(getResources().getString(R.string.lookup_with_my_favorite_word), favoriteCount);
                wordText.setText(str);
                break;
            case 5:
                // A null item changes nothing. Removal goes by equals, so an item that is not in
                // entries leaves the list unchanged.
                FavoriteItem favoriteItem = (FavoriteItem) result;
                if (favoriteItem != null) {
                    entries.remove(favoriteItem);
                    // Sync sends bookInfos, so the deleted book must leave it too, or the server
                    // keeps it.
                    bookInfos.remove(favoriteItem.bookInfo);
                    // Deleting the last book row closes the screen when there are no favorite
                    // words. Otherwise only the book caption is hidden and the word header stays.
                    if (entries.size() == 0) {
                        Toast.makeText(this, R.string.new_word_deleteall_toast_text, Toast.LENGTH_SHORT).show();
                        if (favoriteCount == 0) {
                            finish();
                        } else {
                            headerText.setVisibility(View.GONE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 10006:
                // Ends the sync started in onClick by hiding the spinner and bringing the sync
                // button back.
                syncText.setVisibility(View.VISIBLE);
                syncProgress.setVisibility(View.GONE);
                Toast.makeText(this, R.string.favorites_synchronization_success, Toast.LENGTH_SHORT).show();
                break;
            
            default:
                DebugUtils.failWithCode(token);
                break;
        }
    }
    
}
