/*
 * Holds one uploaded document entry (title, doctor name, file paths, uploader, upload date).
 * Through other_documents it also holds a list of further entries of the same type, so one
 * instance can wrap a whole response. Gson fills it from JSON, and Android parcels it with a write
 * and read pair that must keep the same order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OtherRecord implements Parcelable {
    @SerializedName("title")private String title;
    @SerializedName("doctor_name")private String doctorName;
    /**
     * Unlike the other keys, this JSON name is camelCase, and its value is a list of path strings
     * rather than a single path.
     */
    @SerializedName("filePath")private ArrayList<String> filePath;
    @SerializedName("created_by")private String createdBy;
    @SerializedName("uploaded_date")private String uploadedDate;
    @SerializedName("other_documents")private ArrayList<OtherRecord> otherRecords;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public static Creator<OtherRecord> getCREATOR() {
        return CREATOR;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(ArrayList<String> filePath) {
        this.filePath = filePath;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public ArrayList<OtherRecord> getOtherRecords() {
        return otherRecords;
    }

    public void setOtherRecords(ArrayList<OtherRecord> otherRecords) {
        this.otherRecords = otherRecords;
    }


    public OtherRecord() {
    }



    public static final Creator<OtherRecord> CREATOR = new Creator<OtherRecord>() {
        @Override
        public OtherRecord createFromParcel(Parcel in) {
            return new OtherRecord(in);
        }

        @Override
        public OtherRecord[] newArray(int size) {
            return new OtherRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(doctorName);
        dest.writeStringList(filePath);
        dest.writeString(createdBy);
        dest.writeString(uploadedDate);
        // writeList stores a type tag with each element, unlike the typed lists used elsewhere, so
        // the constructor must read it back with readList.
        dest.writeList(otherRecords);
    }

    protected OtherRecord(Parcel in) {
        title = in.readString();
        doctorName = in.readString();
        // createStringArrayList returns null for a list written as null, so filePath keeps its
        // null state across the parcel.
        filePath = in.createStringArrayList();
        createdBy = in.readString();
        uploadedDate = in.readString();
        // The list is created before readList fills it, so after unparceling otherRecords is never
        // null: a list written as null comes back empty.
        otherRecords = new ArrayList<OtherRecord>();
        in.readList(otherRecords,OtherRecord.class.getClassLoader());
    }
}
