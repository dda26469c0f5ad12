/*
 * Holds a date and a description as strings, filled by Gson and carried between screens as a
 * Parcelable; with no setters, only Gson and the Parcel constructor give them values.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One upload in a visit's history: its date and description.
 */
public class UploadRecord implements Parcelable {

    private String date;

    private String description;

    public UploadRecord() {
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads date and then description, so a new field has to be added
        // at the same position in both methods.
        dest.writeString(this.date);
        dest.writeString(this.description);
    }

    protected UploadRecord(Parcel in) {
        this.date = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<UploadRecord> CREATOR = new Parcelable.Creator<UploadRecord>() {
        @Override
        public UploadRecord createFromParcel(Parcel source) {
            return new UploadRecord(source);
        }

        @Override
        public UploadRecord[] newArray(int size) {
            return new UploadRecord[size];
        }
    };
}
