package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One prescription or uploaded prescription document. The reply to the prescription list request
 * is of this same type and holds both lists.
 */
public class Prescription {

    private String note;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("doctor_name")
    private String doctorName;

    @SerializedName("added_by")
    private String addedBy;

    @SerializedName("prescription_date")
    private String prescriptionDate;

    /**
     * Camel-case key, as in OtherRecord.
     */
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    @SerializedName("prescriptions")
    private ArrayList<Prescription> prescriptions;

    @SerializedName("prescription_documents")
    private ArrayList<Prescription> prescriptionDocuments;

    public String getNote() {
        return note;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public String getPrescriptionDate() {
        return prescriptionDate;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public ArrayList<Prescription> getPrescriptions() {
        return prescriptions;
    }

    public ArrayList<Prescription> getPrescriptionDocuments() {
        return prescriptionDocuments;
    }

    /**
     * The prescription entry handed to the item-selected listener: its note and file paths.
     */
    public static class Item {

        private String note;

        @SerializedName("filePath")
        private ArrayList<String> filePath;

        public String getNote() {
            return note;
        }

        public ArrayList<String> getFilePath() {
            return filePath;
        }
    }
}
