/*
 * Shows the word list for one text, in one of seven modes picked by an integer type, with a
 * catalog popup and a favorite toggle. onCreate reads the text id and type from the intent and
 * asks DataRequester for the entries under caller id 4003. It also asks AsyncDictDatabase for the
 * bookmark state under id 31, and ProviderCallback handles that lookup and the later add (29) and
 * remove (32) replies. onResult fills the list, which mixes header rows (status 1) and word rows
 * (status 2). Headers become popup entries that jump to their list position, and word rows get
 * their index in the collected word list. Tapping a one-character word opens DetailActivity with
 * the whole list, while longer words are played through ActionUtils.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.user.favorite.FavoriteInfo.BookInfo;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.Entity.ItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements BaseWorker.ResultCallback so DataRequester can deliver the loaded entries to
 * onResult.
 */
public class ExamGradedListActivity extends BaseActivity implements View.OnClickListener, BaseWorker.ResultCallback {


    /**
     * TITLE_KEY, NAME_KEY, TEXT_ID_KEY and TYPE_KEY name the intent extras read in onCreate.
     */
    public static final String  TITLE_KEY = "title";
    public static final String  NAME_KEY = "name";
    public static final String TEXT_ID_KEY = "text_id";
    public static final String TYPE_KEY = "type";
    /**
     * TEXT_KEY and LIST_VIEW_INDEX_KEY are keys of the popup item maps: the first is displayed,
     * the second holds the list row to jump to.
     */
    public static final String TEXT_KEY = "text";
    public static final String LIST_VIEW_INDEX_KEY = "listViewindex";


    /**
     * Identifies the text whose words are loaded, and is also the book id used when adding or
     * removing the favorite.
     */
    private int textId;
    private int type;
    private String title;
    private String name;
    private Button backButton;
    private TextView headerText;
    ListView listView;
    private TextView catalogText;
    /**
     * Stays null until the 4003 result arrives; ExamListAdapter reads it directly.
     */
    List<ItemInfo> entries;
    private DetailItemReceiver detailReceiver;

    private PopupWindow popupWindow;
    private ProviderCallback providerCallback;
    private int margin;

    private PopupItemClickListener itemClickListener;
    private List<HashMap<String, Object>> popupItems;
    private SimpleAdapter popupAdapter;

    private TextView popupCloseText;
    private Button collectButton;
    private Button cancelCollectButton;
    /**
     * Set when an add request is sent and cleared by callback 29, so repeated taps on collect send
     * one request at a time.
     */
    private boolean favoriteRequestPending;
    private boolean cancelRequestPending;
    private View popupHeaderLine;
    /**
     * Messages of the status-2 entries in list order; the index stored in each word entry's type
     * field points into this list.
     */
    private ArrayList<String> words;

