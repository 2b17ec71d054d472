/*
 * Comparator that orders CizuResultActivity entries by the char length of their word, so an
 * ascending sort puts shorter words first.
 */
package com.kk.dict.activity;

import java.util.Comparator;

class CizuLengthComparator implements Comparator<CizuResultActivity.Entry> {
    final CizuResultActivity activity;

    CizuLengthComparator(final CizuResultActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int compare(final CizuResultActivity.Entry lhs, final CizuResultActivity.Entry rhs) {
        final int lhsLength = lhs.word.length();
        final int rhsLength = rhs.word.length();
        // Only -1, 0 or 1 is returned; e.g. lengths 3 against 2 give 1, and equal lengths give 0.
        if (lhsLength > rhsLength) {
            return 1;
        }
        if (lhsLength < rhsLength) {
            return -1;
        }
        return 0;
    }
}
