/*
 * Declares the app's endpoints for Retrofit, which builds an implementation from these
 * annotations. Each method returns a Call that sends nothing until it is executed or enqueued, and
 * one Call can run only once. The Gson converter reads each reply except downloadFile's into
 * ResponseResult, whose data takes the type argument. With a raw ResponseResult, data comes back
 * as plain maps, lists, strings, doubles or booleans. Paths have no leading slash, so they resolve
 * under the base URL's own path instead of replacing it.
 */
package com.melvarel.talktostar.retrofit;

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

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's REST API. Each call is a POST to the path of its own name under the client's base URL:
 * form fields as DataManager puts them in its maps, or multipart parts for uploads. Replies are
 * ResponseResult JSON.
 */
public interface TiaPerpheralAPIInterface {

    /**
     * Multipart: each params entry is sent as a form-data part named by its key, with its
     * RequestBody's own media type. Each element of files is added as built, keeping the name and
     * filename it was created with. A null key or value in params makes Retrofit throw when the
     * request is built.
     */
    @Multipart
    @POST("addNewFamilyMembers")
    Call<ResponseResult> addNewFamilyMembers(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @FormUrlEncoded
    @POST("addOtherPastHistory")
    Call<ResponseResult> addOtherPastHistory(@FieldMap Map<String, String> params);

    /**
     * A raw ResponseResult leaves data untyped, so callers that need more than code and status
     * must cast what Gson put there.
     */
    @FormUrlEncoded
    @POST("addOtherSurgicalHistory")
    Call<ResponseResult> addOtherSurgicalHistory(@FieldMap Map<String, String> params);

    /**
     * Same multipart shape as addNewFamilyMembers: text fields in params, files as prebuilt parts.
     */
    @Multipart
    @POST("addPatientDischargeSummary")
    Call<ResponseResult> addPatientDischargeSummary(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    /**
     * VitalsPresenter fills this map with user_id and patient_id from Session, event set to "add",
     * and vital_details, a JSON string keyed by vital name such as
     * {"weight":{"value":"70","time":...}}. A pressure uses systolic and diastolic keys instead,
     * and each time is the current time as yyyy-MM-dd HH:mm:ss.
     */
    @FormUrlEncoded
    @POST("addPatientVitals")
    Call<ResponseResult> addPatientVitals(@FieldMap Map<String, String> params);

    /**
     * data is parsed as MemberAppointment, the same model used by fetchAppointmentList,
     * fetchTeleAppointments and saveAppointment, so a change to it affects all four calls.
     */
    @FormUrlEncoded
    @POST("appointmentReschedule")
    Call<ResponseResult<MemberAppointment>> appointmentReschedule(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("cancelBooking")
    Call<ResponseResult> cancelBooking(@FieldMap Map<String, String> params);

    /**
     * Appointment is the data type of createBooking, fetchDoctorsList, fetchSpeciality,
     * fetchTimeSlots and registerPatientWithForm; fields a given reply lacks stay null after
     * parsing.
     */
    @FormUrlEncoded
    @POST("createBooking")
    Call<ResponseResult<Appointment>> createBooking(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("createEmergencyPatient")
    Call<ResponseResult<EmergencyPatient>> createEmergencyPatient(@FieldMap Map<String, String> params);

    /**
     * Each delete call from here to deleteallergies posts the caller's map and gets a raw
     * ResponseResult back.
     */
    @FormUrlEncoded
    @POST("deleteActiveMedication")
    Call<ResponseResult> deleteActiveMedication(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteIntakeCurrentProblems")
    Call<ResponseResult> deleteIntakeCurrentProblems(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteIntakeInsurance")
    Call<ResponseResult> deleteIntakeInsurance(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteOtherPastHistory")
    Call<ResponseResult> deleteOtherPastHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteOtherSurgicalHistory")
    Call<ResponseResult> deleteOtherSurgicalHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteProblem")
    Call<ResponseResult> deleteProblem(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteallergies")
    Call<ResponseResult> deleteallergies(@FieldMap Map<String, String> params);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * PatientHistory is also the data type of downloadVisitDetails, fetchPatientEncounterHistory
     * and fetchPatientHistory; these replies are parsed JSON, not a byte stream like downloadFile.
     */
    @FormUrlEncoded
    @POST("downloadReferralDetails")
    Call<ResponseResult<PatientHistory>> downloadReferralDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("downloadVisitDetails")
    Call<ResponseResult<PatientHistory>> downloadVisitDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchActiveMedicationPreList")
    Call<ResponseResult<MedicationSigResponse>> fetchActiveMedicationPreList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchAlertMessages")
    Call<ResponseResult<AlertsMessages>> fetchAlertMessages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchAllDocuments")
    Call<ResponseResult<Document>> fetchAllDocuments(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchAppointmentList")
    Call<ResponseResult<MemberAppointment>> fetchAppointmentList(@FieldMap Map<String, String> params);

    /**
     * PatientIntakeResponse is the data type of many calls here, from fetchAutoFields to
     * getRelationshipDetails, so one model carries the fields of every intake section, and the
     * keys a section does not send stay null.
     */
    @FormUrlEncoded
    @POST("fetchAutoFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchAutoFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchCompensationFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchCompensationFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchContraIndicationFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchContraIndicationFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchCoordinatorList")
    Call<ResponseResult<Coordinator>> fetchCoordinatorList(@FieldMap Map<String, String> params);

    @GET("fetchCountryList")
    Call<ResponseResult<Country>> fetchCountryList();

    @FormUrlEncoded
    @POST("fetchCountryRelationship")
    Call<ResponseResult<PatientIntakeResponse>> fetchCountryRelationship(@FieldMap Map<String, String> params);

    /**
     * fetchDoctorList replies with Doctor data, while fetchDoctorsList, one letter apart, replies
     * with Appointment data.
     */
    @FormUrlEncoded
    @POST("fetchDoctorList")
    Call<ResponseResult<Doctor>> fetchDoctorList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchDoctorsList")
    Call<ResponseResult<Appointment>> fetchDoctorsList(@FieldMap Map<String, String> params);

    @GET("fetchDocumentTypes")
    Call<ResponseResult<Document>> fetchDocumentTypes();

    /**
     * A raw ResponseResult, so whatever data holds comes back as untyped Gson values.
     */
    @FormUrlEncoded
    @POST("fetchEcgLists")
    Call<ResponseResult> fetchEcgLists(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchEmploymentFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchEmploymentFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchEthnicityFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchEthnicityFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchIntakeActiveMedications")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeActiveMedications(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchIntakeCityList")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeCityList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchIntakeCurrentProblems")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeCurrentProblems(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchIntakeCurrentProblemsSearch")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeCurrentProblemsSearch(@FieldMap Map<String, String> params);

    /**
     * IntakeInsurance is the data type of both this call and fetchPatientInsuranceList.
     */
    @FormUrlEncoded
    @POST("fetchIntakeInsurancePresetData")
    Call<ResponseResult<IntakeInsurance>> fetchIntakeInsurancePresetData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchIntakeStateList")
    Call<ResponseResult<PatientIntakeResponse>> fetchIntakeStateList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchLanguages")
    Call<ResponseResult<Languages>> fetchLanguages(@FieldMap Map<String, String> params);

    /**
     * Reads marked images as MarkedImage data; saveMarkedImages sends them as a multipart upload.
     */
    @FormUrlEncoded
    @POST("fetchMarkedImages")
    Call<ResponseResult<MarkedImage>> fetchMarkedImages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchMedicationAllergies")
    Call<ResponseResult<PatientIntakeResponse>> fetchMedicationAllergies(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchOtherDocuments")
    Call<ResponseResult<OtherRecord>> fetchOtherDocuments(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPastMedicalHistoryFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchPastMedicalHistoryFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPastMedications")
    Call<ResponseResult<PatientIntakeResponse>> fetchPastMedications(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPastSurgicalHistoryFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchPastSurgicalHistoryFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientDischargeSummary")
    Call<ResponseResult<DischargeSummary>> fetchPatientDischargeSummary(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientEncounterHistory")
    Call<ResponseResult<PatientHistory>> fetchPatientEncounterHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientHistory")
    Call<ResponseResult<PatientHistory>> fetchPatientHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientInformation")
    Call<ResponseResult<PatientIntakeResponse>> fetchPatientInformation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientInsuranceList")
    Call<ResponseResult<IntakeInsurance>> fetchPatientInsuranceList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientLabOrder")
    Call<ResponseResult<LabOrder>> fetchPatientLabOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientPrescriptions")
    Call<ResponseResult<Prescription>> fetchPatientPrescriptions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientRadiology")
    Call<ResponseResult<RadiologyOrder>> fetchPatientRadiology(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchPatientRecords")
    Call<ResponseResult<PatientRecord>> fetchPatientRecords(@FieldMap Map<String, String> params);

    /**
     * FamilyMemberMaster is also the data type of fetchRelationShipDatas.
     */
    @FormUrlEncoded
    @POST("fetchPatientsList")
    Call<ResponseResult<FamilyMemberMaster>> fetchPatientsList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchProblem")
    Call<ResponseResult<ICDCode>> fetchProblem(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchRaceFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchRaceFields(@FieldMap Map<String, String> params);

    /**
     * data is read as a single SpinnerPreset object, not an array; nested presets arrive in its
     * preset_array_list, and a JSON array in data would fail to parse.
     */
    @GET("fetchReasonsForVisit")
    Call<ResponseResult<SpinnerPreset>> fetchReasonsForVisit();

    @FormUrlEncoded
    @POST("fetchRelationShipDatas")
    Call<ResponseResult<FamilyMemberMaster>> fetchRelationShipDatas(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchResources")
    Call<ResponseResult<AppData>> fetchResources(@Field("app_name") String appName, @Field("version") String version, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("fetchReviewFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchReviewFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchSocialHistoryFields")
    Call<ResponseResult<PatientIntakeResponse>> fetchSocialHistoryFields(@FieldMap Map<String, String> params);

    @GET("fetchSpeciality")
    Call<ResponseResult<Appointment>> fetchSpeciality();

    @FormUrlEncoded
    @POST("fetchTeleAppointments")
    Call<ResponseResult<MemberAppointment>> fetchTeleAppointments(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetchTimeSlots")
    Call<ResponseResult<Appointment>> fetchTimeSlots(@FieldMap Map<String, String> params);

    /**
     * Handles one vital per call. VitalsPresenter posts user_id, patient_id and one vital_id, then
     * posts the next id when the reply arrives, so three ids make three sequential round trips and
     * one error ends the chain.
     */
    @FormUrlEncoded
    @POST("fetchVital")
    Call<ResponseResult<VitalResponse>> fetchVital(@FieldMap Map<String, String> params);

    /**
     * Takes patient_id and visit_id as separate named fields, and a null argument omits that
     * field.
     */
    @FormUrlEncoded
    @POST("fetchVitalsBMI")
    Call<ResponseResult<BMIResponse>> fetchVitalsBMI(@Field("patient_id") String patientId, @Field("visit_id") String visitId);

    @FormUrlEncoded
    @POST("finishPatientAssesment")
    Call<ResponseResult> finishPatientAssesment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("forgotPassWord")
    Call<ResponseResult> forgotPassWord(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("generateOTP")
    Call<ResponseResult> generateOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getMedicineList")
    Call<ResponseResult<Medicine>> getMedicineList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getPatientRelationship")
    Call<ResponseResult<PatientIntakeResponse>> getPatientRelationship(@FieldMap Map<String, String> params);

    /**
     * data is one VitalType, not a list; VitalsPresenter wraps it in a one-element list before
     * passing it to the view.
     */
    @FormUrlEncoded
    @POST("getRelatedVitals")
    Call<ResponseResult<VitalType>> getRelatedVitals(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getRelationshipDetails")
    Call<ResponseResult<PatientIntakeResponse>> getRelationshipDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("logOut")
    Call<ResponseResult> logOut(@FieldMap Map<String, String> params);

    /**
     * User is the data type of six calls here: login, qrCodeScanData, registerUser,
     * saveProfilePicture, verifyOTP and verifyUserId. The one model must therefore hold the
     * session, ids, images and insurance details of each of those replies.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseResult<User>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("passwordChange")
    Call<ResponseResult> passwordChange(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("patientRegistrationForm")
    Call<ResponseResult<FormModel>> patientRegistrationForm(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("qrCodeScanData")
    Call<ResponseResult<User>> qrCodeScanData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("registerPatient")
    Call<ResponseResult<RegisterPatient>> registerPatient(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("registerPatientWithForm")
    Call<ResponseResult<Appointment>> registerPatientWithForm(@FieldMap Map<String, String> params);

    /**
     * Multipart like the uploads, but its reply is typed as User.
     */
    @Multipart
    @POST("registerUser")
    Call<ResponseResult<User>> registerUser(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @FormUrlEncoded
    @POST("saveAppointment")
    Call<ResponseResult<MemberAppointment>> saveAppointment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveAutoInformation")
    Call<ResponseResult> saveAutoInformation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveContraIndicationInformation")
    Call<ResponseResult> saveContraIndicationInformation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveEmploymentInformation")
    Call<ResponseResult> saveEmploymentInformation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveEthnicityFields")
    Call<ResponseResult> saveEthnicityFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveIntakeCurrentProblems")
    Call<ResponseResult> saveIntakeCurrentProblems(@FieldMap Map<String, String> params);

    /**
     * Takes a single MultipartBody.Part, not an array, so it carries one file; every other
     * multipart call here takes an array.
     */
    @Multipart
    @POST("saveIntakeInsurance")
    Call<ResponseResult> saveIntakeInsurance(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("saveIntakeMedications")
    Call<ResponseResult> saveIntakeMedications(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveIntakePatientInformation")
    Call<ResponseResult> saveIntakePatientInformation(@FieldMap Map<String, String> params);

    @Multipart
    @POST("saveMarkedImages")
    Call<ResponseResult> saveMarkedImages(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @FormUrlEncoded
    @POST("savePastMedicalHistory")
    Call<ResponseResult> savePastMedicalHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("savePastSurgicalHistory")
    Call<ResponseResult> savePastSurgicalHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("savePatientRaceInformation")
    Call<ResponseResult> savePatientRaceInformation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveProblem")
    Call<ResponseResult> saveProblem(@FieldMap Map<String, String> params);

    @Multipart
    @POST("saveProfilePicture")
    Call<ResponseResult<User>> saveProfilePicture(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @FormUrlEncoded
    @POST("saveRelationshipDetails")
    Call<ResponseResult> saveRelationshipDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveReviewInformation")
    Call<ResponseResult> saveReviewInformation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveSocialHistory")
    Call<ResponseResult> saveSocialHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveUserLanguages")
    Call<ResponseResult> saveUserLanguages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveVitals")
    Call<ResponseResult> saveVitals(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("saveWorkerInformation")
    Call<ResponseResult> saveWorkerInformation(@FieldMap Map<String, String> params);

    /**
     * data is a SearchOtherPastResponse whose other_data key holds the matching SpinnerPreset
     * suggestions; if that key is absent, getOtherData returns null.
     */
    @FormUrlEncoded
    @POST("searchPastMedicalHistory")
    Call<ResponseResult<SearchOtherPastResponse>> searchPastMedicalHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("searchPatient")
    Call<ResponseResult<Patient>> searchPatient(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("updatePatientLocation")
    Call<ResponseResult> updatePatientLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("uploadImageremove")
    Call<ResponseResult> uploadImageremove(@FieldMap Map<String, String> params);

    @Multipart
    @POST("uploadInvestigationRecords")
    Call<ResponseResult> uploadInvestigationRecords(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    /**
     * Its reply is typed as ChatMessage, while uploadInvestigationRecords, uploadPatientRecords
     * and uploadResult reply with a raw ResponseResult.
     */
    @Multipart
    @POST("uploadMediaFile")
    Call<ResponseResult<ChatMessage>> uploadMediaFile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @Multipart
    @POST("uploadPatientRecords")
    Call<ResponseResult> uploadPatientRecords(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    @Multipart
    @POST("uploadResult")
    Call<ResponseResult> uploadResult(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] files);

    /**
     * Replies with User like login, so any field either reply sends has to exist on that one
     * model.
     */
    @FormUrlEncoded
    @POST("verifyOTP")
    Call<ResponseResult<User>> verifyOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verifyUserId")
    Call<ResponseResult<User>> verifyUserId(@FieldMap Map<String, String> params);
}