    private ActionUtils wordPlayer;
    /**
     * Holds the multi-character word handed to the player; while it is non-empty, taps on further
     * long words are ignored.
     */
    String pendingWord;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_graded_list);

        // Both extras default to 0 when absent, so a missing type is caught by the check below.
        textId = getIntent().getIntExtra(TEXT_ID_KEY , 0);
        type = getIntent().getIntExtra(TYPE_KEY , 0);
        title = getIntent().getStringExtra(TITLE_KEY);
        name = getIntent().getStringExtra(NAME_KEY);

        // A text id of 0 is accepted; only a negative id or a missing type closes the activity
        // before any view or receiver is set up.
        if(textId < 0 || type == 0) {
            finish();
            return;
        }

        backButton = (Button)findViewById(R.id.button_title);
        headerText = (TextView)findViewById(R.id.exam_graded_list_text_header);
        listView = (ListView)findViewById(R.id.exam_graded_list_container);

        catalogText = (TextView)findViewById(R.id.exam_graded_list_word_list_catalog_text);
        collectButton = (Button)findViewById(R.id.exam_graded_header_collection_button_id);
        cancelCollectButton = (Button)findViewById(R.id.exam_graded_header_cancel_collection_button_id);
        TextView titleText = (TextView)findViewById(R.id.exam_graded_title_text_id);

        backButton.setOnClickListener(this);
        catalogText.setOnClickListener(this);
        cancelCollectButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        headerText.setText(name);

        providerCallback = new ProviderCallback();
        words = new ArrayList<String>();

        // Registered before loading starts; onDestroy unregisters it.
        registerDetailReceiver();

        // Each type uses its own DataRequester loader with caller id 4003 and the same bookmark
        // lookup (31), passing the type through. A type outside 1 to 7 loads nothing, but the
        // activity stays open.
        switch(type) {
            case 1:
                DataRequester.getInstance().loadGradeWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 1, providerCallback);

                catalogText.setText(R.string.grade_popupwindow_title_text_shengzimulu);
                titleText.setText(title);
                break;
            case 2:
                DataRequester.getInstance().loadPinyinWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 2, providerCallback);

                catalogText.setText(R.string.bihaushu_popupwindow_title_text_pinyin_selete);
                titleText.setText(title);
                break;
            case 3:
                DataRequester.getInstance().loadClassicalChineseWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 3, providerCallback);

                catalogText.setText(R.string.title_text_selete);
                titleText.setText(R.string.classical_chinese_text);
                break;
            case 4:
                DataRequester.getInstance().loadCompositionWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 4, providerCallback);

                catalogText.setText(R.string.title_text_selete);
                titleText.setText(R.string.composition_word);
                break;
            case 5:
                DataRequester.getInstance().loadDictationWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 5, providerCallback);

                catalogText.setText(R.string.title_text_selete);
                titleText.setText(R.string.word_dictation);
                break;
            case 6:
                DataRequester.getInstance().loadGeneralWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 6, providerCallback);

                catalogText.setText(R.string.title_text_selete);
                titleText.setText(R.string.word_general);
                break;
            case 7 :
                DataRequester.getInstance().loadIdiomDistinctionWords(4003, 16, textId, this);
                AsyncDictDatabase.getInstance(this).findBook(31, this, textId , 7, providerCallback);

                catalogText.setText(R.string.title_text_selete);
                titleText.setText(R.string.chengyu_bianxi);
                break;
        }

        // Reapplied as left padding after each background change on the catalog views, because
        // setting a background drawable can replace a view's padding.
        margin = getResources().getDimensionPixelSize(R.dimen.margin);
        // Must exist before initPopup, because the popup's SimpleAdapter is bound to this same
        // list and onResult later appends to it.
        popupItems = new LinkedList<HashMap<String, Object>>();
        initPopup();

        wordPlayer = new ActionUtils(this, new ExamClearListener(this));
    }


    @Override
    public void onResult(int callerId, Object result) {

        switch (callerId) {

            case 4003:
                entries = (List<ItemInfo>) result;
                listView.setAdapter(new ExamListAdapter());
                int size = entries.size();
                // For entries [header, word, word, header, word], popup items point to rows 0 and
                // 3, words gets three messages, and the word rows get type 0, 1 and 2.
                int wordIndex = 0;
                // Headers feed the catalog popup; words get their position in the word list
                for (int i = 0; i < size; i++) {

                    if(entries.get(i).status == 1) {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put(TEXT_KEY, entries.get(i).message);
                        map.put(LIST_VIEW_INDEX_KEY, i);
                        popupItems.add(map);
                    } else if(entries.get(i).status == 2) {
                        words.add(entries.get(i).message);
                        // The type field is reused to hold the word's index in words;
                        // WordClickListener sends it as the detail "index" and as the start
                        // position for playback.
                        entries.get(i).type = wordIndex;
                        wordIndex++;
                    }

                }
                // The popup list was changed in place, so its adapter has to be told to refresh.
                popupAdapter.notifyDataSetChanged();

                break;
            default:
                // Any other caller id is reported as a failure.
                DebugUtils.failWithCode(callerId);
                break;
        }
    }

    @Override
    protected void onResume() {
        // The status bar style is set before the base onResume runs.
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "exam_graded_list_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on which view was clicked; the collect branch also requires that no add
        // request is pending.
        if(v.equals(backButton)) {
            finish();
        } else if(v.equals(catalogText)) {
            // Opens the catalog under the header and flips the arrow background upward;
            // PopupDismissListener flips it back.
            popupWindow.showAsDropDown(headerText);
            catalogText.setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);
            catalogText.setPadding(margin, 0, 0, 0);
        } else if(v.equals(popupCloseText)) {
            popupWindow.dismiss();
        } else if(v.equals(cancelCollectButton)) {

            // Ignores further taps until callback 32 clears the flag.
            if(!cancelRequestPending) {
                AsyncDictDatabase.getInstance(this).removeBooksByBookId(32 , this, textId, providerCallback);
                cancelRequestPending = true;
            }

        } else if(v.equals(collectButton) && !favoriteRequestPending) {

            // Every known type is stored unchanged, with the current time. An unknown type is
            // reported and leaves the pending flag set, so later taps on collect are ignored.
            BookInfo bookInfo;
            if(type == 1) {
                bookInfo = new BookInfo(textId, 1,System.currentTimeMillis());
            } else if(type == 2) {
                bookInfo = new BookInfo(textId, 2,System.currentTimeMillis());
            } else if(type == 3){
                bookInfo = new BookInfo(textId, 3,System.currentTimeMillis());
            } else if(type == 4) {
                bookInfo = new BookInfo(textId, 4,System.currentTimeMillis());
            } else if(type == 5) {
                bookInfo = new BookInfo(textId, 5,System.currentTimeMillis());
            } else if(type == 6) {
                bookInfo = new BookInfo(textId, 6,System.currentTimeMillis());
            } else if(type == 7) {
                bookInfo = new BookInfo(textId, 7,System.currentTimeMillis());
            } else {
                DebugUtils.failWithCode(type);
                favoriteRequestPending = true;
                return;
            }

            // The outcome arrives in ProviderCallback as caller id 29.
            AsyncDictDatabase.getInstance(this).addBook(29 , this, bookInfo, providerCallback);
            favoriteRequestPending = true;

        }
    }

    /**
     * Builds the catalog popup as a grid bound to popupItems, so entries added by onResult appear
     * once the adapter is notified.
     */
    private void initPopup() {

        itemClickListener = new PopupItemClickListener();



        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View menuView = layoutInflater.inflate(R.layout.grade_word_list_popupwindow, null);

        GridView grid = (GridView) menuView.findViewById(R.id.popupwindow_gridview_id);

        // Only TEXT_KEY is shown, in the item's button view; LIST_VIEW_INDEX_KEY stays in the map
        // for PopupItemClickListener.
        popupAdapter = new SimpleAdapter(
                this,
                popupItems,
                R.layout.navigation_popupwindow_item,
                new String[] {TEXT_KEY},
                new int[] {R.id.bushouresult_poppupwindow_button_id});

        grid.setAdapter(popupAdapter);
        grid.setOnItemClickListener(itemClickListener);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        popupCloseText = (TextView) menuView.findViewById(R.id.popupwindow_close_popup_textview_id);
        popupHeaderLine = menuView.findViewById(R.id.popup_header_line_id);
        // The popup is full width and as tall as its content.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupDismissListener());

        popupCloseText.setOnClickListener(this);
        // The touch listener only restyles the close text; it returns false, so the click still
        // reaches onClick, which dismisses the popup.
        popupCloseText.setOnTouchListener(new PopupTouchListener());

    }

    /**
     * Listens for the detail list-item broadcast, which carries the index of the selected item.
     */
    private void registerDetailReceiver() {
        IntentFilter detailIntent = new IntentFilter();
        detailIntent.addAction("com.kk.dict.cidian.action.broadcast_detail_listitem_info");
        detailReceiver = new DetailItemReceiver();

        registerReceiver(detailReceiver, detailIntent);
    }

    @Override
    protected void onDestroy() {

        // The null check matters because onCreate can finish before registering the receiver.
        if(detailReceiver != null) {
            unregisterReceiver(detailReceiver);
        }

        super.onDestroy();
    }

    /**
     * Two row kinds share the list. A recycled view is reused only when its root id matches the
     * layout needed, so header rows are never rebound as word rows or the reverse.
     */
    public class ExamListAdapter extends BaseAdapter {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int index) {
            return entries.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ItemInfo itemInfo = entries.get(position);
            // A status other than 1 or 2 is reported, and the method then returns null.
            switch (itemInfo.status) {
                case 1:
                    view = getHeaderView(convertView, itemInfo.message);
                    break;
                case 2:
                    view = getContentView(position, convertView, itemInfo, itemInfo.pronunciation, itemInfo.definition);
                    break;
                default:
                    DebugUtils.failWithCode(itemInfo.status);
                    break;
            }
            return view;
        }

        private View getHeaderView(View convertView, String title) {

            FrameLayout fl = null;
            // Only a view whose root id marks it as a header is reused; anything else is inflated
            // fresh.
            if( convertView != null && convertView.getId() == R.id.frame_list_header ) {
                fl = (FrameLayout) convertView;
            } else {
                fl = (FrameLayout) inflater.inflate(R.layout.word_list_header, null);
            }
            TextView tv = (TextView) fl.findViewById(R.id.text_header);
            tv.setText(title);
            fl.setClickable(false);
            return fl;

        }


        /**
         * getView passes the pronunciation as word and the definition as pinyin; the pinyin text
         * view shows word, and the name view shows the entry's message.
         */
        private View getContentView(int position, View convertView, ItemInfo itemInfo, String word, String pinyin) {

            LinearLayout linearListContent = null;
            TextView nameText;
            TextView pinyinText;

            if( convertView != null && convertView.getId() == R.id.linear_list_content) {
                linearListContent = (LinearLayout) convertView;
            } else {
                linearListContent = (LinearLayout) inflater.inflate(R.layout.exam_list_content, null);
            }

            nameText = (TextView) linearListContent.findViewById(R.id.exam_list_content_name_text_id);
            pinyinText = (TextView) linearListContent.findViewById(R.id.exam_list_content_pinyin_text_id);
            nameText.setText(itemInfo.message);
            pinyinText.setText(word);
            // A new listener is attached on each bind, because a recycled row may now show a
            // different entry.
            linearListContent.setOnClickListener(new WordClickListener(itemInfo));
            linearListContent.setClickable(true);
            return linearListContent;

        }


    }


    /**
     * Maps a tapped catalog entry to the list row of its header, scrolls there, and closes the
     * popup.
     */
    private class PopupItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

           // The stored value is the entry's index in entries, recorded in onResult.
           int viewPosition = (Integer) popupItems.get(position).get(LIST_VIEW_INDEX_KEY);
            listView.setSelection(viewPosition);
            popupWindow.dismiss();

        }
    }

    private class PopupDismissListener implements android.widget.PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {

            catalogText.setBackgroundResource(R.drawable.recommend_expandablelist_group_down_selector);
            catalogText.setPadding(margin, 0, 0, 0);

        }



    }

    /**
     * While the close text is pressed, it shows the mode title and a highlighted header; on
     * release both are cleared.
     */
    private class PopupTouchListener implements android.view.View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if(type == 2) {
                        // Only types 1 and 2 set a title here; other types show the highlight with
                        // whatever text is current.
                        popupCloseText.setText(R.string.bihaushu_popupwindow_title_text_pinyin_selete);
                    } else if(type == 1) {
                        popupCloseText.setText(R.string.grade_popupwindow_title_text_shengzimulu);
                    }

                    popupHeaderLine.setBackgroundResource(R.drawable.popup_header_background);
                    popupCloseText.setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);

                    popupCloseText.setPadding(margin, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_UP:

                    popupCloseText.setText("");
                    popupHeaderLine.setBackgroundResource(android.R.color.transparent);
                    popupCloseText.setBackgroundResource(android.R.color.transparent);
                    break;
            }
            // Returning false leaves the touch unconsumed, so the click listener still fires.
            return false;
        }
    }

    /**
     * Handles the bookmark lookup (31), add (29) and remove (32) replies by showing either collect
     * or cancel-collect, never both.
     */
    private class ProviderCallback implements AsyncHandlerBase.ResultCallback {

        @Override
        public void onResult(int callerId, Object result) {
            BookInfo info;
            switch(callerId) {
                case 31:
                    info = (BookInfo) result;
                    // A null lookup result means the text is not a favorite, so collect is
                    // offered.
                    if(info == null) {

                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);

                    } else {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);

                    }
                    break;
                case 29:
                    favoriteRequestPending = false;
                    // A failed add leaves collect visible so the user can try again.
                    boolean added = (Boolean) result;
                    if(added) {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                        Toast.makeText(ExamGradedListActivity.this, R.string.add_collection_recommend_toast_text, Toast.LENGTH_SHORT).show();
                    } else {
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);
                    }
                    break;
                case 32:
                    cancelRequestPending = false;

                    // A failed remove keeps cancel-collect visible, and the cleared flag allows a
                    // retry.
                    boolean removed = (Boolean)result;
                    if(removed) {
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);
                        Toast.makeText(ExamGradedListActivity.this, R.string.cancel_collection_recommend_toast_text, Toast.LENGTH_SHORT).show();
                    } else {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    DebugUtils.failWithCode(callerId);
                    break;
            }

        }
    }

    /**
     * Receives the detail list-item broadcast and hands the index to ExamSelectItemRunnable.
     */
    class DetailItemReceiver extends BroadcastReceiver {

        final ExamGradedListActivity activity = ExamGradedListActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.kk.dict.cidian.action.broadcast_detail_listitem_info")) {

                // The index defaults to 0 when the extra is missing.
                int index = intent.getIntExtra("param_detail_listitem_index", 0);
                Handler handler = new Handler();
                // Posting through a Handler runs the selection after onReceive returns, on the
                // thread that received the broadcast.
                handler.post(new ExamSelectItemRunnable(this ,index));
            }

        }

    }

    /**
     * Each word row gets its own listener holding its entry.
     */
    private class WordClickListener implements View.OnClickListener {

        ItemInfo item;
        public WordClickListener(ItemInfo item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            // A one-character entry opens the detail page; a longer one is played; an empty
            // message is reported.
            if(item.message.length() == 1) {
                Intent detailIntent = new Intent(ExamGradedListActivity.this ,DetailActivity.class);
                // DetailActivity gets the whole word list and the entry's index in it, so it can
                // start at this word.
                detailIntent.putExtra("list", words);
                detailIntent.putExtra("index", item.type);
                detailIntent.putExtra("isadd_history", true);
                detailIntent.putExtra("id", AppHelper.getWordId(item.message));
                startActivity(detailIntent);
            } else if(item.message.length() > 1) {

                // Playback starts only when no word is pending, beginning at this entry's index in
                // words.
                if(TextUtils.isEmpty(pendingWord)) {
                    pendingWord = item.message;
                    wordPlayer.play(words, item.type, 1, true);
                }
            } else {
                DebugUtils.failWithMessage(item.message);
            }
        }
    }
}
