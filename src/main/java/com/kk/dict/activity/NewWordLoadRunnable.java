/*
 * Copies the word string of each entry in the activity's words into wordNames, appending after
 * whatever wordNames already holds.
 */
package com.kk.dict.activity;

import com.kk.dict.cidian.provider.WordDao;

class NewWordLoadRunnable implements Runnable {

    final NewWordActivity activity;

    NewWordLoadRunnable(NewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (WordDao.WordInfo info : activity.words) {
            activity.wordNames.add(info.word);
        }
    }
}
