/*
 * Confirm dialog button that wipes all search history from storage and then updates the search
 * screen's list to match.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.SearchHistoryTable;
import com.kk.dict.view.ConfirmDialog;

class SearchClearHistoryListener implements View.OnClickListener {

    final SearchActivity searchActivity;
    final ConfirmDialog dialog;

    SearchClearHistoryListener(SearchActivity activity, ConfirmDialog confirmDialog) {
        searchActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Clear all search history
        SearchHistoryTable.clearAll(searchActivity);
        // The list is reloaded and given to the adapter before notifyDataSetChanged, so the redraw
        // uses the reloaded items. After that the screen switches to search state 1 and the dialog
        // closes.
        searchActivity.reloadHistory();
        searchActivity.historyAdapter.setItems(searchActivity.historyItems);
        searchActivity.historyAdapter.notifyDataSetChanged();
        searchActivity.setSearchState(1);
        dialog.dismiss();
    }

}
