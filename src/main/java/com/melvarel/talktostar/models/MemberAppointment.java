/*
 * Describes one appointment booking and also serves as the envelope of a response that lists
 * bookings. The same type carries history and upcoming lists of itself, plus a single nested
 * booking record. Gson fills it from JSON, taking each key from @SerializedName or, where there is
 * none, from the field name. Every value, counts and flags included, is kept as a String.
 * Instances travel between Android components as a Parcel, with writeToParcel and the Parcel
 * constructor walking the 22 values in one shared order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MemberAppointment implements Parcelable{
    @SerializedName("user_id")String userId;
    /**
     * This field has no annotation, so Gson matches the JSON key by the field name exactly; the
     * same holds for speciality, id and uid.
     */
    String name;
    @SerializedName("star_date")String starDate;
    @SerializedName("doctor_name")String doctorName;
    String speciality;
    @SerializedName("booking_id")String bookingId;
    @SerializedName("active_status")String activeStatus;

    /**
     * These are nested lists of this same type, so parsing and parceling recurse into each entry;
     * a list absent from the JSON stays null.
     */
    @SerializedName("appointment_history")ArrayList<MemberAppointment> appointmentHistoryArrayList;
    @SerializedName("upcoming_appointment")ArrayList<MemberAppointment> upcomingAppointmentList;

    /**
     * A single nested record, not a list, read from booking_details.
     */
    @SerializedName("booking_details")MemberAppointment bookingsDetails;
    @SerializedName("patient_id")String patientId;

    String id;
    @SerializedName("doctor_user_id")String doctorUserId;
    /**
     * The JSON key old_total_count lands in totalHistoryCount, so search for the key, not the
     * field name, when matching server output.
     */
    @SerializedName("old_total_count")String totalHistoryCount;
    @SerializedName("new_total_count")String newTotalCount;
    @SerializedName("reschedule_status")String rescheduleStatus;
    @SerializedName("cancel_status")String cancelStatus;
    @SerializedName("doctor_id")String doctorId;
    @SerializedName("repeat_status")String repeatStatus;
    @SerializedName("iscancelled")String isCancelled;
    /** The kiosk list's fields, passed on to the Appointment rows it shows. */
    @SerializedName("technician_status")String technicianStatus;
    String uid;

    /**
     * Returns the raw iscancelled string, not a boolean, despite the is- prefix; its setter is
     * named setCancelled.
     */
    public String isCancelled() {
        return isCancelled;
    }

    public void setCancelled(String cancelled) {
        isCancelled = cancelled;
    }

    public String getRepeatStatus() {
        return repeatStatus;
    }

    public void setRepeatStatus(String repeatStatus) {
        this.repeatStatus = repeatStatus;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getRescheduleStatus() {
        return rescheduleStatus;
    }

    public void setRescheduleStatus(String rescheduleStatus) {
        this.rescheduleStatus = rescheduleStatus;
    }

    public String getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(String cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public String getNewTotalCount() {
        return newTotalCount;
    }

    public void setNewTotalCount(String newTotalCount) {
        this.newTotalCount = newTotalCount;
    }

    public String getTotalHistoryCount() {
        return totalHistoryCount;
    }

    public void setTotalHistoryCount(String totalHistoryCount) {
        this.totalHistoryCount = totalHistoryCount;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public MemberAppointment getBookingsDetails() {
        return bookingsDetails;
    }

    public void setBookingsDetails(MemberAppointment bookingsDetails) {
        this.bookingsDetails = bookingsDetails;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public ArrayList<MemberAppointment> getAppointmentHistoryArrayList() {
        return appointmentHistoryArrayList;
    }

    public void setAppointmentHistoryArrayList(ArrayList<MemberAppointment> appointmentHistoryArrayList) {
        this.appointmentHistoryArrayList = appointmentHistoryArrayList;
    }

    public ArrayList<MemberAppointment> getUpcomingAppointmentList() {
        return upcomingAppointmentList;
    }

    public void setUpcomingAppointmentList(ArrayList<MemberAppointment> upcomingAppointmentList) {
        this.upcomingAppointmentList = upcomingAppointmentList;
    }

    /**
     * Static accessor for the same CREATOR instance declared below.
     */
    public static Creator<MemberAppointment> getCREATOR() {
        return CREATOR;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStarDate() {
        return starDate;
    }

    public void setStarDate(String starDate) {
        this.starDate = starDate;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }


    public MemberAppointment() {
    }


    
    /**
     * Android's unparceling looks up this public static field by name to rebuild instances and
     * arrays.
     */
    public static final Creator<MemberAppointment> CREATOR = new Creator<MemberAppointment>() {
        @Override
        public MemberAppointment createFromParcel(Parcel in) {
            return new MemberAppointment(in);
        }

        @Override
        public MemberAppointment[] newArray(int size) {
            return new MemberAppointment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(starDate);
        dest.writeString(doctorName);
        dest.writeString(speciality);
        dest.writeString(bookingId);
        dest.writeString(activeStatus);
        // writeTypedList writes each element through its own writeToParcel without a class name,
        // which is why the reader must name MemberAppointment.CREATOR.
        dest.writeTypedList(appointmentHistoryArrayList);
        dest.writeTypedList(upcomingAppointmentList);
        // writeParcelable writes the class name before the data and accepts null, so an absent
        // bookingsDetails round-trips as null.
        dest.writeParcelable(bookingsDetails, flags);
        dest.writeString(patientId);
        dest.writeString(id);
        dest.writeString(doctorUserId);
        dest.writeString(totalHistoryCount);
        dest.writeString(newTotalCount);
        dest.writeString(rescheduleStatus);
        dest.writeString(cancelStatus);
        dest.writeString(doctorId);
        dest.writeString(repeatStatus);
        dest.writeString(isCancelled);
        dest.writeString(technicianStatus);
        dest.writeString(uid);
    }

    /**
     * Mirrors writeToParcel field by field, in the same 22-step order.
     */
    protected MemberAppointment(Parcel in) {
        userId = in.readString();
        name = in.readString();
        starDate = in.readString();
        doctorName = in.readString();
        speciality = in.readString();
        bookingId = in.readString();
        activeStatus = in.readString();
        appointmentHistoryArrayList = in.createTypedArrayList(MemberAppointment.CREATOR);
        upcomingAppointmentList = in.createTypedArrayList(MemberAppointment.CREATOR);
        // The class loader is needed to resolve the class name that writeParcelable stored.
        bookingsDetails = in.readParcelable(MemberAppointment.class.getClassLoader());
        patientId = in.readString();
        id = in.readString();
        doctorUserId = in.readString();
        totalHistoryCount = in.readString();
        newTotalCount = in.readString();
        rescheduleStatus = in.readString();
        cancelStatus = in.readString();
        doctorId = in.readString();
        repeatStatus = in.readString();
        isCancelled = in.readString();
        technicianStatus = in.readString();
        // uid is the last value written, so a field appended at the end of writeToParcel must also
        // be read after this line.
        uid = in.readString();
    }

}
