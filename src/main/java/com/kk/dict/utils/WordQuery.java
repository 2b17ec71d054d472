/*
 * Holds a lookup word and a dictionary entry; the two-argument constructor fills only the entry
 * and leaves word null.
 */
package com.kk.dict.utils;

import com.kk.dict.data.db.entity.DictWordEntry;

public class WordQuery {
    public String word;
    public DictWordEntry entry;

    public WordQuery(){}

    public WordQuery(String word, String note){
        entry = new DictWordEntry();
        entry.word = word;
        entry.note = note;
    }

}
