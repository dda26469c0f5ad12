/*
 * Represents a patient mapped from JSON by Gson and made Parcelable so it can move between Android
 * components; every field is a string except the selection flag. A single Patient uses the scalar
 * fields, while a search response of the same class carries the hits in patients, each of them
 * again a Patient. writeToParcel and the Parcel constructor walk the fields in one fixed order.
 * Only beltSize and isSelected have setters.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One patient as listed, searched or edited on the kiosk. The same type also wraps the search
 * result list. isSelected is set on the device.
 */
public class Patient implements Parcelable {

    @SerializedName("patient_id")
    private String id;

    @SerializedName("patient_name")
    private String patientName;

    /**
     * Both a combined name with last_name and the separate patient_firstname and patient_lastname
     * keys are mapped; any key a reply omits leaves its field null.
     */
    @SerializedName("last_name")
    private String lastName;

    @SerializedName("patient_firstname")
    private String fName;

    @SerializedName("patient_lastname")
    private String lName;

    @SerializedName("mrn")
    private String mrn;

    @SerializedName("fin")
    private String fin;

    @SerializedName("gender")
    private String gender;

    @SerializedName("dob")
    private String dob;

    @SerializedName("age")
    private String age;

    /**
     * The field name differs from its key: the JSON key dobmonth lands in ageMonths.
     */
    @SerializedName("dobmonth")
    private String ageMonths;

    @SerializedName("phone_number")
    private String mobileNo;

    /**
     * Likewise, comments is filled from the reason_visit key.
     */
    @SerializedName("reason_visit")
    private String comments;

    /**
     * Kept as a string, so any arithmetic on the count needs parsing by the caller.
     */
    @SerializedName("total_count")
    private String totalCount;

    /**
     * Has a setter but no getter, so within this class its value is read only by writeToParcel.
     */
    @SerializedName("belt_size")
    private String beltSize;

    /**
     * A primitive, so it stays false when is_selected is missing from the JSON.
     */
    @SerializedName("is_selected")
    private boolean isSelected;

    @SerializedName("patients")
    private ArrayList<Patient> patients;

    public Patient() {
    }

    public String getId() {
        return id;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getMrn() {
        return mrn;
    }

    public String getFin() {
        return fin;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getAge() {
        return age;
    }

    public String getAgeMonths() {
        return ageMonths;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getComments() {
        return comments;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setBeltSize(String beltSize) {
        this.beltSize = beltSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<Patient> getPatients() {
        return patients;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.patientName);
        dest.writeString(this.lastName);
        dest.writeString(this.fName);
        dest.writeString(this.lName);
        dest.writeString(this.mrn);
        dest.writeString(this.fin);
        dest.writeString(this.gender);
        dest.writeString(this.dob);
        dest.writeString(this.age);
        dest.writeString(this.ageMonths);
        dest.writeString(this.mobileNo);
        dest.writeString(this.comments);
        dest.writeString(this.totalCount);
        dest.writeString(this.beltSize);
        // The flag is stored as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.patients);
    }

    protected Patient(Parcel in) {
        this.id = in.readString();
        this.patientName = in.readString();
        this.lastName = in.readString();
        this.fName = in.readString();
        this.lName = in.readString();
        this.mrn = in.readString();
        this.fin = in.readString();
        this.gender = in.readString();
        this.dob = in.readString();
        this.age = in.readString();
        this.ageMonths = in.readString();
        this.mobileNo = in.readString();
        this.comments = in.readString();
        this.totalCount = in.readString();
        this.beltSize = in.readString();
        this.isSelected = in.readByte() != 0;
        // The nested list is rebuilt recursively with this class's own CREATOR and comes back null
        // when a null list was written.
        this.patients = in.createTypedArrayList(Patient.CREATOR);
    }

    public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
