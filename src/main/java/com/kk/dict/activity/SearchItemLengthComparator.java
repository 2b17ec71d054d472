/*
 * Orders search results by the length of their entry word, so sorting with it puts shorter words
 * before longer ones.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.WordQuery;

import java.util.Comparator;

/**
 * Raw Comparator; a non-WordQuery argument throws ClassCastException in the casts.
 */
class SearchItemLengthComparator implements Comparator {

    final SearchActivity.SearchSorter sorter;

    SearchItemLengthComparator(SearchActivity.SearchSorter searchSorter) {
        sorter = searchSorter;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareItems((WordQuery) first, (WordQuery) second);
    }
    
    /**
     * Returns -1, 0 or 1 from the two word lengths; for example, a 2-character word against a
     * 4-character word gives -1. Words of equal length compare as 0, so a stable sort keeps them
     * in their previous order.
     */
    public int compareItems(WordQuery first, WordQuery second) {
        int firstLength = first.entry.word.length();
        int secondLength = second.entry.word.length();
        if (firstLength > secondLength) {
            return 1;
        } else if (firstLength < secondLength) {
            return -1;
        } else {
            return 0;
        }
    }

}
