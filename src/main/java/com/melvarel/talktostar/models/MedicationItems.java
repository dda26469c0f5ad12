/*
 * Holds one medication item's description, quantity and start and stop dates as strings, mapped
 * from JSON by Gson. It is Parcelable so it can travel inside LabRadiologyMaster. The four strings
 * go into the parcel and come back out in the same fixed order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a medication entry in the patient history.
 */
public class MedicationItems implements Parcelable {

    @SerializedName("item_description")
    private String itemDescription;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("stop_date")
    private String stopDate;

    public String getItemDescription() {
        return itemDescription;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public MedicationItems() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Quantity and dates stay strings exactly as received; nothing is parsed here, so an empty
        // or malformed value passes through unchanged.
        dest.writeString(this.itemDescription);
        dest.writeString(this.quantity);
        dest.writeString(this.startDate);
        dest.writeString(this.stopDate);
    }

    /**
     * Must mirror writeToParcel field by field, since a parcel carries positions, not names.
     */
    protected MedicationItems(Parcel in) {
        this.itemDescription = in.readString();
        this.quantity = in.readString();
        this.startDate = in.readString();
        this.stopDate = in.readString();
    }

    public static final Parcelable.Creator<MedicationItems> CREATOR = new Parcelable.Creator<MedicationItems>() {
        @Override
        public MedicationItems createFromParcel(Parcel source) {
            return new MedicationItems(source);
        }

        @Override
        public MedicationItems[] newArray(int size) {
            return new MedicationItems[size];
        }
    };
}
