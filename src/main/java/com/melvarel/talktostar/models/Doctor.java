/*
 * Gson model for one doctor. The doctor_array_list key nests the same type, so one object can be
 * either a single doctor or a wrapper of doctors. Fields without annotations take their JSON keys
 * from their own names. toString supplies the label an adapter shows, and it reads only the name
 * field.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One doctor; the doctor list response holds the entries, each of this same type.
 */
public class Doctor {

    /**
     * doctorId and doctorUserId come from two separate keys and hold two separate values.
     */
    @SerializedName("doctor_id")
    private String doctorId;

    @SerializedName("doctor_user_id")
    private String doctorUserId;

    private String name;
    private String speciality;
    private String hospital;
    private String city;

    @SerializedName("attending_technician")
    private String attendingTechnician;

    /**
     * Kept as a string, not a boolean. Any meaning given to it is left to callers.
     */
    private String busy;

    @SerializedName("profile_img")
    private String profileImg;

    @SerializedName("doctor_array_list")
    private ArrayList<Doctor> doctorArrayList;

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public String getName() {
        return name;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getHospital() {
        return hospital;
    }

    public String getCity() {
        return city;
    }

    public String getAttendingTechnician() {
        return attendingTechnician;
    }

    public String getBusy() {
        return busy;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public ArrayList<Doctor> getDoctorArrayList() {
        return doctorArrayList;
    }

    // The doctor spinners' ArrayAdapter shows each entry by this text.
    @Override
    public String toString() {
        // Returns the name field unchanged, which is null if the JSON had no name key.
        return name;
    }
}
