/*
 * Rebuilds FavoriteInfo.BookInfo objects from a Parcel and serves as that class's CREATOR.
 */
package com.kk.dict.user.favorite;

import android.os.Parcel;
import android.os.Parcelable;

final class BookInfoCreator implements Parcelable.Creator {

    @Override
    public FavoriteInfo.BookInfo createFromParcel(Parcel in) {
        return createBookInfo(in);
    }

    @Override
    public FavoriteInfo.BookInfo[] newArray(int size) {
        return createBookInfoArray(size);
    }

    /**
     * Create a BookInfo object from a Parcel.
     *
     * @param in The Parcel to use.
     */
    public FavoriteInfo.BookInfo createBookInfo(Parcel in) {
        FavoriteInfo.BookInfo si = new FavoriteInfo.BookInfo();
        // Fields are read in the order writeToParcel writes them: flag, id, time, type. Changing
        // either side alone would shift every value.
        si.bookFlag = in.readInt();
        si.bookId = in.readInt();
        si.bookTime = in.readLong();
        si.bookType = in.readInt();
        return si;
    }

    /**
     * Create a BookInfo[] of the desired length.
     *
     * @param size How big of an array to create.
     * @return A new, empty BookInfo[] of the desired size.
     */
    public FavoriteInfo.BookInfo[] createBookInfoArray(int size) {
        // Returns the bare array, with every slot null until the caller fills it.
        return new FavoriteInfo.BookInfo[size];
    }
}
