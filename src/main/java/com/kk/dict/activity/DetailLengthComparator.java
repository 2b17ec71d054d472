/*
 * Raw Comparator that orders strings by length alone, shorter first. Equal lengths give 0, so a
 * stable sort keeps those strings in their original relative order.
 */
package com.kk.dict.activity;

import java.util.Comparator;

class DetailLengthComparator implements Comparator {

    final DetailActivity activity;

    DetailLengthComparator(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareLength((String) o1, (String) o2);
    }

    public int compareLength(String o1, String o2) {
        return o1.length() == o2.length() ? 0 : o1.length() > o2.length() ? 1
                : -1;
    }
}
