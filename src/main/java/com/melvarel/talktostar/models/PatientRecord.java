/*
 * Maps one uploaded record, with its id, title, description, URL, upload date and file type, from
 * JSON with Gson. The list response of the same class holds the records in recordArrayList, which
 * stays null without the records key.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One uploaded patient record. The same type also wraps the record list.
 */
public class PatientRecord {

    /**
     * The id comes from the upload_id key, not from a key named after the record.
     */
    @SerializedName("upload_id")
    private String recordId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("record_url")
    private String recordUrl;

    @SerializedName("upload_date")
    private String uploadDate;

    /**
     * fileType is a plain string; nothing here checks it against recordUrl.
     */
    @SerializedName("file_type")
    private String fileType;

    @SerializedName("records")
    private ArrayList<PatientRecord> recordArrayList;

    public String getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getFileType() {
        return fileType;
    }

    public ArrayList<PatientRecord> getRecordArrayList() {
        return recordArrayList;
    }
}
