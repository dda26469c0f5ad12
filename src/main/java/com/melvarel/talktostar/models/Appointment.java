/*
 * Gson-mapped appointment that is also Parcelable. writeToParcel and the Parcel constructor move
 * all fourteen fields in one fixed order, and CREATOR rebuilds instances through that constructor.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One appointment. The same type also carries the speciality/doctor list and the time slots.
 */
public class Appointment implements Parcelable {

    /**
     * The JSON key appointment_id fills the field appointmentNo, which getAppointmentNo returns.
     */
    @SerializedName("appointment_id")
    private String appointmentNo;

    @SerializedName("patient_id")
    private String patientId;

    @SerializedName("patient_name")
    private String patientName;

    /**
     * uid through longitude carry no annotation, so Gson reads them from keys spelled like the
     * fields; renaming one changes its key.
     */
    private String uid;
    private String sex;
    private String dob;
    private String address;
    private String contact;
    private String date;
    private String latitude;
    private String longitude;

    @SerializedName("technician_status")
    private String technicianStatus;

    /**
     * Parcelled as a typed list, so SpinnerPreset.CREATOR must rebuild each entry on the reading
     * side.
     */
    @SerializedName("speciality_data")
    private ArrayList<SpinnerPreset> specialityData;

    @SerializedName("time_slots")
    private ArrayList<String> timeSlots;

    /**
     * No-argument constructor for Gson, which then sets the fields directly.
     */
    public Appointment() {
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getUid() {
        return uid;
    }

    public String getSex() {
        return sex;
    }

    public String getDob() {
        return dob;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getDate() {
        return date;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTechnicianStatus() {
        return technicianStatus;
    }

    public ArrayList<SpinnerPreset> getSpecialityData() {
        return specialityData;
    }

    public ArrayList<String> getTimeSlots() {
        return timeSlots;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; adding a
        // field to only one side shifts every later value into the wrong field.
        dest.writeString(this.appointmentNo);
        dest.writeString(this.patientId);
        dest.writeString(this.patientName);
        dest.writeString(this.uid);
        dest.writeString(this.sex);
        dest.writeString(this.dob);
        dest.writeString(this.address);
        dest.writeString(this.contact);
        dest.writeString(this.date);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.technicianStatus);
        // Null lists are allowed: Parcel writes a marker that makes the matching create call
        // return null.
        dest.writeTypedList(this.specialityData);
        dest.writeStringList(this.timeSlots);
    }

    protected Appointment(Parcel in) {
        this.appointmentNo = in.readString();
        this.patientId = in.readString();
        this.patientName = in.readString();
        this.uid = in.readString();
        this.sex = in.readString();
        this.dob = in.readString();
        this.address = in.readString();
        this.contact = in.readString();
        this.date = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.technicianStatus = in.readString();
        this.specialityData = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.timeSlots = in.createStringArrayList();
    }

    /**
     * Android finds this static field by name to unparcel Appointment values, and newArray backs
     * array reads.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
