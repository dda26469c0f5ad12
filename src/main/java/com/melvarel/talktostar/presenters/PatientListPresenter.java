/*
 * Sends patient-related requests through the shared DataManager and reports each outcome to the
 * PatientsView given to the constructor. Each request method passes a parameter map to DataManager
 * together with a RetrofitCallback, then forwards the callback's success value or error message to
 * a matching view method. Some of these maps come from the caller; others are built here from
 * Session's user and session ids. The vital upload path has the most steps: getVitalDetails turns
 * the Vital list into JSON readings keyed by measurement and converts some units, getVitals copies
 * chosen keys into one JSON object, and uploadVitalParams sends that object as a string.
 */
package com.melvarel.talktostar.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.FamilyMemberMaster;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.RegisterPatient;
import com.melvarel.talktostar.models.Vital;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.PatientsView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientListPresenter {

    /**
     * Receives every result and error from the callbacks; it is assigned only in the constructor
     * and used again after each request finishes.
     */
    private PatientsView patientsView;

    public PatientListPresenter(PatientsView patientsView){
        this.patientsView = patientsView;
    }

    /**
     * The typed text is sent as both patient_name and mrn (see searchPatientParams), and only the
     * patients list from the reply reaches the view.
     */
    public void searchPatient(String patientName){
        DataManager.getDataManager().searchPatient(searchPatientParams(patientName), new RetrofitCallback<Patient>() {
            @Override
            public void onSuccess(Patient content) {
                patientsView.onPatientSearchSuccess(content.getPatients());
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * The caller's map is forwarded unchanged; unlike the search and list calls, nothing from
     * Session is added here.
     */
    public void registerPatient(HashMap<String, String> params){
        DataManager.getDataManager().registerPatient(params, new RetrofitCallback<RegisterPatient>() {
            @Override
            public void onSuccess(RegisterPatient content) {
                patientsView.onRegisterSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * The vital_details JSON is built before the request starts, so context is only read on the
     * calling thread. isSaveAndContinue is not sent to the server; it is passed back untouched to
     * onVitalUploadSuccess.
     */
    public void uploadVitals(String patientId, ArrayList<Vital> vitals, Context context, boolean isSaveAndContinue) {
        DataManager.getDataManager().saveVital(uploadVitalParams(patientId, getVitalDetails(vitals, context)), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {
                patientsView.onVitalUploadSuccess(content, isSaveAndContinue);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    public void uploadRecordDatas(String patientId, ArrayList<String> filepaths){
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[filepaths.size()];

        if (filepaths.size() > 0) {
            for (int index = 0; index < filepaths.size(); index++) {
                // The file is not read here; RequestBody.create reads it only when the request
                // body is written, so a missing file fails at that point rather than in this loop.
                File file = new File(filepaths.get(index));
                surveyImagesParts[index] = MultipartBody.Part.createFormData("file_upload[]", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));
            }
        }

        DataManager.getDataManager().uploadRecords(getUploadRecordsParams(patientId), surveyImagesParts, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {
                patientsView.onUploadRecordSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * ECG errors go to onFetchEcgError rather than the general showErrorMessage used by the other
     * calls, so the view can handle them apart.
     */
    public void fetchEcgList(String patientId){
        DataManager.getDataManager().fetchEcgList(fetchEcgParams(patientId), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {
                patientsView.onFetchEcgList(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.onFetchEcgError(errorMsg);
            }
        });
    }

    public void fetchPatientRegistrationForm(){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());

        DataManager.getDataManager().fetchPatientRegistrationForm(params, new RetrofitCallback<FormModel>() {
            @Override
            public void onSuccess(FormModel content) {
                patientsView.onFetchPatientRegForm(content.getFormModelList());
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * The reply is an Appointment, the same model createBooking returns, but it is reported
     * through onRegisterFormSuccess.
     */
    public void  registerPatientWithForm(HashMap<String, String> params){
        DataManager.getDataManager().registerPAtientWithForm(params, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment content) {
                patientsView.onRegisterFormSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    public void createBooking( HashMap<String, String> params){
        DataManager.getDataManager().createBooking(params, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment content) {
                patientsView.onCreateBookingSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    public void updatePatientLocation(HashMap<String, String > params){
        DataManager.getDataManager().updatePatientLocation(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {
                patientsView.onPatientLocationUpdate(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }


    /* Methods */

    private HashMap<String, String> fetchEcgParams(String patientId){
        // The Session ids are read at call time, so they reflect whoever is logged in when the
        // request is made.
        HashMap<String, String> params = new HashMap<>();

        params.put("session_id", Session.getSessionId());
        params.put("user_id", Session.getUserId());
        params.put("patient_id", patientId);

        return params;
    }

    /**
     * Wraps one reading as an object with "value" and "time" keys. A null value or time leaves
     * that key out, because JSONObject.put with a null value removes the key instead of storing
     * it.
     */
    private JSONObject getjsonData(String value, String time) {

        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("value", value);
            jsonData.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonData;
    }

    /**
     * Matches each Vital by comparing its title with localized string resources, so titles must
     * come from the same resources in the current locale. Each match adds JSON readings under
     * fixed keys and skips values that checkEmpty rejects. A later entry overwrites an earlier one
     * with the same key: the pulse oximeter and pressure entries both write "pulse", so whichever
     * comes later in the list wins.
     */
    private HashMap<String, Object> getVitalDetails(ArrayList<Vital> list, Context context) {

        HashMap<String, Object> details = new HashMap<>();

        // Declared outside the loop, so its value carries over from one list entry to the next.
        String weight = "";

        for (Vital vital : list) {

            if (vital.getTitle().equals(context.getResources().getString(R.string.pulse_oximeter))) {
                if (checkEmpty(vital.getValue())) {
                    details.put("pulse", getjsonData(vital.getValue(), vital.getReadingTime()));
                }

                if (checkEmpty(vital.getSPO2Value())) {
                    details.put("spo2", getjsonData(vital.getSPO2Value(), vital.getReadingTime()));
                }
            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.pressure))) {
                if (checkEmpty(vital.getSystolicValue())) {
                    details.put("systolic", getjsonData(vital.getSystolicValue(), vital.getReadingTime()));
                }

                if (checkEmpty(vital.getDiastolicValue())) {
                    details.put("diastolic", getjsonData(vital.getDiastolicValue(), vital.getReadingTime()));
                }

                if (checkEmpty(vital.getPulseRateValue())) {
                    details.put("pulse", getjsonData(vital.getPulseRateValue(), vital.getReadingTime()));
                }
            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.temperature))) {
                String value = vital.getValue();
                // Fahrenheit is converted to Celsius without rounding: 98.6 F gives (98.6 - 32) *
                // 5 / 9, about 37. getUnit must not be null. A non-numeric value makes
                // Double.valueOf throw NumberFormatException, which propagates out of uploadVitals
                // before any request is sent.
                if (vital.getUnit().equals("F") && !TextUtils.isEmpty(value)) {
                    value = String.valueOf((Double.valueOf(value) - 32) * (5.0 / 9.0));
                }
                if (checkEmpty(value)) {
                    details.put("temparature", getjsonData(value, vital.getReadingTime()));
                }
            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.weight))) {
                weight = vital.getValue();
                // Pounds are converted to kilograms and rounded to one decimal with Locale.US, so
                // the decimal mark is always a dot: 150 lb gives 150 * 0.45359 = 68.0385, sent as
                // "68.0".
                if (vital.getUnit().equals("lb") && !TextUtils.isEmpty(weight)) {
                    weight = String.format(Locale.US, "%.1f", (Double.valueOf(vital.getValue()) * 0.45359));
                }
                if (checkEmpty(weight)) {
                    details.put("weight", getjsonData(weight, vital.getReadingTime()));
                }
            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.height))) {
                String value = vital.getValue();
                if (checkEmpty(weight)) {
                    details.put("height", getjsonData(value, vital.getReadingTime()));
                }
            }

            // Glucose entries with an empty value are skipped before any conversion, so
            // Double.valueOf never receives an empty string here.
            if (vital.getTitle().equals(context.getResources().getString(R.string.glucose)) && !TextUtils.isEmpty(vital.getValue())) {
                String value = vital.getValue();
                // An mmol/L reading is divided by 0.0555 and rounded to one decimal: 5.5 mmol/L
                // gives 5.5 / 0.0555 ≈ 99.1. Readings in any other unit are sent as typed.
                if (vital.getUnit().equals(context.getString(R.string.gls_unit_mmolpl))) {
                    //1 mmol/L = 18mg/dL
                    value = String.format(Locale.US, "%.1f", (Double.valueOf(vital.getValue()) / 0.0555));
                }
                if (checkEmpty(value)) {
                    details.put("glucose", getjsonData(value, vital.getReadingTime()));
                }
            }
        }
        return details;
    }

    /**
     * Rejects null, empty and the exact text "0"; values such as "0.0", " 0" or any non-numeric
     * text still pass.
     */
    public boolean checkEmpty(String value) {
        return !TextUtils.isEmpty(value) && !value.contentEquals("0");
    }

    /**
     * Only patient_id varies. title, description and upload_date are always empty strings, and
     * document_type is always "5".
     */
    private static HashMap<String, RequestBody> getUploadRecordsParams(String patientId){
        HashMap<String, RequestBody> map = new HashMap<>();

        map.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        map.put("title", RequestBody.create(MultipartBody.FORM, ""));
        map.put("description", RequestBody.create(MultipartBody.FORM, ""));
        map.put("upload_date", RequestBody.create(MultipartBody.FORM, ""));
        map.put("document_type", RequestBody.create(MultipartBody.FORM, "5"));

        return map;
    }

    /**
     * All the vitals travel as one JSON string in vital_details, next to the fixed values
     * device_type "1" and event "add".
     */
    private HashMap<String, String> uploadVitalParams(String patientId, HashMap<String, Object> details){
        HashMap<String, String> params = new HashMap<>();

        params.put("device_type", "1");
        params.put("user_id", Session.getUserId());
        params.put("patient_id", patientId);
        params.put("vital_details", getVitals(details).toString());
        params.put("event", "add");

        return params;
    }

    /**
     * Copies seven named keys from details into a new object. A key missing from details yields
     * null, and put with null drops the key, so only the measured vitals appear. Any other key in
     * details is left out.
     */
    private JSONObject getVitals(HashMap<String, Object> details) {
        JSONObject vitals = new JSONObject();

        try {
            vitals.put("diastolic",details.get("diastolic"));
            vitals.put("pulse",details.get("pulse"));
            vitals.put("weight",details.get("weight"));
            vitals.put("temparature",details.get("temparature"));
            vitals.put("spo2",details.get("spo2"));
            vitals.put("systolic",details.get("systolic"));
            vitals.put("glucose",details.get("glucose"));

        } catch (JSONException e) {
        }

        return vitals;
    }

    /**
     * Every space is removed before sending, so "12 34" becomes "1234" in both patient_name and
     * mrn. The request asks for page_number 0 with limit 10.
     */
    private HashMap<String, String> searchPatientParams(String patientName){
        HashMap<String, String> params = new HashMap<>();

        params.put("user_id", Session.getUserId());
        params.put("patient_name", patientName.replace(" ", ""));
        params.put("mrn", patientName.replace(" ", ""));
        params.put("limit", "10");
        params.put("page_number", "0");

        return params;
    }

    /**
     * Sends the patient currently selected in Session, along with the user and session ids; the
     * whole FamilyMemberMaster reply is passed to the view.
     */
    public void fetchPatientsList(){

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("session_id", Session.getSessionId());
        params.put("patient_id", Session.getSelectedPatientId());

        DataManager.getDataManager().fetchPatientsList(params, new RetrofitCallback<FamilyMemberMaster>() {
            @Override
            public void onSuccess(FamilyMemberMaster content) {
                patientsView.onFetchPatientsSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }
}
