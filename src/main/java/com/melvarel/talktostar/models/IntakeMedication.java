/*
 * Gson-parsed medication record that also travels as a Parcel. All sixteen fields are strings.
 * writeToParcel and the Parcel constructor handle them in one fixed order, so adding or moving a
 * field means changing both sides, or every later field shifts into the wrong slot. There are no
 * setters, so values come only from JSON or a Parcel. Unit, route and dose timing arrive under
 * *_name keys as text.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One active or past medication of the patient. medicationId is the record's id; medicineId is
 * the medicine itself.
 */
public class IntakeMedication implements Parcelable {

    /**
     * Here medication_id fills medicationId, while in IntakeAllergy the same key fills medicineId;
     * the two classes map it differently.
     */
    @SerializedName("medication_id")
    private String medicationId;

    @SerializedName("medicine_id")
    private String medicineId;

    @SerializedName("medicine_name")
    private String medicineName;

    @SerializedName("form")
    private String form;

    /**
     * Strength, quantity and refills are kept as the strings sent. No numeric parsing happens
     * here, so an empty or non-numeric value is kept as it is.
     */
    @SerializedName("strength")
    private String strength;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("notes")
    private String notes;

    @SerializedName("refills")
    private String refills;

    /**
     * The field and its getter keep the snake-case name start_date, unlike endDate beside it.
     */
    @SerializedName("start_date")
    private String start_date;

    /**
     * Both dates are kept as the raw strings from JSON, with no parsing or format check.
     */
    @SerializedName("end_date")
    private String endDate;

    @SerializedName("action_name")
    private String actionName;

    @SerializedName("dosage")
    private String dosage;

    @SerializedName("unit_name")
    private String unitName;

    @SerializedName("route_name")
    private String routeName;

    @SerializedName("dose_timing_name")
    private String doseTimingName;

    @SerializedName("dose_other_name")
    private String doseOtherName;

    public IntakeMedication() {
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

    public String getForm() {
        return form;
    }

    public String getStrength() {
        return strength;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getNotes() {
        return notes;
    }

    public String getRefills() {
        return refills;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getActionName() {
        return actionName;
    }

    public String getDosage() {
        return dosage;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getDoseTimingName() {
        return doseTimingName;
    }

    public String getDoseOtherName() {
        return doseOtherName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These sixteen writes, in this order, make up the whole Parcel layout. The constructor
        // reads them back by position, and null values are carried through.
        dest.writeString(this.medicationId);
        dest.writeString(this.medicineId);
        dest.writeString(this.medicineName);
        dest.writeString(this.form);
        dest.writeString(this.strength);
        dest.writeString(this.quantity);
        dest.writeString(this.notes);
        dest.writeString(this.refills);
        dest.writeString(this.start_date);
        dest.writeString(this.endDate);
        dest.writeString(this.actionName);
        dest.writeString(this.dosage);
        dest.writeString(this.unitName);
        dest.writeString(this.routeName);
        dest.writeString(this.doseTimingName);
        dest.writeString(this.doseOtherName);
    }

    protected IntakeMedication(Parcel in) {
        // Mirrors writeToParcel: the Nth value read here is whatever field was written Nth there.
        // For example, if a field were inserted after form on only one side, strength's value
        // would land in quantity, quantity's in notes, and so on down the list.
        this.medicationId = in.readString();
        this.medicineId = in.readString();
        this.medicineName = in.readString();
        this.form = in.readString();
        this.strength = in.readString();
        this.quantity = in.readString();
        this.notes = in.readString();
        this.refills = in.readString();
        this.start_date = in.readString();
        this.endDate = in.readString();
        this.actionName = in.readString();
        this.dosage = in.readString();
        this.unitName = in.readString();
        this.routeName = in.readString();
        this.doseTimingName = in.readString();
        this.doseOtherName = in.readString();
    }

    public static final Parcelable.Creator<IntakeMedication> CREATOR = new Parcelable.Creator<IntakeMedication>() {
        @Override
        public IntakeMedication createFromParcel(Parcel source) {
            return new IntakeMedication(source);
        }

        @Override
        public IntakeMedication[] newArray(int size) {
            return new IntakeMedication[size];
        }
    };
}
