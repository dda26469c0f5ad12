/*
 * Intake form callbacks, each an empty default so an implementer overrides only the responses it
 * consumes. The city, state, relationship-details and relation-and-country callbacks all share the
 * PatientIntakeResponse type, so which method is called, not the payload type, tells the receiver
 * which part was fetched.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.ICDCode;
import com.melvarel.talktostar.models.IntakeInsurance;
import com.melvarel.talktostar.models.MedicationSigResponse;
import com.melvarel.talktostar.models.Medicine;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.models.SearchOtherPastResponse;

import java.util.ArrayList;

public interface InTakeFormView {

    default void showError(String message) {
    }

    /**
     * Carries a tag string alongside the message; this interface does not fix its values.
     */
    default void showSuccess(String message, String tag) {
    }

    default void onFetchIntakeForm(PatientIntakeResponse response) {
    }

    default void onFetchIntakeInsuranceForm(IntakeInsurance response) {
    }

    default void onIntakeCityList(PatientIntakeResponse response) {
    }

    default void onIntakeStateList(PatientIntakeResponse response) {
    }

    default void onFetchIntakeRelationShipDetails(PatientIntakeResponse response) {
    }

    default void onIntakeRelationAndCountry(PatientIntakeResponse response) {
    }

    default void onIntakeSearchPastResponse(SearchOtherPastResponse response) {
    }

    default void onMedicationSigResponse(MedicationSigResponse response) {
    }

    /**
     * Medication and current-problem results arrive as plain lists of Medicine or ICDCode rather
     * than wrapper responses.
     */
    default void onMedicationResultResponse(ArrayList<Medicine> list) {
    }

    default void onCurrentProblemResponse(ArrayList<ICDCode> list) {
    }
}
