/*
 * Copies the word string of each entry in the activity's words into wordNames, appending after
 * whatever wordNames already holds.
 */
package com.kk.dict.activity;

import com.kk.dict.user.favorite.FavoriteInfo;

class MyNewWordLoadRunnable implements Runnable {

    final MyNewWordActivity activity;

    MyNewWordLoadRunnable(MyNewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (FavoriteInfo.WordInfo info : activity.words) {
            activity.wordNames.add(info.word);
        }
    }
}
