/*
 * Wraps one shared Retrofit API interface so screens can send asynchronous server requests and get
 * results back through a RetrofitCallback. Nearly every public request method builds a Call from
 * the interface and passes it to one of two dispatchers. callForData hands the reply's data object
 * to onSuccess, and callForStatus hands over only the reply's status value. Both read a string
 * code from the reply body: "200" is success, "401" clears the session and restarts at the OTP
 * screen, and any other code becomes an error message; handleHttpErrors turns transport failures
 * into string-resource messages. init must run before the methods that use apiInterface, while the
 * chat upload and resource fetch build their own clients and treat code "100" as success.
 */
package com.melvarel.talktostar.retrofit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.AlertsMessages;
import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.BMIResponse;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.models.Coordinator;
import com.melvarel.talktostar.models.Country;
import com.melvarel.talktostar.models.DischargeSummary;
import com.melvarel.talktostar.models.Doctor;
import com.melvarel.talktostar.models.Document;
import com.melvarel.talktostar.models.EmergencyPatient;
import com.melvarel.talktostar.models.FamilyMemberMaster;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.models.ICDCode;
import com.melvarel.talktostar.models.IntakeInsurance;
import com.melvarel.talktostar.models.LabOrder;
import com.melvarel.talktostar.models.Languages;
import com.melvarel.talktostar.models.MarkedImage;
import com.melvarel.talktostar.models.MedicationSigResponse;
import com.melvarel.talktostar.models.Medicine;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.models.OtherRecord;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.PatientHistory;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.models.PatientRecord;
import com.melvarel.talktostar.models.Prescription;
import com.melvarel.talktostar.models.RadiologyOrder;
import com.melvarel.talktostar.models.RegisterPatient;
import com.melvarel.talktostar.models.ResponseResult;
import com.melvarel.talktostar.models.SearchOtherPastResponse;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.models.VitalResponse;
import com.melvarel.talktostar.models.VitalType;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataManager {

    /**
     * Created on the first getDataManager call and then returned to every caller, so the interface
     * built by init and both stored URLs are shared across the app.
     */
    private static DataManager dataManager;
    /**
     * Starts as an empty string and holds whatever setUrl last stored; getBASE_URL returns it
     * unchanged.
     */
    public String  BASE_URL = "";
    /**
     * Starts as an empty string and holds whatever setNodeUrl last stored; getNodeBASE_URL returns
     * it unchanged.
     */
    public String  BASE_URL_NODE = "";
    /**
     * Null until init runs. Most request methods call through it directly, so init has to come
     * first; login alone checks for null, and then it sends nothing and calls no callback.
     */
    private TiaPerpheralAPIInterface apiInterface;


    /**
     * The first call creates the instance and every later call returns that same object, so init
     * only needs to run once on it.
     */
    public static DataManager getDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    /**
     * Builds the interface from the client that getClient("") returns and replaces any earlier
     * one. Calls already queued keep the Call objects they were built with, so only requests made
     * afterwards use the new interface.
     */
    public void init(){
        apiInterface = TiaPerpheralAPIClient.getClient("").create(TiaPerpheralAPIInterface.class);

    }

    /**
     * Only stores the string; apiInterface is not rebuilt here.
     */
    public void setUrl(String url){
        this.BASE_URL = url;
    }

    public String getBASE_URL(){
        return this.BASE_URL;
    }

    /**
     * Stores the value separately from BASE_URL and, like setUrl, rebuilds nothing.
     */
    public void setNodeUrl(String url){
        this.BASE_URL_NODE = url;
    }

    public String getNodeBASE_URL(){
        return this.BASE_URL_NODE;
    }

    /**
     * Passes the caller's map unchanged to the interface; through callForData, the Patient data
     * reaches onSuccess only when the body code is "200".
     */
    public void searchPatient(HashMap<String, String> paramMap, RetrofitCallback<Patient> callback) {

        Call<ResponseResult<Patient>> call = apiInterface.searchPatient(paramMap);
        callForData(call,callback);

    }

    /**
     * Same data path as searchPatient, but the callback receives the RegisterPatient object from
     * the reply.
     */
    public void registerPatient(HashMap<String, String> paramMap, RetrofitCallback<RegisterPatient> callback) {

        Call<ResponseResult<RegisterPatient>> call = apiInterface.registerPatient(paramMap);
        callForData(call,callback);

    }


    /**
     * Status-only request: on code "200" onSuccess gets the reply's status value rather than any
     * data, which is why the callback is typed for String.
     */
    public void saveVital(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveVitals(paramMap);
        callForStatus(call,callback);

    }

    /**
     * Handled the same status-only way as saveVital; the two differ only in which interface method
     * builds the request.
     */
    public void addPatientVitals(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.addPatientVitals(paramMap);
        callForStatus(call,callback);

    }

    /**
     * Takes no parameters, so the interface method alone defines the request; the Country data
     * reaches onSuccess through callForData.
     */
    public void fetchCountryList(RetrofitCallback<Country> callback) {

        Call<ResponseResult<Country>> call = apiInterface.fetchCountryList();
        callForData(call,callback);


    }

    /**
     * Data request: the EmergencyPatient object from a "200" reply goes to onSuccess, and a "401"
     * reply clears the session instead.
     */
    public void createEmergencyPatient(HashMap<String, String> paramMap, RetrofitCallback<EmergencyPatient> callback) {

        Call<ResponseResult<EmergencyPatient>> call = apiInterface.createEmergencyPatient(paramMap);
        callForData(call,callback);

    }

    /**
     * Handles its own reply instead of using callForData, so code "401" causes no session reset
     * here, and "301" has its own branch that delivers data.
     */
    public void login(HashMap<String, String> paramMap, final RetrofitCallback<User> retrofitCallback) {

        // When init has not run, the whole request is skipped and the callback is never invoked.
        if(apiInterface != null) {

            apiInterface.login(paramMap).enqueue(new Callback<ResponseResult<User>>() {
                @Override
                public void onResponse(Call<ResponseResult<User>> call, Response<ResponseResult<User>> response) {
                    // A non-2xx HTTP status skips the body; for example, HTTP 500 reaches onError
                    // carrying the reason phrase from response.message().
                    if(response.isSuccessful()){
                        // Code "200" passes the User data straight to onSuccess.
                        if(response.body().getCode().equals("200")){
                            retrofitCallback.onSuccess(response.body().getData());
                        }
                        else if(response.body().getCode().equals("301")){
                            // Code "301" still carries a User object, so the caller gets it
                            // through onSuccessFailed rather than as an error string.
                            retrofitCallback.onSuccessFailed(response.body().getData());
                        }
                        else{
                            // Any other code inside a 2xx reply, for example "500", reports the
                            // body's status value as the error text.
                            retrofitCallback.onError(response.body().getStatus());
                        }
                    }
                    else{
                        retrofitCallback.onError(response.message());
                    }
                }

                @Override
                public void onFailure(Call<ResponseResult<User>> call, Throwable t) {
                    // Every transport failure here reports the fixed text "Error" instead of the
                    // mapped messages that handleHttpErrors gives other requests.
                    retrofitCallback.onError("Error");
                }
            });
        }

    }

    /**
     * Multipart upload: the map supplies named text parts and the array carries the file parts,
     * both passed unchanged to the interface; the reply is handled status-only.
     */
    public void uploadRecords(HashMap<String, RequestBody> paramRecords,
                                     MultipartBody.Part[] image, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.uploadPatientRecords(paramRecords,image);
        callForStatus(call,callback);
    }

    /**
     * Same multipart shape and status-only handling as uploadRecords, but built by a different
     * interface method.
     */
    public void uploadRadiologyRecords(HashMap<String, RequestBody> paramRecords,
                              MultipartBody.Part[] image, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.uploadInvestigationRecords(paramRecords,image);
        callForStatus(call,callback);
    }

    /**
     * Status-only server call; the local session fields are left as they are, since in this class
     * they are cleared only by clearSessionDetails in the 401 branches.
     */
    public void logOut(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.logOut(paramMap);
        callForStatus(call,callback);

    }

    /**
     * Status-only: on success the caller gets the reply's status value, which the server sets.
     */
    public void changePassWord(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.passwordChange(paramMap);
        callForStatus(call,callback);

    }

    /**
     * Status-only like changePassWord; a "401" body code here also clears the session and opens
     * the OTP screen.
     */
    public void forgotPassWord(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.forgotPassWord(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Goes through callForStatus, so onSuccess receives only the reply's status value and none of
     * the reply's data.
     */
    public void fetchEcgList(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.fetchEcgLists(paramMap);
        callForStatus(call,callback);

    }

    /**
     * Data request: the MemberAppointment object from a "200" reply is handed to onSuccess.
     */
    public void fetchAppointmentList(HashMap<String, String> paramMap, RetrofitCallback<MemberAppointment> callback) {

        Call<ResponseResult<MemberAppointment>> call = apiInterface.fetchAppointmentList(paramMap);
        callForData(call,callback);
    }

    /**
     * Data request whose Doctor result arrives through callForData; errors come back as the body's
     * status or the HTTP reason phrase.
     */
    public void fetchDoctorList(HashMap<String, String> paramMap, RetrofitCallback<Doctor> callback) {

        Call<ResponseResult<Doctor>> call = apiInterface.fetchDoctorList(paramMap);
        callForData(call,callback);

    }

    public void fetchPatientRecords(HashMap<String, String> paramMap, RetrofitCallback<PatientRecord> callback) {

        Call<ResponseResult<PatientRecord>> call = apiInterface.fetchPatientRecords(paramMap);
        callForData(call,callback);

    }

    /**
     * One of several intake fetches that all use PatientIntakeResponse as the data type; each
     * fills whichever fields its endpoint returns.
     */
    public void fetchPatientInformation(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPatientInformation(paramMap);
        callForData(call,callback);

    }

    /**
     * Same PatientIntakeResponse data path as fetchPatientInformation, built by its own interface
     * method.
     */
    public void fetchCountryRelationship(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchCountryRelationship(paramMap);
        callForData(call,callback);

    }

    /**
     * The caller's map is passed through unchanged; callForData delivers the PatientIntakeResponse
     * on code "200".
     */
    public void fetchIntakeStateList(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeStateList(paramMap);
        callForData(call,callback);

    }

    public void fetchIntakeCityList(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeCityList(paramMap);
        callForData(call,callback);

    }

    /**
     * Saves intake data status-only, so the caller gets a status value on success and no updated
     * record.
     */
    public void saveIntakePatientInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveIntakePatientInformation(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Intake field fetch that returns PatientIntakeResponse, the same data type as the other
     * intake field fetches.
     */
    public void fetchRaceFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchRaceFields(paramMap);
        callForData(call,callback);
    }

    public void savePatientRaceInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.savePatientRaceInformation(paramMap);
        callForStatus(call,callback);
    }

    public void fetchEthnicityFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchEthnicityFields(paramMap);
        callForData(call,callback);
    }

    public void saveEthnicityFields(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveEthnicityFields(paramMap);
        callForStatus(call,callback);
    }

    public void fetchEmploymentFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchEmploymentFields(paramMap);
        callForData(call,callback);
    }

    public void saveEmploymentInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveEmploymentInformation(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Returns IntakeInsurance data, unlike most intake fetches, which return
     * PatientIntakeResponse.
     */
    public void fetchPatientInsuranceList(HashMap<String, String> paramMap, RetrofitCallback<IntakeInsurance> callback) {

        Call<ResponseResult<IntakeInsurance>> call = apiInterface.fetchPatientInsuranceList(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only delete; the caller's map carries whatever keys this endpoint uses to identify
     * the entry.
     */
    public void deleteIntakeInsurance(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteIntakeInsurance(paramMap);
        callForStatus(call,callback);
    }


    /**
     * Intake field fetch handled through callForData; a "401" body code leaves the callback
     * uncalled and opens the OTP screen.
     */
    public void fetchAutoFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchAutoFields(paramMap);
        callForData(call,callback);
    }

    public void saveAutoInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveAutoInformation(paramMap);
        callForStatus(call,callback);
    }

    public void fetchCompensationFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchCompensationFields(paramMap);
        callForData(call,callback);
    }

    public void saveWorkerInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveWorkerInformation(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Returns PatientIntakeResponse through callForData like the other intake fetches.
     */
    public void fetchIntakeCurrentProblems(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeCurrentProblems(paramMap);
        callForData(call,callback);
    }

    public void deleteIntakeCurrentProblems(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteIntakeCurrentProblems(paramMap);
        callForStatus(call,callback);
    }

    public void fetchContraIndicationFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchContraIndicationFields(paramMap);
        callForData(call,callback);
    }

    public void saveContraIndicationInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveContraIndicationInformation(paramMap);
        callForStatus(call,callback);
    }


    /**
     * Takes a single file Part instead of the array the other multipart uploads use; the reply is
     * handled status-only.
     */
    public void saveIntakeInsurance(HashMap<String, RequestBody> paramRecords,
                              MultipartBody.Part image, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveIntakeInsurance(paramRecords,image);
        callForStatus(call,callback);
    }

    public void fetchIntakeInsurancePresetData(HashMap<String, String> paramMap, RetrofitCallback<IntakeInsurance> callback) {

        Call<ResponseResult<IntakeInsurance>> call = apiInterface.fetchIntakeInsurancePresetData(paramMap);
        callForData(call,callback);
    }

    public void fetchPastMedicalHistoryFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPastMedicalHistoryFields(paramMap);
        callForData(call,callback);
    }

    /**
     * Search request whose SearchOtherPastResponse result reaches onSuccess on code "200".
     */
    public void searchPastMedicalHistory(HashMap<String, String> paramMap, RetrofitCallback<SearchOtherPastResponse> callback) {

        Call<ResponseResult<SearchOtherPastResponse>> call = apiInterface.searchPastMedicalHistory(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only add; the matching surgical-history and delete methods below follow the same
     * pattern with different interface methods.
     */
    public void addOtherPastHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.addOtherPastHistory(paramMap);
        callForStatus(call,callback);
    }

    public void addOtherSurgicalHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.addOtherSurgicalHistory(paramMap);
        callForStatus(call,callback);
    }

    public void deleteOtherPastHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteOtherPastHistory(paramMap);
        callForStatus(call,callback);
    }

    public void deleteOtherSurgicalHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteOtherSurgicalHistory(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Status-only save for the past medical history form.
     */
    public void savePastMedicalHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.savePastMedicalHistory(paramMap);
        callForStatus(call,callback);
    }

    public void fetchPastSurgicalHistoryFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPastSurgicalHistoryFields(paramMap);
        callForData(call,callback);
    }

    public void savePastSurgicalHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.savePastSurgicalHistory(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Data request returning PatientIntakeResponse; getRelationshipDetails and
     * saveRelationshipDetails below follow the same fetch-then-save pattern.
     */
    public void getPatientRelationship(HashMap<String, String> paramMap,RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.getPatientRelationship(paramMap);
        callForData(call,callback);
    }


    public void getRelationshipDetails(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.getRelationshipDetails(paramMap);
        callForData(call,callback);
    }

    public void saveRelationshipDetails(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveRelationshipDetails(paramMap);
        callForStatus(call,callback);
    }

    public void fetchSocialHistoryFields(HashMap<String, String> paramMap,RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchSocialHistoryFields(paramMap);
        callForData(call,callback);
    }

    public void saveSocialHistory(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveSocialHistory(paramMap);
        callForStatus(call,callback);
    }

    public void fetchIntakeActiveMedications(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeActiveMedications(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only delete, handled the same way as the other intake deletes.
     */
    public void deleteActiveMedication(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteActiveMedication(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Returns MedicationSigResponse through callForData rather than the shared intake response
     * type.
     */
    public void fetchActiveMedicationPreList(HashMap<String, String> paramMap, RetrofitCallback<MedicationSigResponse> callback) {

        Call<ResponseResult<MedicationSigResponse>> call = apiInterface.fetchActiveMedicationPreList(paramMap);
        callForData(call,callback);
    }

    public void fetchReviewFields(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchReviewFields(paramMap);
        callForData(call,callback);
    }

    public void saveReviewInformation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveReviewInformation(paramMap);
        callForStatus(call,callback);
    }

    public void fetchIntakeCurrentProblemsSearch(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeCurrentProblemsSearch(paramMap);
        callForData(call,callback);
    }

    /**
     * Data request that returns ICDCode, paired with the status-only deleteProblem and saveProblem
     * below.
     */
    public void fetchProblem(HashMap<String, String> paramMap, RetrofitCallback<ICDCode> callback) {

        Call<ResponseResult<ICDCode>> call = apiInterface.fetchProblem(paramMap);
        callForData(call,callback);
    }

    public void deleteProblem(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteProblem(paramMap);
        callForStatus(call,callback);
    }

    public void saveProblem(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveProblem(paramMap);
        callForStatus(call,callback);
    }

    public void saveIntakeCurrentProblems(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveIntakeCurrentProblems(paramMap);
        callForStatus(call,callback);
    }

    public void saveIntakeMedications(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveIntakeMedications(paramMap);
        callForStatus(call,callback);
    }

    public void fetchPastMedications(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPastMedications(paramMap);
        callForData(call,callback);
    }

    public void fetchMedicationAllergies(HashMap<String, String> paramMap, RetrofitCallback<PatientIntakeResponse> callback) {

        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchMedicationAllergies(paramMap);
        callForData(call,callback);
    }

    public void deleteallergies(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.deleteallergies(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Data request: the Medicine result reaches onSuccess on code "200".
     */
    public void getMedicineList(HashMap<String, String> paramMap, RetrofitCallback<Medicine> callback) {

        Call<ResponseResult<Medicine>> call = apiInterface.getMedicineList(paramMap);
        callForData(call,callback);
    }


    /**
     * Returns PatientHistory; fetchPatientEncounterHistory, downloadVisitDetails and
     * downloadReferralDetails use the same data type and the same callForData path.
     */
    public void fetchPatientHistory(HashMap<String, String> paramMap, RetrofitCallback<PatientHistory> callback) {

        Call<ResponseResult<PatientHistory>> call = apiInterface.fetchPatientHistory(paramMap);
        callForData(call,callback);
    }

    public void fetchPatientEncounterHistory(HashMap<String, String> paramMap, RetrofitCallback<PatientHistory> callback) {

        Call<ResponseResult<PatientHistory>> call = apiInterface.fetchPatientEncounterHistory(paramMap);
        callForData(call,callback);
    }

    /**
     * Fetches a FormModel through callForData; the interface method used is
     * patientRegistrationForm.
     */
    public void fetchPatientRegistrationForm(HashMap<String, String> paramMap, RetrofitCallback<FormModel> callback) {

        Call<ResponseResult<FormModel>> call = apiInterface.patientRegistrationForm(paramMap);
        callForData(call,callback);
    }

    /**
     * Register request whose reply is read as an Appointment, not a patient record.
     */
    public void registerPAtientWithForm(HashMap<String, String> paramMap, RetrofitCallback<Appointment> callback) {

        Call<ResponseResult<Appointment>> call = apiInterface.registerPatientWithForm(paramMap);
        callForData(call,callback);
    }

    public void createBooking(HashMap<String, String> paramMap, RetrofitCallback<Appointment> callback) {

        Call<ResponseResult<Appointment>> call = apiInterface.createBooking(paramMap);
        callForData(call,callback);
    }

    /**
     * Data request returning a User through callForData, so unlike login, a "401" body code here
     * clears the session.
     */
    public void qrCodeScanData(HashMap<String, String> paramMap, RetrofitCallback<User> callback) {

        Call<ResponseResult<User>> call = apiInterface.qrCodeScanData(paramMap);
        callForData(call,callback);
    }

    public void verifyUserId(HashMap<String, String> paramMap, RetrofitCallback<User> callback) {

        Call<ResponseResult<User>> call = apiInterface.verifyUserId(paramMap);
        callForData(call,callback);
    }

    /**
     * Multipart upload of marked images; the reply is handled status-only.
     */
    public void saveMarkedImages(HashMap<String, RequestBody> paramRecords,
                                 MultipartBody.Part[] image, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveMarkedImages(paramRecords,image);
        callForStatus(call,callback);
    }

    /**
     * Data request returning MarkedImage through callForData.
     */
    public void fetchMarkedImages(HashMap<String, String> paramMap, RetrofitCallback<MarkedImage> callback) {

        Call<ResponseResult<MarkedImage>> call = apiInterface.fetchMarkedImages(paramMap);
        callForData(call,callback);
    }

    public void finishPatientAssesment(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.finishPatientAssesment(paramMap);
        callForStatus(call,callback);
    }

    public void fetchCoordinatorList(HashMap<String, String> paramMap, RetrofitCallback<Coordinator> callback) {

        Call<ResponseResult<Coordinator>> call = apiInterface.fetchCoordinatorList(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only update; on success the caller gets only the reply's status value.
     */
    public void updatePatientLocation(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.updatePatientLocation(paramMap);
        callForStatus(call,callback);

    }

    /**
     * Data request returning VitalType through callForData.
     */
    public void getRelatedVitals(HashMap<String, String> paramMap, RetrofitCallback<VitalType> callback) {

        Call<ResponseResult<VitalType>> call = apiInterface.getRelatedVitals(paramMap);
        callForData(call,callback);
    }

    public void fetchVital(HashMap<String, String> paramMap, RetrofitCallback<VitalResponse> callback) {

        Call<ResponseResult<VitalResponse>> call = apiInterface.fetchVital(paramMap);
        callForData(call,callback);
    }

    /**
     * Passes the two ids as separate interface arguments instead of a parameter map; the
     * BMIResponse data arrives through callForData.
     */
    public void fetchVitalsForBMI(String patientId,String visitId,RetrofitCallback<BMIResponse> callback) {

        Call<ResponseResult<BMIResponse>> call = apiInterface.fetchVitalsBMI(patientId,visitId);
        callForData(call,callback);
    }

    /**
     * Data request returning Prescription; the radiology and lab-order fetches below follow the
     * same pattern with their own types.
     */
    public void fetchPatientPrescriptions(HashMap<String, String> paramMap, RetrofitCallback<Prescription> callback) {

        Call<ResponseResult<Prescription>> call = apiInterface.fetchPatientPrescriptions(paramMap);
        callForData(call,callback);
    }

    public void fetchPatientRadiology(HashMap<String, String> paramMap, RetrofitCallback<RadiologyOrder> callback) {

        Call<ResponseResult<RadiologyOrder>> call = apiInterface.fetchPatientRadiology(paramMap);
        callForData(call,callback);
    }

    public void fetchPatientLabOrder(HashMap<String, String> paramMap, RetrofitCallback<LabOrder> callback) {

        Call<ResponseResult<LabOrder>> call = apiInterface.fetchPatientLabOrder(paramMap);
        callForData(call,callback);
    }

    public void uploadResult(HashMap<String, RequestBody> paramRecords,
                             MultipartBody.Part[] image, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.uploadResult(paramRecords,image);
        callForStatus(call,callback);
    }

    /**
     * Multipart upload that, unlike the other uploads, goes through callForData, so the caller
     * receives the User object from the reply.
     */
    public void saveProfilePicture(HashMap<String, RequestBody> paramRecords,
                                   MultipartBody.Part[] image, RetrofitCallback<User> callback) {

        Call<ResponseResult<User>> call = apiInterface.saveProfilePicture(paramRecords,image);
        callForData(call,callback);

    }

    /**
     * Multipart upload built by addPatientDischargeSummary and handled status-only.
     */
    public void uploadDischargeSummary(HashMap<String, RequestBody> paramRecords,
                                   MultipartBody.Part[] image, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.addPatientDischargeSummary(paramRecords,image);
        callForStatus(call,callback);

    }

    public void fetchPatientDischargeSummary(HashMap<String, String> paramMap, RetrofitCallback<DischargeSummary> callback) {

        Call<ResponseResult<DischargeSummary>> call = apiInterface.fetchPatientDischargeSummary(paramMap);
        callForData(call,callback);
    }

    /**
     * Takes no parameters; the Document data reaches onSuccess through callForData.
     */
    public void fetchDocumentTypes(RetrofitCallback<Document> callback) {

        Call<ResponseResult<Document>> call = apiInterface.fetchDocumentTypes();
        callForData(call,callback);
    }

    public void fetchAllDocuments(HashMap<String, String> paramMap, RetrofitCallback<Document> callback) {

        Call<ResponseResult<Document>> call = apiInterface.fetchAllDocuments(paramMap);
        callForData(call,callback);
    }

    public void fetchOtherDocuments(HashMap<String, String> paramMap, RetrofitCallback<OtherRecord> callback) {

        Call<ResponseResult<OtherRecord>> call = apiInterface.fetchOtherDocuments(paramMap);
        callForData(call,callback);
    }

    /**
     * Returns FamilyMemberMaster, the same data type that fetchRelationShipDatas uses below.
     */
    public void fetchPatientsList(HashMap<String, String> paramMap, RetrofitCallback<FamilyMemberMaster> callback) {

        Call<ResponseResult<FamilyMemberMaster>> call = apiInterface.fetchPatientsList(paramMap);
        callForData(call,callback);

    }

    public void fetchRelationShipDatas(HashMap<String, String> paramMap, RetrofitCallback<FamilyMemberMaster> callback) {

        Call<ResponseResult<FamilyMemberMaster>> call = apiInterface.fetchRelationShipDatas(paramMap);
        callForData(call,callback);

    }

    /**
     * Accepts any Map rather than a HashMap for the text parts; the reply is handled status-only.
     */
    public void addNewFamilyMembers(Map<String, RequestBody> requestBodyMap,
                                    MultipartBody.Part[] documentMultiPart, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.addNewFamilyMembers(requestBodyMap,documentMultiPart);
        callForStatus(call,callback);

    }

    /**
     * Data request returning PatientHistory through callForData.
     */
    public void downloadVisitDetails(HashMap<String, String> paramMap, RetrofitCallback<PatientHistory> callback) {

        Call<ResponseResult<PatientHistory>> call = apiInterface.downloadVisitDetails(paramMap);
        callForData(call,callback);

    }

    public void downloadReferralDetails(HashMap<String, String> paramMap, RetrofitCallback<PatientHistory> callback) {

        Call<ResponseResult<PatientHistory>> call = apiInterface.downloadReferralDetails(paramMap);
        callForData(call,callback);

    }

    public void fetchAlertMessages(HashMap<String, String> paramMap, RetrofitCallback<AlertsMessages> callback) {

        Call<ResponseResult<AlertsMessages>> call = apiInterface.fetchAlertMessages(paramMap);
        callForData(call,callback);

    }

    /**
     * Takes no parameters and reads the reply as Appointment; the doctor and time-slot fetches
     * below use the same type.
     */
    public void fetchSpeciality(RetrofitCallback<Appointment> callback) {

        Call<ResponseResult<Appointment>> call = apiInterface.fetchSpeciality();
        callForData(call,callback);
    }

    public void fetchDoctorsList(HashMap<String, String> paramMap, RetrofitCallback<Appointment> callback) {

        Call<ResponseResult<Appointment>> call = apiInterface.fetchDoctorsList(paramMap);
        callForData(call,callback);
    }

    public void fetchTimeSlots(HashMap<String, String> paramMap, RetrofitCallback<Appointment> callback) {

        Call<ResponseResult<Appointment>> call = apiInterface.fetchTimeSlots(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only request built from a plain string map rather than multipart parts.
     */
    public void uploadImageremove(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.uploadImageremove(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Data request: the MemberAppointment object from a "200" reply goes to onSuccess.
     */
    public void saveAppointment(HashMap<String, String> paramMap, RetrofitCallback<MemberAppointment> callback) {

        Call<ResponseResult<MemberAppointment>> call = apiInterface.saveAppointment(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only, so the caller gets only the reply's status value on success.
     */
    public void generateOTP(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.generateOTP(paramMap);
        callForStatus(call,callback);
    }

    public void fetchTeleAppointments(HashMap<String, String> paramMap, RetrofitCallback<MemberAppointment> callback) {

        Call<ResponseResult<MemberAppointment>> call = apiInterface.fetchTeleAppointments(paramMap);
        callForData(call,callback);
    }

    /**
     * Takes no parameters; the SpinnerPreset data arrives through callForData.
     */
    public void fetchReasonsForVisit(RetrofitCallback<SpinnerPreset> callback) {

        Call<ResponseResult<SpinnerPreset>> call = apiInterface.fetchReasonsForVisit();
        callForData(call,callback);
    }

    /**
     * Data request: a "200" reply passes the MemberAppointment data to onSuccess.
     */
    public void appointmentReschedule(HashMap<String, String> paramMap, RetrofitCallback<MemberAppointment> callback) {

        Call<ResponseResult<MemberAppointment>> call = apiInterface.appointmentReschedule(paramMap);
        callForData(call,callback);
    }

    /**
     * Status-only request, handled through callForStatus.
     */
    public void cancelBooking(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.cancelBooking(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Does not use apiInterface, so it does not depend on init having run.
     */
    public void uploadMediaFile(HashMap<String, RequestBody> paramRecords,MultipartBody.Part[] image, RetrofitCallback<ChatMessage> callback) {

        // Builds a fresh interface from the "node" client on every call.
        Call<ResponseResult<ChatMessage>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).uploadMediaFile(paramRecords,image);
        // Uses callForDataNode, where success is code "100" and there is no 401 branch.
        callForDataNode(call,callback);
    }

    public void fetchChatDatas(HashMap<String, String> paramMap, RetrofitCallback<ChatMessage> callback) {
    }

    /**
     * Data request returning Languages; saveUserLanguages below is its status-only counterpart.
     */
    public void fetchLanguages(HashMap<String, String> paramMap, RetrofitCallback<Languages> callback) {

        Call<ResponseResult<Languages>> call = apiInterface.fetchLanguages(paramMap);
        callForData(call,callback);
    }

    public void saveUserLanguages(HashMap<String, String> paramMap, RetrofitCallback<String> callback) {

        Call<ResponseResult> call = apiInterface.saveUserLanguages(paramMap);
        callForStatus(call,callback);
    }

    /**
     * Mirrors login's code handling, with "200" to onSuccess, "301" to onSuccessFailed and no 401
     * reset, but it sends transport failures through handleHttpErrors.
     */
    public void verifyOTP(HashMap<String, String> paramMap, RetrofitCallback<User> retrofitCallback) {


        apiInterface.verifyOTP(paramMap).enqueue(new Callback<ResponseResult<User>>() {
            @Override
            public void onResponse(Call<ResponseResult<User>> call, Response<ResponseResult<User>> response) {
                if(response.isSuccessful()){
                    // Code "200" passes the User data to onSuccess.
                    if(response.body().getCode().equals("200")){
                        retrofitCallback.onSuccess(response.body().getData());
                    }
                    else if(response.body().getCode().equals("301")){
                        // Code "301" still carries a User object, which goes to onSuccessFailed.
                        retrofitCallback.onSuccessFailed(response.body().getData());
                    }
                    else{
                        retrofitCallback.onError(response.body().getStatus());
                    }
                }
                else{
                    retrofitCallback.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<User>> call, Throwable t) {
                // Unlike login, failures here are mapped to connection, timeout or unknown-error
                // messages.
                handleHttpErrors(t,retrofitCallback);
            }
        });

    }

    public void registerUser(HashMap<String, RequestBody> paramRecords,MultipartBody.Part[] image, RetrofitCallback<User> callback) {

        Call<ResponseResult<User>> call = apiInterface.registerUser(paramRecords,image);
        callForData(call,callback);

    }

    /**
     * Builds its own interface from the "resource" client on each call, so it does not depend on
     * init; the platform argument is always "android".
     */
    public void fetchResources(String appname, String version, final RetrofitCallback<AppData> retrofitCallback) {
        TiaPerpheralAPIClient.getClient("resource").create(TiaPerpheralAPIInterface.class).fetchResources(appname,version,"android").enqueue(new Callback<ResponseResult<AppData>>() {
            @Override
            public void onResponse(Call<ResponseResult<AppData>> call, Response<ResponseResult<AppData>> response) {
                if(response.isSuccessful()){
                    // Success here is code "100", not the "200" the shared dispatchers expect, so
                    // a body code of "200" would go to onError.
                    if(response.body().getCode().equals("100")){
                        retrofitCallback.onSuccess(response.body().getData());
                    }
                    else{
                        // No 401 or 301 branch exists here, so every code other than "100" is
                        // reported as the body's status value.
                        retrofitCallback.onError(response.body().getStatus());
                    }
                }
                else{
                    // A non-2xx reply reports the HTTP reason phrase without reading the body.
                    retrofitCallback.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<AppData>> call, Throwable t) {
                // Transport failures get the same mapped messages as the shared dispatchers.
                handleHttpErrors(t,retrofitCallback);
            }
        });

    }

    /**
     * The callback is raw, so nothing at compile time ties its type to T; each public wrapper
     * keeps them in line by pairing a Call<ResponseResult<X>> with a RetrofitCallback<X>.
     */
    private <T> void callForData(Call<ResponseResult<T>> call, final RetrofitCallback retrofitCallback) {

        // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main thread
        // by default.
        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                // Every reply, whether 2xx or not, goes to onResponseData, which picks the branch.
                onResponseData(response, retrofitCallback);
            }
            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                // Transport failures, including errors while parsing the reply body, come here
                // rather than to onResponse.
                handleHttpErrors(t, retrofitCallback);
            }
        });

    }

    /**
     * Used for replies typed as a raw ResponseResult, whose data is never read; on success only
     * the status value is forwarded.
     */
    private void callForStatus(Call<ResponseResult> call, final RetrofitCallback retrofitCallback) {

        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                // All HTTP replies are decided in onResponseStatus.
                onResponseStatus(response, retrofitCallback);
            }
            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                // Failures are mapped the same way as in callForData.
                handleHttpErrors(t, retrofitCallback);
            }
        });

    }


    /**
     * Shared decision logic for data requests. It checks the HTTP status first and the body code
     * second, so the body is only read on a 2xx reply.
     */
    private <T>  void onResponseData(Response<ResponseResult<T>> response, RetrofitCallback callback){
        // For example, HTTP 404 goes straight to onError with the reason phrase.
        if (response.isSuccessful()) {
            // The code is compared as a string, so a "200" body code passes getData() to
            // onSuccess.
            if (response.body().getCode().equals("200")) {
                callback.onSuccess(response.body().getData());
            } else if(response.body().getCode().equals("401")){
                // Runs before the OTP screen is launched, so the session values are already empty
                // when it opens.
                clearSessionDetails();
                TiaPerpheralApp.getInstance();
                // The application context is used because no Activity is available inside this
                // class.
                final Context context = TiaPerpheralApp.getAppContext();
                Intent i = new Intent(context, GenerateOTPActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; together with CLEAR_TASK it discards the existing task,
                // so Back cannot return to the screens of the expired session.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                TiaPerpheralApp.getInstance();
                // Starts the OTP screen from the application context with the flags set above.
                TiaPerpheralApp.getAppContext().startActivity(i);
            }
            else {
                // Any other body code reports the body's status value as the error.
                callback.onError(response.body().getStatus());
            }
        } else {
            // A non-2xx reply reports the HTTP reason phrase.
            callback.onError(response.message());
        }

    }


    /**
     * Same branches as onResponseData; the only difference is what onSuccess receives.
     */
    private  void onResponseStatus(Response<ResponseResult> response, RetrofitCallback callback){
        if (response.isSuccessful()) {
            if (response.body().getCode().equals("200")) {
                // Success forwards the status value rather than data, which matches the
                // String-typed callbacks of the status-only methods.
                callback.onSuccess(response.body().getStatus());
            } else if(response.body().getCode().equals("401")){
                clearSessionDetails();
                TiaPerpheralApp.getInstance();
                final Context context = TiaPerpheralApp.getAppContext();
                Intent i = new Intent(context, GenerateOTPActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                TiaPerpheralApp.getInstance();
                TiaPerpheralApp.getAppContext().startActivity(i);
            }
            else {
                callback.onError(response.body().getStatus());
            }
        } else {
            callback.onError(response.message());
        }

    }


    /**
     * In the code shown, only uploadMediaFile uses this dispatcher. Unlike the shared ones, it
     * checks for a missing body and has no 401 branch.
     */
    private <T> void callForDataNode(Call<ResponseResult<T>> call, final RetrofitCallback<T> retrofitCallback) {

        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                // A 2xx reply with no body is reported through onError, just like a non-2xx reply.
                if (response.isSuccessful() && response.body() != null) {
                    // Code "100" is success here; "200" or any other code goes to onError.
                    if (response.body().getCode().equals("100")) {
                        retrofitCallback.onSuccess(response.body().getData());
                    } else {
                        // For example, a body code of "500" reports the body's status value.
                        retrofitCallback.onError(response.body().getStatus());
                    }
                } else {
                    // Covers both non-2xx replies and 2xx replies with an empty body, reporting
                    // the HTTP reason phrase.
                    retrofitCallback.onError(response.message());
                }
            }
            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                // Passes the exception's own message without mapping; it is null when the
                // exception carries no message.
                retrofitCallback.onError(t.getMessage());
            }
        });


    }


        //Error Handling
    private void handleHttpErrors(Throwable t, RetrofitCallback callback) {
        // On network error
        if (t instanceof ConnectException || t instanceof UnknownHostException) {
            // UnknownHostException comes from a failed host lookup and ConnectException from a
            // failed or refused connection; both give the same connection-error string.
            callback.onError(TiaPerpheralApp.getAppContext().getResources().getString(R.string.net_connection_error));
        }
        //Read timeout error
        else if (t instanceof SocketTimeoutException || t instanceof TimeoutException) {
            // Connect and read timeouts both raise SocketTimeoutException; TimeoutException is
            // checked as well and gets the same timeout string.
            callback.onError(TiaPerpheralApp.getAppContext().getResources().getString(R.string.timeout_error));
        }
        //Unknown HTTP error
        else {
            // Every other Throwable gets the generic message, for example an error parsing the
            // reply body.
            callback.onError(TiaPerpheralApp.getAppContext().getResources().getString(R.string.unknown_error));
        }
    }

//File Download
    public void downloadFile(String URL, final RetrofitCallback<ResponseBody> retrofitCallback) {

        // The given URL goes straight to the interface method. A 2xx reply goes to onSuccess.
        // An HTTP error or a transport failure goes to onError.
        apiInterface.downloadFile(URL).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    // Logged only on a 2xx reply, before the body goes to the callback.
                    Log.d("starhealthsocket", "onResponse:Downloading...");
                    // The raw ResponseBody is handed over unread, so reading its bytes is up to
                    // the callback.
                    retrofitCallback.onSuccess(response.body());
                }
                else{
                    // A non-2xx reply reports the HTTP reason phrase.
                    retrofitCallback.onError(response.message());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Prints the stack trace for diagnosis before the mapped message goes to the
                // callback.
                t.printStackTrace();
                handleHttpErrors(t, retrofitCallback);

            }
        });
    }

    /**
     * In this class, only the two 401 branches call it. It logs the socket out first, then blanks
     * the session id, user id, user name and timeout.
     */
    private void clearSessionDetails() {
        SocketConnection.socketLogout();
        // The fields are set to empty strings, not null, so code reading them afterwards gets an
        // empty value.
        Session.setSessionId("");
        Session.setUserId("");
        Session.setUserName("");
        Session.setTimeOut("");

    }

}
