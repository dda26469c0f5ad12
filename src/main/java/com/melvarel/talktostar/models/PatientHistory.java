/*
 * Describes one patient encounter (doctor, date, ids, speciality, referral flag, visit PDF path)
 * along with its vitals, uploads, orders and medications. It can also wrap a list of further
 * encounters of the same type under patient_history. Gson fills it from JSON, and several fields
 * accept either of two keys, so the same class can parse differently shaped responses. Android
 * parcels it with writeToParcel and the Parcel constructor, which must walk the twelve values in
 * one shared order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientHistory implements Parcelable {
    @SerializedName("doctor_name")String doctorName;
    @SerializedName("encounter_date_time")String encounterDate;
    @SerializedName("encounter_id")String encounterId;
    @SerializedName("visit_id")String visitId;
    @SerializedName("speciality")String speciality;
    @SerializedName("patient_history")ArrayList<PatientHistory> historyArrayList;
    /**
     * value names the key Gson writes and prefers, while alternate adds a second key it also
     * accepts on read, so either vitals or vital_history fills this field. The same pattern
     * applies to uploads and orders below.
     */
    @SerializedName(value = "vitals",alternate = "vital_history")PatientVitalHead patientVitalHead;
    @SerializedName(value = "uploads", alternate = "upload_history")ArrayList<UploadRecord> uploadHistory;
    @SerializedName(value = "orders",alternate = "order_history" )LabRadiologyMaster labRadiologyMaster;
    /**
     * Medications reuse the LabRadiologyMaster type, so they parcel through
     * LabRadiologyMaster.CREATOR.
     */
    @SerializedName("medications")ArrayList<LabRadiologyMaster> medicationArrayList;
    /**
     * Filled from the plain JSON key path.
     */
    @SerializedName("path")String visitPdfPath;
    /**
     * The referral flag is kept as the raw string from is_refered, not as a boolean.
     */
    @SerializedName("is_refered")String isRefered;

    public String getIsRefered() {
        return isRefered;
    }

    public void setIsRefered(String isRefered) {
        this.isRefered = isRefered;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitPdfPath() {
        return visitPdfPath;
    }

    public void setVisitPdfPath(String visitPdfPath) {
        this.visitPdfPath = visitPdfPath;
    }


    public ArrayList<LabRadiologyMaster> getMedicationArrayList() {
        return medicationArrayList;
    }

    public void setMedicationArrayList(ArrayList<LabRadiologyMaster> medicationArrayList) {
        this.medicationArrayList = medicationArrayList;
    }

    public LabRadiologyMaster getLabRadiologyMaster() {
        return labRadiologyMaster;
    }

    public void setLabRadiologyMaster(LabRadiologyMaster labRadiologyMaster) {
        this.labRadiologyMaster = labRadiologyMaster;
    }

    public ArrayList<UploadRecord> getUploadHistory() {
        return uploadHistory;
    }

    public void setUploadHistory(ArrayList<UploadRecord> uploadHistory) {
        this.uploadHistory = uploadHistory;
    }


    public PatientVitalHead getPatientVitalHead() {
        return patientVitalHead;
    }

    public void setPatientVitalHead(PatientVitalHead patientVitalHead) {
        this.patientVitalHead = patientVitalHead;
    }

    public ArrayList<PatientHistory> getHistoryArrayList() {
        return historyArrayList;
    }

    public void setHistoryArrayList(ArrayList<PatientHistory> historyArrayList) {
        this.historyArrayList = historyArrayList;
    }

    public static Creator<PatientHistory> getCREATOR() {
        return CREATOR;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public void setEncounterDate(String encounterDate) {
        this.encounterDate = encounterDate;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
    }


    public PatientHistory() {
    }



    public static final Creator<PatientHistory> CREATOR = new Creator<PatientHistory>() {
        @Override
        public PatientHistory createFromParcel(Parcel in) {
            return new PatientHistory(in);
        }

        @Override
        public PatientHistory[] newArray(int size) {
            return new PatientHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorName);
        dest.writeString(encounterDate);
        dest.writeString(encounterId);
        dest.writeString(visitId);
        dest.writeString(speciality);
        dest.writeTypedList(historyArrayList);
        // writeParcelable tags the object with its class name and allows null, whereas lists use
        // writeTypedList, which needs the matching CREATOR on read.
        dest.writeParcelable(patientVitalHead, flags);
        dest.writeTypedList(uploadHistory);
        dest.writeParcelable(labRadiologyMaster, flags);
        dest.writeTypedList(medicationArrayList);
        dest.writeString(visitPdfPath);
        dest.writeString(isRefered);
    }

    protected PatientHistory(Parcel in) {
        doctorName = in.readString();
        encounterDate = in.readString();
        encounterId = in.readString();
        visitId = in.readString();
        speciality = in.readString();
        // Each typed list is rebuilt with the CREATOR of its element type, and a list written as
        // null comes back null.
        historyArrayList = in.createTypedArrayList(PatientHistory.CREATOR);
        // The class loader of the expected type resolves the class name that writeParcelable
        // stored, and a null written here reads back as null.
        patientVitalHead = in.readParcelable(PatientVitalHead.class.getClassLoader());
        uploadHistory = in.createTypedArrayList(UploadRecord.CREATOR);
        labRadiologyMaster = in.readParcelable(LabRadiologyMaster.class.getClassLoader());
        medicationArrayList = in.createTypedArrayList(LabRadiologyMaster.CREATOR);
        visitPdfPath = in.readString();
        isRefered = in.readString();
    }

}
