/*
 * Scrolls the exam list to the first entry whose type equals the stored position value, scanning
 * entries in order. With no match, the list selection is left unchanged.
 */
package com.kk.dict.activity;

class ExamSelectItemRunnable implements Runnable {

    final ExamGradedListActivity.DetailItemReceiver holder;

    final int position;

    ExamSelectItemRunnable(ExamGradedListActivity.DetailItemReceiver holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        int size = holder.activity.entries.size();
        for (int i = 0; i < size; i++) {
            if (position == holder.activity.entries.get(i).type) {
                holder.activity.listView.setSelection(i);
                break;
            }
        }
    }
}
