/*
 * Keeps the style chooser's two tabs in step with the ViewPager. When a page is selected, it
 * records the choice in the activity's static styleIndex and in currentPage. It then shows the
 * marker image of the chosen tab, hides the other one, and swaps the selected and normal text
 * colours between the two labels.
 */
package com.kk.dict.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class ChooseStylePageListener implements ViewPager.OnPageChangeListener {

    final ChooseStyleActivity activity;

    final int colorSelected;

    final int colorNormal;

    ChooseStylePageListener(ChooseStyleActivity activity, int colorSelected,
            int colorNormal) {
        this.activity = activity;
        this.colorSelected = colorSelected;
        this.colorNormal = colorNormal;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 and 1 are handled; any other position leaves styleIndex, currentPage and
        // the tab views as they were.
        if (position == 0) {
            ChooseStyleActivity.styleIndex = 0;
            activity.mineImage.setVisibility(View.VISIBLE);
            activity.mineText.setTextColor(colorSelected);
            activity.previewText.setTextColor(colorNormal);
            activity.previewImage.setVisibility(View.INVISIBLE);
            activity.currentPage = 0;
        } else if (position == 1) {
            ChooseStyleActivity.styleIndex = 1;
            activity.mineImage.setVisibility(View.INVISIBLE);
            activity.previewImage.setVisibility(View.VISIBLE);
            activity.mineText.setTextColor(colorNormal);
            activity.previewText.setTextColor(colorSelected);
            activity.currentPage = 1;
        }
    }
}
