/*
 * Carries one investigation's date, description and service id, read from JSON by Gson and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the three strings in the same order, and CREATOR is what Parcel and LabRadiologyMaster use to
 * rebuild instances.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One investigation (lab or radiology service) of an order in the patient history.
 */
public class LabRadiology implements Parcelable {

    @SerializedName("encounter_date_time")
    private String encounterDate;

    @SerializedName("service_desc")
    private String serviceDesc;

    @SerializedName("service_id")
    private String serviceId;

    public LabRadiology() {
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.encounterDate);
        dest.writeString(this.serviceDesc);
        dest.writeString(this.serviceId);
    }

    /**
     * Reads back in the exact write order; a new field must be inserted at the same position in
     * both methods, or the strings shift into the wrong fields.
     */
    protected LabRadiology(Parcel in) {
        this.encounterDate = in.readString();
        this.serviceDesc = in.readString();
        this.serviceId = in.readString();
    }

    public static final Parcelable.Creator<LabRadiology> CREATOR = new Parcelable.Creator<LabRadiology>() {
        @Override
        public LabRadiology createFromParcel(Parcel source) {
            return new LabRadiology(source);
        }

        @Override
        public LabRadiology[] newArray(int size) {
            return new LabRadiology[size];
        }
    };
}
