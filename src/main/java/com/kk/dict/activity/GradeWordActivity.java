/*
 * Shows the characters of one textbook text and lets the user add or remove the book as a
 * favorite. DataRequester loads the list (token 4001) into a HanziListViewOfGrade together with an
 * index of its type 1 rows. The favorite state comes from AsyncDictDatabase: findBook (26) sets
 * the starting buttons, while addBook (28) and removeBooksByBookId (27) toggle them.
 * BookCollectionCallback handles all three results. The collecting and cancelling flags keep a
 * second request from going out while one is still pending.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.user.favorite.FavoriteInfo.BookInfo;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.view.HanziListViewOfGrade;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示语文同步课本里的汉字
 */
public class GradeWordActivity extends BaseActivity implements View.OnClickListener,BaseWorker.ResultCallback
{
    /**
     * Intent extras: id is the book id, title the screen title and name the text handed to the
     * list, and type must be 1.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_TYPE = "type";
    private Button backButton;
    private HanziListViewOfGrade resultList;
    private int bookId;
    private BookCollectionCallback collectionCallback;
    private Button collectButton;
    private Button cancelCollectButton;
    private int wordType;
    /**
     * True from sending addBook until token 28 returns, so repeated collect clicks send nothing.
     */
    private boolean collecting;
    /**
     * True from sending removeBooksByBookId until token 27 returns, so repeated cancel clicks send
     * nothing.
     */
    private boolean cancelling;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grade_word);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String words = intent.getStringExtra(EXTRA_NAME);
        bookId = intent.getIntExtra(EXTRA_ID, 0);
        wordType = intent.getIntExtra(EXTRA_TYPE, 0);
        // A missing title or name, a zero id or a type other than 1 closes the screen. All setup
        // sits in the else branch, so no view is wired in that case.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(words) || bookId == 0 || wordType != 1) {
            finish();
        } else {
            backButton = (Button) findViewById(R.id.grade_wrod_title_button_id);
            backButton.setOnClickListener(this);

            resultList = (HanziListViewOfGrade) findViewById(R.id.grade_wrod_result_listview_id);
            collectButton = (Button) findViewById(R.id.grade_wrod_header_collection_button_id);
            cancelCollectButton = (Button) findViewById(R.id.grade_wrod_header_cancel_collection_button_id);

            TextView titleText = (TextView) findViewById(R.id.grade_wrod_title_text_id);
            titleText.setText(title);
            resultList.setName(words);
            cancelCollectButton.setOnClickListener(this);
            collectButton.setOnClickListener(this);

            collectionCallback = new BookCollectionCallback();
            // The word list returns to this activity's onResult. The favorite lookup goes to
            // collectionCallback and queries type 1, the same type addBook stores.
            DataRequester.getInstance().loadWordsOfText(4001, 16L,
                    bookId, this);
            AsyncDictDatabase.getInstance(this).findBook(26,
                    this, bookId, 1, collectionCallback);
        }
    }

    @Override
    protected void onResume()
    {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "grade_word_resume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResult(int requestType, Object result)
    {
        switch (requestType) {
            case 4001:
                List<ListItem2> words = (List<ListItem2>)result;
                resultList.setLoaded(true);
                resultList.setItems(words);
                int size = words.size();
                ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
                // Each type 1 row becomes an index entry holding its data and its position in the
                // full list, e.g. types [1, 2, 2, 1] give entries for positions 0 and 3.
                for (int i = 0; i < size; i++) {                        
                    if (words.get(i).type == 1) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("text", words.get(i).data);
                        map.put("listViewindex", i);
                        listItems.add(map);
                    }
                }
                resultList.setIndexItems(listItems);
                break;
            
            default:
                DebugUtils.failWithCode(requestType);
                break;
        }
    }
    
    @Override
    public void onClick(View view)
    {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(cancelCollectButton)) {
            if (!cancelling) {
                AsyncDictDatabase.getInstance(this).removeBooksByBookId(
                        27, this, bookId, collectionCallback);
                cancelling = true;
            }
        } else if (view.equals(collectButton) && !collecting) {
            long currentTimeMillis = System.currentTimeMillis();
            // Stored with type 1, the type findBook looks up, and stamped with the current time.
            BookInfo bookInfo = new BookInfo(bookId, 1, currentTimeMillis);
            AsyncDictDatabase.getInstance(this).addBook(
                    28, this, bookInfo, collectionCallback);
            collecting = true;
        }
    }

    private class BookCollectionCallback implements AsyncHandlerBase.ResultCallback
    {
        @Override
        public void onResult(int token, Object result)
        {
            switch (token) {
                case 28:
                    collecting = false;
                    // On success the cancel button replaces the collect button. On failure the
                    // collect button stays so the user can try again.
                    if ((Boolean) result) {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                        Toast.makeText(GradeWordActivity.this, R.string.add_collection_recommend_toast_text,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);
                    }
                    break;
                case 26:
                    BookInfo info = (BookInfo)result;
                    // A null result means the book is not stored, so collect is shown and cancel
                    // hidden.
                    if (info == null) {
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);
                    } else {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 27:
                    cancelling = false;
                    // On success the collect button returns. On failure the cancel button stays so
                    // the removal can be retried.
                    if ((Boolean) result) {
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);
                        Toast.makeText(GradeWordActivity.this, R.string.cancel_collection_recommend_toast_text,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    DebugUtils.failWithCode(token);
                    break;
            }
        }
    }
}
