/*
 * Builds the pinyin table at runtime. The syllable keys of PinyinUtils.ORIGINAL_SYLLABLE_MAP are
 * sorted, split into sections under an upper-case initial, and laid out five to a row as buttons.
 * The title button and every syllable button share one click handler, which tells them apart by
 * identity; syllable buttons carry their text in the tag.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拼音表：全部无调音节按首字母分组，点一个音节由 PinyinSearchResultActivity 列出它的汉字。
 */
public class PinyinActivity extends BaseActivity implements View.OnClickListener {
    private static final int COLUMNS = 5;

    /**
     * 滚到一个位置时在它上面留出的距离
     */
    static int scrollOffset;
    ScrollView scrollView;
    private Button titleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinyin);
        titleButton = (Button) findViewById(R.id.button_title);
        titleButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.pinyin_scroll);
        // This is 12 dp converted to pixels; on a screen with density 2 it comes to 24.
        scrollOffset = (int) (12 * AppHelper.getScreenDensity(this));

        List<String> syllables = new ArrayList<String>(PinyinUtils.ORIGINAL_SYLLABLE_MAP.keySet());
        // Sorting puts syllables with the same first letter next to each other, which the
        // single-pass grouping below relies on.
        Collections.sort(syllables);
        LinearLayout container = (LinearLayout) findViewById(R.id.pinyin_container);
        LinearLayout row = null;
        // 0 never equals a syllable's first character, so the first syllable always opens a
        // section.
        char letter = 0;
        int column = 0;
        for (String syllable : syllables) {
            // 每个首字母一个标题
            if (syllable.charAt(0) != letter) {
                letter = syllable.charAt(0);
                TextView header = new TextView(this);
                header.setText(String.valueOf(Character.toUpperCase(letter)));
                header.setPadding(24, 12, 24, 12);
                header.setBackgroundResource(R.color.gray_f6f6f6);
                container.addView(header);
                // Resetting the column makes each section start on a fresh row, so row is always
                // created before its first use.
                column = 0;
            }
            // A new row starts at every fifth button. A section of 7 syllables gives rows of 5 and
            // 2, and the weight sum of 5 keeps the last two at one fifth of the width each.
            if (column++ % COLUMNS == 0) {
                row = new LinearLayout(this);
                row.setWeightSum(COLUMNS);
                container.addView(row);
            }
            Button button = new Button(this);
            button.setText(syllable);
            button.setTag(syllable);
            button.setOnClickListener(this);
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "pinyin_resume");
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is a syllable button, whose tag holds the syllable to search.
        if (v.equals(titleButton)) {
            finish();
        } else {
            Intent intent = new Intent(this, PinyinSearchResultActivity.class);
            intent.putExtra(PinyinSearchResultActivity.EXTRA_SEARCH, (String) v.getTag());
            startActivity(intent);
        }
    }
}
