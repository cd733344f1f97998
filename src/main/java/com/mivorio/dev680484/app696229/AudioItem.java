/*
 * Parcelable holder for a single URI string. writeToParcel writes only that string and CREATOR
 * reads it back, so any field added here must be written and read at matching positions in both.
 */
package com.mivorio.dev680484.app696229;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio that a Paused broadcast carries.
 */
public class AudioItem implements Parcelable {
    final String uri;

    public AudioItem(String uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem(source.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
