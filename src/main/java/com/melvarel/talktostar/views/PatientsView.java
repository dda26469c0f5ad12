/*
 * Patient workflow callbacks covering search, registration, booking, record and vital uploads, ECG
 * and location. Every method except showErrorMessage has an empty default, so that is the only one
 * an implementer must write.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.FamilyMemberMaster;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.RegisterPatient;

import java.util.ArrayList;

public interface PatientsView {

    default void onFetchPatientsSuccess(FamilyMemberMaster patients) {

    }

    /**
     * Both registration-form success and booking success deliver an Appointment.
     */
    default void onRegisterFormSuccess(Appointment appointment) {

    }



    default void onRegisterSuccess(RegisterPatient patient) {

    }


    default void onUploadRecordSuccess(String msg) {

    }

    default void onFetchEcgList(String url) {

    }

    /**
     * Takes a String named url even though this is the error path.
     */
    default void onFetchEcgError(String url) {

    }

    default void onPatientSearchSuccess(ArrayList<Patient> patients) {

    }

    default void onCreateBookingSuccess(Appointment appointment){

    }

    default void onFetchPatientRegForm(ArrayList<FormModel> models){

    }

    void showErrorMessage(String error);
    default void onPatientLocationUpdate(String msg){

    }

    default void onVitalUploadSuccess(String msg, boolean appointment) {

    }


}
