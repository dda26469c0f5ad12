/*
 * Wraps appointment-related server calls for an AppointmentsView. Each fetch or update method
 * forwards its parameters to the DataManager singleton and routes the callback result to one view
 * method. The member list call merges upcoming and past appointments into one list of Appointment
 * objects by re-serialising each row through Gson with renamed keys. appointmentParams builds the
 * filter map for list requests from optional fields, reordering dates from day-first to
 * year-first. No state is kept besides the view reference.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.AppointmentsView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AppointmentListPresenter {

    private AppointmentsView view;


    public AppointmentListPresenter(AppointmentsView view) {
        this.view = view;
    }

    public void fetchMemberAppointmentsList(HashMap<String,String> hashMap){

        DataManager.getDataManager().fetchAppointmentList(hashMap, new RetrofitCallback<MemberAppointment>() {
            @Override
            public void onSuccess(MemberAppointment memberAppointment) {
                // The rows come as MemberAppointments; the list screen shows them as Appointments.
                Gson gson = new Gson();
                // Both getters must return non-null lists, because copying a null collection or
                // passing it to addAll throws NullPointerException. Upcoming rows come first and
                // history rows follow, so the merged list keeps that order.
                ArrayList<Appointment> list = new ArrayList<>();
                ArrayList<MemberAppointment> rows = new ArrayList<>(memberAppointment.getUpcomingAppointmentList());
                rows.addAll(memberAppointment.getAppointmentHistoryArrayList());
                for (MemberAppointment row : rows) {
                    // Each row becomes a JSON tree keyed by MemberAppointment's serialised names.
                    // Booking id, name and start date are then copied under appointment_id,
                    // patient_name and date. addProperty replaces any existing key of the same
                    // name.
                    JsonObject json = gson.toJsonTree(row).getAsJsonObject();
                    json.addProperty("appointment_id", row.getBookingId());
                    json.addProperty("patient_name", row.getName());
                    json.addProperty("date", row.getStarDate());
                    // Gson ignores tree keys that Appointment has no field for, so only matching
                    // names carry over.
                    list.add(gson.fromJson(json, Appointment.class));
                }
                // The view gets the merged list once, after every row is converted. A response
                // with no rows yields an empty list.
                view.onFetchAppointmentList(list);
            }

            @Override
            public void onError(String message) {

                view.onError(message);
            }
        });
    }



    /**
     * Specialities arrive wrapped in an Appointment, and only its speciality data goes to the
     * view.
     */
    public void fetchSpeciality(){
        DataManager.getDataManager().fetchSpeciality(new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment appointment) {
                view.onFetchSpecialityList(appointment.getSpecialityData());
            }

            @Override
            public void onError(String message) {
                view.onError(message);

            }
        });
    }

    /**
     * A failure here is reported through onReasonsError rather than the onError used by the other
     * calls.
     */
    public void fetchReasonsForVisit(){
        DataManager.getDataManager().fetchReasonsForVisit(new RetrofitCallback<SpinnerPreset>() {
            @Override
            public void onSuccess(SpinnerPreset appointment) {
                view.onFetchReasonsList(appointment);
            }

            @Override
            public void onError(String message) {
                view.onReasonsError(message);
            }
        });
    }


    /**
     * The doctor list is read from the same getSpecialityData field as specialities but is
     * delivered through onFetchDoctorList.
     */
    public void fetchDoctorsList(HashMap<String,String> hashMap){
        DataManager.getDataManager().fetchDoctorsList(hashMap, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment appointment) {

                view.onFetchDoctorList(appointment.getSpecialityData());
            }

            @Override
            public void onError(String message) {

                view.onError(message);
            }
        });
    }

    /**
     * Only the time slots of the returned Appointment reach the view.
     */
    public void fetchTimeSlots(HashMap<String,String> hashMap){


        DataManager.getDataManager().fetchTimeSlots(hashMap, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment appointment) {
                view.onFetchTimeSlots(appointment.getTimeSlots());
            }

            @Override
            public void onError(String message) {
                view.onError(message);
            }
        });
    }


    public void saveAppointment(HashMap<String,String> hashMap){

        DataManager.getDataManager().saveAppointment(hashMap, new RetrofitCallback<MemberAppointment>() {
            @Override
            public void onSuccess(MemberAppointment appointment) {

                view.onSuccess(appointment);
            }

            @Override
            public void onError(String message) {

                view.onError(message);
            }
        });
    }


    /**
     * ispagination is not put in the request; it is captured and passed back unchanged with the
     * result.
     */
    public void fetchTeleAppointments(HashMap<String,String> hashMap, final boolean ispagination){

        DataManager.getDataManager().fetchTeleAppointments(hashMap, new RetrofitCallback<MemberAppointment>() {
            @Override
            public void onSuccess(MemberAppointment memberAppointment) {
                view.onFetchAppointmentsList(memberAppointment,ispagination);
            }

            @Override
            public void onError(String message) {
                view.onError(message);
            }
        });
    }

    /**
     * Rescheduling and saveAppointment both report success through the same onSuccess with the
     * returned MemberAppointment.
     */
    public void appointmentReschedule(HashMap<String,String> hashMap){

        DataManager.getDataManager().appointmentReschedule(hashMap, new RetrofitCallback<MemberAppointment>() {
            @Override
            public void onSuccess(MemberAppointment memberAppointment) {

                view.onSuccess(memberAppointment);
            }

            @Override
            public void onError(String message) {
                view.onError(message);
            }
        });
    }


    /**
     * Cancellation returns a plain string, which goes to onSuccessUpdate rather than onSuccess.
     */
    public void cancelBooking(HashMap<String,String> hashMap){

        DataManager.getDataManager().cancelBooking(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String s) {

                view.onSuccessUpdate(s);
            }

            @Override
            public void onError(String message) {
                view.onError(message);

            }
        });
    }


    /**
     * user_id is always set from Session. Every other key is added only when its argument is
     * non-empty, since TextUtils.isEmpty treats both null and "" as empty. Note the renamings:
     * patientId is sent as patient_name and doctorId as id.
     */
    public HashMap<String, String> appointmentParams(String patientId, String location, String doctorId,
                                                         String fromDate, String toDate, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());

        if (!TextUtils.isEmpty(patientId)) {
            map.put("patient_name", patientId);
        }
        if (!TextUtils.isEmpty(location)) {
            map.put("location", location);
        }
        if (!TextUtils.isEmpty(doctorId)) {
            map.put("id", doctorId);
        }
        // fromDate, toDate and type must be dd-MM-yyyy text. Each is rewritten by
        // Utils.convertDate into yyyy-MM-dd before sending.
        if (!TextUtils.isEmpty(fromDate)) {
            map.put("start_date", Utils.convertDate("dd-MM-yyyy", fromDate, "yyyy-MM-dd"));
        }
        if (!TextUtils.isEmpty(toDate)) {
            map.put("end_date", Utils.convertDate("dd-MM-yyyy", toDate, "yyyy-MM-dd"));
        }
        if (!TextUtils.isEmpty(type)) {
            // The type argument is parsed as a date and sent as current_date.
            map.put("current_date", Utils.convertDate("dd-MM-yyyy", type, "yyyy-MM-dd"));
        }

        return map;

    }


}
