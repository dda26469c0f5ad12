/*
 * Holds one history entry, its id, creation time and doctor, together with nested lists of
 * LabRadiology investigations and MedicationItems, mapped from JSON by Gson. As a Parcelable it
 * writes the three strings and then the two typed lists. The Parcel constructor rebuilds them in
 * the same order, using each element type's CREATOR.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One order (or medication entry) in the patient history, with its investigations.
 */
public class LabRadiologyMaster implements Parcelable {

    @SerializedName("investigation_id")
    private String id;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("doctor_name")
    private String doctorName;

    @SerializedName("lab_radiology")
    private ArrayList<LabRadiology> labRadiologyArrayList;

    /**
     * The items of a medication entry; an order has none.
     */
    @SerializedName("medication_items")
    private ArrayList<MedicationItems> medicationItems;

    public LabRadiologyMaster() {
    }

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public ArrayList<LabRadiology> getLabRadiologyArrayList() {
        return labRadiologyArrayList;
    }

    public ArrayList<MedicationItems> getMedicationItems() {
        return medicationItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.doctorName);
        // writeTypedList writes a null list as a marker, so an entry without medication items is
        // read back as null rather than as an empty list.
        dest.writeTypedList(this.labRadiologyArrayList);
        dest.writeTypedList(this.medicationItems);
    }

    protected LabRadiologyMaster(Parcel in) {
        this.id = in.readString();
        this.createdAt = in.readString();
        this.doctorName = in.readString();
        // Each list is rebuilt with its element's CREATOR in write order; swapping these two lines
        // would parse investigation bytes as medication items.
        this.labRadiologyArrayList = in.createTypedArrayList(LabRadiology.CREATOR);
        this.medicationItems = in.createTypedArrayList(MedicationItems.CREATOR);
    }

    public static final Parcelable.Creator<LabRadiologyMaster> CREATOR = new Parcelable.Creator<LabRadiologyMaster>() {
        @Override
        public LabRadiologyMaster createFromParcel(Parcel source) {
            return new LabRadiologyMaster(source);
        }

        @Override
        public LabRadiologyMaster[] newArray(int size) {
            return new LabRadiologyMaster[size];
        }
    };
}
