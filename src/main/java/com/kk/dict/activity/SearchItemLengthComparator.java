package com.kk.dict.activity;

import java.util.Comparator;

/**
 * Raw Comparator; a non-SearchItem argument throws ClassCastException in the casts.
 */
class SearchItemLengthComparator implements Comparator {

    final SearchActivity.SearchSorter sorter;

    SearchItemLengthComparator(SearchActivity.SearchSorter searchSorter) {
        sorter = searchSorter;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareItems((SearchActivity.SearchItem) first, (SearchActivity.SearchItem) second);
    }
    
    /**
     * Orders by word length, shorter first. For example, "ab" vs "abc" gives -1, and equal lengths
     * give 0.
     */
    public int compareItems(SearchActivity.SearchItem first, SearchActivity.SearchItem second) {
        int intLengthI = first.entry.word.length();
        int intLengthJ = second.entry.word.length();
        if (intLengthI > intLengthJ) {
            return 1;
        } else if (intLengthI < intLengthJ) {
            return -1;
        } else {
            return 0;
        }
    }

}
