package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A form under a clinical form category. No field of it is read yet, so it parcels nothing.
 */
public class ClinicalForm implements Parcelable {

    public ClinicalForm() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ClinicalForm(Parcel in) {
    }

    public static final Parcelable.Creator<ClinicalForm> CREATOR = new Parcelable.Creator<ClinicalForm>() {
        @Override
        public ClinicalForm createFromParcel(Parcel source) {
            return new ClinicalForm(source);
        }

        @Override
        public ClinicalForm[] newArray(int size) {
            return new ClinicalForm[size];
        }
    };
}
