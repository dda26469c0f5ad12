/*
 * Gson-parsed allergy record that can also travel as a Parcel. writeToParcel writes the five
 * string fields, and the Parcel constructor reads them back in the same fixed order, so the two
 * must change together. There are no setters, so values come only from JSON or a Parcel.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One medication allergy of the patient. medicationId is the allergy record's id; medicineId is
 * the allergen medicine.
 */
public class IntakeAllergy implements Parcelable {

    /**
     * The names cross over here: the JSON key allergy_id fills medicationId, and the JSON key
     * medication_id fills medicineId. The field named medicationId does not hold the medication_id
     * key.
     */
    @SerializedName("allergy_id")
    private String medicationId;

    @SerializedName("medication_id")
    private String medicineId;

    @SerializedName("medicine_name")
    private String medicineName;

    @SerializedName("reaction")
    private String reaction;

    /**
     * The JSON key allergy_status is stored unchanged as a string.
     */
    @SerializedName("allergy_status")
    private String status;

    public IntakeAllergy() {
    }

    public String getMedicationId() {
        return medicationId;
    }

    public String getMedicineId() {
        return medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getReaction() {
        return reaction;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: medicationId, medicineId, medicineName, reaction,
        // status. The readString calls in the constructor must follow it exactly.
        dest.writeString(this.medicationId);
        dest.writeString(this.medicineId);
        dest.writeString(this.medicineName);
        dest.writeString(this.reaction);
        dest.writeString(this.status);
    }

    protected IntakeAllergy(Parcel in) {
        this.medicationId = in.readString();
        this.medicineId = in.readString();
        this.medicineName = in.readString();
        this.reaction = in.readString();
        this.status = in.readString();
    }

    public static final Parcelable.Creator<IntakeAllergy> CREATOR = new Parcelable.Creator<IntakeAllergy>() {
        @Override
        public IntakeAllergy createFromParcel(Parcel source) {
            return new IntakeAllergy(source);
        }

        @Override
        public IntakeAllergy[] newArray(int size) {
            return new IntakeAllergy[size];
        }
    };
}
