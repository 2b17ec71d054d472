/*
 * Confirm dialog button that deletes one search history entry, found by its entry word, from
 * storage and from the search screen's list, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.SearchHistoryTable;
import com.kk.dict.utils.WordQuery;
import com.kk.dict.view.ConfirmDialog;

class SearchHistoryDeleteListener implements View.OnClickListener {

    final SearchActivity searchActivity;
    final WordQuery historyItem;
    final ConfirmDialog dialog;

    SearchHistoryDeleteListener(SearchActivity activity, WordQuery item,
            ConfirmDialog confirmDialog) {
        searchActivity = activity;
        historyItem = item;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Remove the history entry from storage and from the list immediately
        SearchHistoryTable.delete(searchActivity, historyItem.entry.word);
        // List.remove(Object) drops the first element equal to historyItem. The adapter then
        // receives the list again and is redrawn.
        searchActivity.historyItems.remove(historyItem);
        searchActivity.historyAdapter.setItems(searchActivity.historyItems);
        searchActivity.historyAdapter.notifyDataSetChanged();
        // When the last entry is removed, the screen switches to search state 1, the same state
        // that is set after clearing all history.
        if (searchActivity.historyItems.size() <= 0) {
            searchActivity.setSearchState(1);
        }
        dialog.dismiss();
    }

}
