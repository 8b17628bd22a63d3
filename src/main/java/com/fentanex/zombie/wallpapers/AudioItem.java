/*
 * Parcelable holder with no fields: writeToParcel writes nothing, and CREATOR builds a fresh
 * instance without reading the parcel.
 */
package com.fentanex.zombie.wallpapers;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public final AudioItem createFromParcel(Parcel parcelIn) {
            return new AudioItem((byte) 0);
        }

        @Override
        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private AudioItem() {
    }

    /**
     * The byte argument is ignored, and this overload gives CREATOR a way to reach the private
     * constructor.
     */
    AudioItem(byte b) {
        this();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcelOut, int flags) {}
}
