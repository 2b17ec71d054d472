/*
 * Rebuilds Entity.EventInfo from a Parcel by reading four strings in the order they were written,
 * and allocates typed arrays for Parcelable array unmarshalling.
 */
package com.kk.dict.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class EventInfoCreator implements Parcelable.Creator<Entity.EventInfo> {

    @Override
    public Entity.EventInfo createFromParcel(Parcel in) {
        // Same order as EventInfo.writeToParcel.
        return new Entity.EventInfo(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public Entity.EventInfo[] newArray(int size) {
        return new Entity.EventInfo[size];
    }
}
