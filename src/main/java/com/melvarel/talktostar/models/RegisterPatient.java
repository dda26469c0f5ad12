package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a patient registration; already_registered is "0" for a newly created patient.
 */
public class RegisterPatient {

    @SerializedName("already_registered")
    private String alreadyRegistered;

    @SerializedName("patient_id")
    private String patientId;

    public String getAlreadyRegistered() {
        return alreadyRegistered;
    }

    public String getPatientId() {
        return patientId;
    }
}
