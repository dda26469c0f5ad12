/*
 * Gson model that carries only a patient id, read from the patient_id key.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

public class EmergencyPatient {

    @SerializedName("patient_id")
    private String patientId;

    public String getPatientId() {
        return patientId;
    }
}
