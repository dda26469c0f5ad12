/*
 * Holds the four strings of one stored reading, which Gson fills from snake_case keys and which
 * are read only through getters. It is Parcelable so that VitalType can carry it nested inside its
 * own parcel.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One recorded vital reading: value, unit, date and who added it.
 */
public class VitalData implements Parcelable {

    @SerializedName("vital_value")
    private String vitalValue;

    @SerializedName("vital_unit")
    private String vitalUnit;

    @SerializedName("vital_date")
    private String vitalDate;

    @SerializedName("added_by")
    private String addedBy;

    public VitalData() {
    }

    public String getVitalValue() {
        return vitalValue;
    }

    public String getVitalUnit() {
        return vitalUnit;
    }

    public String getVitalDate() {
        return vitalDate;
    }

    public String getAddedBy() {
        return addedBy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order value, unit, date, added_by is the order the Parcel constructor reads; a null
        // string is written so that it reads back as null.
        dest.writeString(this.vitalValue);
        dest.writeString(this.vitalUnit);
        dest.writeString(this.vitalDate);
        dest.writeString(this.addedBy);
    }

    protected VitalData(Parcel in) {
        this.vitalValue = in.readString();
        this.vitalUnit = in.readString();
        this.vitalDate = in.readString();
        this.addedBy = in.readString();
    }

    /**
     * VitalType reads this nested object with readParcelable, which looks up this CREATOR on the
     * class named in the parcel.
     */
    public static final Parcelable.Creator<VitalData> CREATOR = new Parcelable.Creator<VitalData>() {
        @Override
        public VitalData createFromParcel(Parcel source) {
            return new VitalData(source);
        }

        @Override
        public VitalData[] newArray(int size) {
            return new VitalData[size];
        }
    };
}
