/*
 * Shows a tabbed, swipeable set of recommendation pages built from one asynchronous data request.
 * onCreate asks DataRequester for work 4000 with this activity as the callback. onResult then
 * creates one tab label and one page for each entry in the result's words list. Each page holds an
 * ExpandableListView of groups and their vocabulary children. Tabs, pages and the expandedGroups
 * map all use the same page position, so they must stay the same length and order. Tapping a tab
 * or swiping moves the pager, which slides the thumb bar under the tabs and recolors them; tapping
 * a child opens a detail screen chosen by the item's type.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.database.PressDao.PressItem;
import com.kk.dict.database.VocabularyQuery.VocabularyItem;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 精选
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener, BaseWorker.ResultCallback {

    /**
     * Row of tab labels; onResult fills it with one TextView per page.
     */
    private LinearLayout summaryLine;
    private ViewPager viewPager;
    /**
     * Prebuilt page views, one per result word, where the list index equals the pager position;
     * SummaryPagerAdapter only attaches and detaches these views and never creates them.
     */
    private LinkedList<View> summaryViews;
    private LayoutInflater layoutInflater;
    private Resources resources;
    public static final String SHOW_SLIDING_VIEW = "SHOW_SLIDINGVIEW";
    private Entity.ResultGroups recommendData;
    private View thumbView;
    private Button titleButton;
    /**
     * Tab labels in the same order as summaryViews, used by onPageSelected to recolor the previous
     * tab and the current tab.
     */
    private List<TextView> summaryTexts;
    /**
     * Maps a page index to the position of the one expanded group on that page, or -1; onResult
     * seeds every page with -1 before GroupClickListener can read it.
     */
    Map<Integer, Integer> expandedGroups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend);
        summaryTexts = new ArrayList<TextView>();
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        resources = getResources();
        titleButton = (Button) findViewById(R.id.button_title);
        titleButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.recommend_viewpager_id);
        summaryLine = (LinearLayout) findViewById(R.id.recommend_summary_Buuton_line_id);
        thumbView = findViewById(R.id.recommend_thumb_id);
        summaryViews = new LinkedList<View>();
        // The first argument is the work id that onResult switches on; results for any other id
        // are ignored.
        DataRequester.getInstance().requestData(4000, 3L, 3L, 79L, this);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        expandedGroups = new HashMap<Integer, Integer>();
    }

    @Override
    public void onResult(int workId, Object result) {
        switch (workId) {
            case 4000:
                recommendData = (Entity.ResultGroups) result;
                // The words list sets the page count; groups and subGroups are read at the same
                // indexes, so each needs at least this many entries.
                final int size = recommendData.words.size();
                // With an empty result no tabs, pages or adapter are created, and the thumb is
                // never made visible.
                if (size > 0) {
                    addSummaryButtons(size);
                    setThumbWidth(size);
                    for (int i = 0; i < size; i++) {
                        final View summaryLayout = getLayoutInflater().inflate(
                                R.layout.recommend_summary, null);
                        final ExpandableListView listView = (ExpandableListView) summaryLayout
                                .findViewById(R.id.recommend_expandablelistview_id);
                        listView.setOnChildClickListener(new ChildClickListener());
                        listView.setOnGroupClickListener(new GroupClickListener(listView, i));
                        // The footer is added before setAdapter, which older ListView versions
                        // require for header and footer views.
                        listView.addFooterView(getLayoutInflater().inflate(R.layout.watermark, null));
                        listView.setAdapter(new SummaryExpandableAdapter(
                                recommendData.groups.get(i), recommendData.subGroups
                                        .get(i)));
                        // Starts each page with no group expanded, so the first tap on that page
                        // takes the expand branch in GroupClickListener.
                        expandedGroups.put(i, -1);
                        summaryViews.add(summaryLayout);

                    }
                    // Set only once all pages exist, because getCount reads summaryViews.size()
                    // directly.
                    viewPager.setAdapter(new SummaryPagerAdapter());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "recommend_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 添加摘要按钮
     *
     * @param count
     */
    private void addSummaryButtons(int count) {
        // Builds one equally wide tab per page: a width of 0 with weight 1 splits the row evenly,
        // so three tabs each get a third.
        float fontSize = resources.getDimension(R.dimen.text_size_16sp);
        int textColor = resources.getColor(R.drawable.recommend_summary_button_color_selector);
        for (int i = 0; i < count; i++) {
            TextView summary = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.setMargins(0, 0, 0, 0);
            summary.setLayoutParams(params);
            String name = recommendData.words.get(i).name;
            // A tab with an empty name is still added to the row and to summaryTexts, which keeps
            // indexes aligned with pages, but it gets no text, style or click listener.
            if (!TextUtils.isEmpty(name)) {
                summary.setTag(name);
                summary.setText(name);
                summary.setTextColor(textColor);
                summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                summary.setBackgroundResource(R.drawable.lookup_button_selector);
                // Each tab keeps its own index, so a tap jumps straight to that page.
                summary.setOnClickListener(new PageSwitchClickListener(i));
                summary.setGravity(Gravity.CENTER);
            }
            summaryLine.addView(summary);
            summaryTexts.add(summary);
        }
    }

    /**
     * Sizes the thumb to one tab's width; with a 1080 px screen and 3 pages it becomes 360 px.
     * count is never 0 here because onResult calls this only when size > 0.
     */
    private void setThumbWidth(int count) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
        params.width = AppHelper.getScreenWidth(this) / count;
        thumbView.setLayoutParams(params);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Tracks the last selected page, so the thumb slides from there and that tab's color can be
     * reset.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            final AnimationSet animationSet = new AnimationSet(true);
            // RELATIVE_TO_SELF measures X in multiples of the thumb's own width, which equals one
            // tab width. Moving from page 0 to page 2 slides a 360 px thumb 2 × 360 = 720 px. The
            // thumb's layout position stays at tab 0, and each animation starts from lastPosition.
            final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    lastPosition, Animation.RELATIVE_TO_SELF, position,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(100);
            animationSet.addAnimation(translateAnimation);
            // fillAfter keeps the thumb at its end offset after the animation finishes; without it
            // the thumb would snap back to the first tab.
            animationSet.setFillAfter(true);
            thumbView.startAnimation(animationSet); // 开始移动按钮下面的滚动条
            // The old tab is reset before the new one is highlighted, so when position equals
            // lastPosition the tab ends up highlighted.
            summaryTexts.get(lastPosition).setTextColor(resources.getColor(R.color.text_gray_333333));
            summaryTexts.get(position).setTextColor(resources.getColor(R.color.text_red_ff3b30));
            // Must come last, after both the animation and the old-tab reset have used the
            // previous value.
            lastPosition = position;
        }
    }

    /**
     * Pager adapter over the prebuilt page views; the same view objects are attached again rather
     * than rebuilt, so each page keeps its own list, adapter and listeners.
     */
    private class SummaryPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(summaryViews.get(position));

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return summaryViews.size();
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject can compare by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(summaryViews.get(position));
            return summaryViews.get(position);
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
            // Returning null means the pager saves no adapter state; pages come only from
            // onResult.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    /**
     * Two-level list for one page: groups holds PressItem entries and children.get(g) holds the
     * vocabulary items shown under group g, so children must have one list per group.
     */
    private class SummaryExpandableAdapter extends BaseExpandableListAdapter {
        private List<PressItem> groups;
        private List<List<VocabularyItem>> children;

        public SummaryExpandableAdapter(List<PressItem> groups, List<List<VocabularyItem>> children) {
            this.groups = groups;
            this.children = children;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, and hasStableIds returns false, so the list does not rely on
            // them across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // convertView is reused when the list recycles a row; otherwise the group layout is
            // inflated.
            LinearLayout ll = (LinearLayout) convertView;
            if (ll == null) {
                ll = (LinearLayout) layoutInflater.inflate(
                        R.layout.recommend_listview_group_view, null);
            }
            TextView textView = (TextView) ll
                    .findViewById(R.id.recommend_Press_name_text);
            textView.setText(groups.get(groupPosition).name);
            // The background follows the expansion state; after GroupClickListener expands or
            // collapses a group, the row is rebound with the new isExpanded value.
            if (isExpanded) {
                textView.setBackgroundResource(R.drawable.recommend_expandablelist_group_up);
            } else {
                textView.setBackgroundResource(R.drawable.recommend_expandablelist_group_down);
            }
            return ll;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            LinearLayout ll = (LinearLayout) convertView;
            if (ll == null) {
                ll = (LinearLayout) layoutInflater.inflate(
                        R.layout.recommend_listview_children_view, null);
            }
            TextView nameText = (TextView) ll
                    .findViewById(R.id.recommend_vocabulary_name_text);
            TextView detailText = (TextView) ll
                    .findViewById(R.id.recommend_vocabulary_detail_text);
            VocabularyItem item = children.get(groupPosition).get(childPosition);
            nameText.setText(item.name);
            detailText.setText(item.description);
            // The item is stored on the row so ChildClickListener can read it from the clicked
            // view without indexing the data again.
            ll.setTag(item);
            return ll;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Tab click handler; setCurrentItem changes the page, which triggers onPageSelected to move
     * the thumb and recolor the tabs.
     */
    private class PageSwitchClickListener implements View.OnClickListener {
        private int position;

        public PageSwitchClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    private class ChildClickListener implements
            ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // Relies on getChildView having tagged every child row with its VocabularyItem.
            VocabularyItem item = (VocabularyItem) v.getTag();
            // Type 1 opens GradeWordActivity with the item's fields. Type 2 opens
            // ExamGradedListActivity, passing the id as text_id and a fixed type of 1 instead of
            // the item's type.
            if (item.type == 1) {
                Intent gradeWordIntent = new Intent(RecommendActivity.this, GradeWordActivity.class);
                gradeWordIntent.putExtra("id", item.id);
                gradeWordIntent.putExtra("title", item.title);
                gradeWordIntent.putExtra("name", item.name);
                gradeWordIntent.putExtra("description", item.description);
                gradeWordIntent.putExtra("type", item.type);
                startActivity(gradeWordIntent);
            } else if (item.type == 2) {
                Intent examIntent = new Intent(RecommendActivity.this, ExamGradedListActivity.class);
                examIntent.putExtra("text_id", item.id);
                examIntent.putExtra("title", item.title);
                examIntent.putExtra("name", item.name);
                examIntent.putExtra("type", 1);
                startActivity(examIntent);
            }
            // The click is consumed for every type, including types that open nothing.
            return true;
        }

    }

    /**
     * Holds its page's own list and index, so one shared expandedGroups map can serve all pages.
     */
    private class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        ExpandableListView listView;
        int pageIndex;

        public GroupClickListener(ExpandableListView listView, int pageIndex) {
            this.listView = listView;
            this.pageIndex = pageIndex;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int clickedGroupPosition,
                long id) {
            // expandedGroups is keyed by pageIndex and holds the expanded group on that page, or -1
            // for none. The result is at most one
            // open group per page.
            if (expandedGroups.get(pageIndex) == -1) {
                // setSelectedGroup scrolls the list so the newly opened group comes into view.
                listView.expandGroup(clickedGroupPosition);
                listView.setSelectedGroup(clickedGroupPosition);
                expandedGroups.put(pageIndex, clickedGroupPosition);
            } else if (expandedGroups.get(pageIndex) == clickedGroupPosition) {
                listView.collapseGroup(clickedGroupPosition);
                expandedGroups.put(pageIndex, -1);
            } else {
                // For example, on a page where group 2 is open and group 5 is tapped, group 2
                // collapses, group 5 expands and is selected, and the map entry becomes 5.
                listView.collapseGroup(expandedGroups.get(pageIndex));
                listView.expandGroup(clickedGroupPosition);
                listView.setSelectedGroup(clickedGroupPosition);
                expandedGroups.put(pageIndex, clickedGroupPosition);
            }
            // Returning true stops the list's own expand and collapse handling, so only this
            // listener changes expansion.
            return true;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title button is registered with this listener, and it closes the screen.
        if (v.equals(titleButton)) {
            finish();
        }
    }

}
