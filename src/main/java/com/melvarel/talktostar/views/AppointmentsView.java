/*
 * Callback contract for appointment data in which every method has an empty default body, so an
 * implementing class compiles without overriding any of them and any callback it leaves alone does
 * nothing.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.models.SpinnerPreset;

import java.util.ArrayList;

public interface AppointmentsView {
    default void onFetchAppointmentList(ArrayList<Appointment> list) {
    }

    /**
     * Takes a single MemberAppointment, despite the parameter name, plus a success flag.
     */
    default void onFetchAppointmentsList(MemberAppointment list, boolean success) {

    }

    default void onFetchDoctorList(ArrayList<SpinnerPreset> docList) {
    }

    /**
     * Receives one SpinnerPreset rather than a list, despite the parameter name.
     */
    default void onFetchReasonsList(SpinnerPreset docList) {
    }

    default void onError(String msg) {
    }

    default void onReasonsError(String msg) {
    }

    default void onSuccessUpdate(String message) {
    }

    default void onFetchTimeSlots(ArrayList<String> time) {
    }

    default void onSuccess(MemberAppointment appointment) {
    }

    default void onFetchMemberAppointmentList(ArrayList<MemberAppointment> list) {
    }

    default void onFetchSpecialityList(ArrayList<SpinnerPreset> list) {
    }
}
