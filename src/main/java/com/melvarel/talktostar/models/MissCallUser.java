/*
 * Holds only a caller's sender name, read from JSON by Gson and made Parcelable so it can be
 * passed between Android components.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One caller waiting in a doctor's queue.
 */
public class MissCallUser implements Parcelable {

    @SerializedName("sender_name")
    private String senderName;

    public MissCallUser() {
    }

    public String getSenderName() {
        return senderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a single string for the constructor to read back; the value may be null if the JSON
     * lacked sender_name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.senderName);
    }

    protected MissCallUser(Parcel in) {
        this.senderName = in.readString();
    }

    public static final Parcelable.Creator<MissCallUser> CREATOR = new Parcelable.Creator<MissCallUser>() {
        @Override
        public MissCallUser createFromParcel(Parcel source) {
            return new MissCallUser(source);
        }

        @Override
        public MissCallUser[] newArray(int size) {
            return new MissCallUser[size];
        }
    };
}
