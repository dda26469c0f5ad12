/*
 * Gson model in which one type plays two roles: a single record with note, author, date and file
 * fields, and a wrapper holding three lists of such records. Which fields get filled depends on
 * which keys the response carries. Absent keys leave fields null, so callers need to null-check
 * the list getters. Nothing here changes a field after parsing.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One notes/discharge summary record; the response holds three lists of the same type.
 */
public class DischargeSummary {

    private String note;

    @SerializedName("uploaded_by")
    private String uploadedBy;

    @SerializedName("created_by")
    private String createdBy;

    /**
     * The JSON key discharge_date fills the field spelled dichargeDate, which is read through
     * getDichargeDate; use the names as they stand.
     */
    @SerializedName("discharge_date")
    private String dichargeDate;

    @SerializedName("file_name")
    private String fileName;

    /**
     * This key is camel-case filePath, unlike the snake-case keys around it. It holds a list of
     * strings rather than one path.
     */
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    /**
     * Kept as the string the JSON sends, not as a boolean.
     */
    @SerializedName("is_patient")
    private String isPatient;

    @SerializedName("clinical_summary")
    private ArrayList<DischargeSummary> clinicalSummary;

    @SerializedName("discharge_summaries")
    private ArrayList<DischargeSummary> dischargeSummaries;

    @SerializedName("discharge_summary_documents")
    private ArrayList<DischargeSummary> dischargeSummaryDocuments;

    public String getNote() {
        return note;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDichargeDate() {
        return dichargeDate;
    }

    public String getFileName() {
        return fileName;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public String getIsPatient() {
        return isPatient;
    }

    public ArrayList<DischargeSummary> getClinicalSummary() {
        return clinicalSummary;
    }

    public ArrayList<DischargeSummary> getDischargeSummaries() {
        return dischargeSummaries;
    }

    public ArrayList<DischargeSummary> getDischargeSummaryDocuments() {
        return dischargeSummaryDocuments;
    }
}
