/*
 * Connects the intake-form screen to the server. Each public method passes its parameter map to
 * the matching DataManager call and sends the asynchronous result back to the InTakeFormView given
 * at construction. Every callback has the same shape: a non-null success result goes to one view
 * method, a null result is dropped with no view call at all, and an error string goes to
 * showError. Most section loads share onFetchIntakeForm, while saves, adds and deletes report
 * through showSuccess with a short tag string. Two methods also do local work: saveIntakeInsurance
 * builds a multipart file part, and downloadRecord queues a system download.
 */
package com.melvarel.talktostar.presenters;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.melvarel.talktostar.models.ICDCode;
import com.melvarel.talktostar.models.IntakeInsurance;
import com.melvarel.talktostar.models.MedicationSigResponse;
import com.melvarel.talktostar.models.Medicine;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.models.SearchOtherPastResponse;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.InTakeFormView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds no per-request state, so several calls can be in flight at once, each with its own
 * callback object. Their results reach the view in whatever order DataManager completes them.
 */
public class InTakeFormPresenter {
    /**
     * The only view every callback reports to. It is set once in the constructor, so it must stay
     * usable for as long as any request started here can still complete.
     */
    private InTakeFormView inTakeFormView;

    public InTakeFormPresenter(InTakeFormView inTakeFormView) {
        this.inTakeFormView = inTakeFormView;
    }

    /**
     * Loads the main patient-information section. The PatientIntakeResponse goes to
     * onFetchIntakeForm, the same entry point that most section loads below use, so the view must
     * know which section it asked for when a response arrives.
     */
    public void fetchPatientInformation(HashMap<String,String> map){
        DataManager.getDataManager().fetchPatientInformation(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                // A null success result is ignored. Neither onFetchIntakeForm nor showError runs,
                // so any loading state the view shows for this request is left for the view itself
                // to clear.
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                // The error text from DataManager is passed on unchanged. The presenter adds
                // nothing saying which request failed, so every method's failure looks the same to
                // showError.
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Relation and country choices come back together in one PatientIntakeResponse. They go to
     * onIntakeRelationAndCountry rather than onFetchIntakeForm, which keeps these lookups apart
     * from the section data.
     */
    public void fetchRelationAndCountryList(HashMap<String,String> map){
        DataManager.getDataManager().fetchCountryRelationship(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onIntakeRelationAndCountry(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * State choices get their own view callback, onIntakeStateList, so the view can fill a state
     * picker without treating the result as a whole form load.
     */
    public void fetchStateList(HashMap<String,String> map){
        DataManager.getDataManager().fetchIntakeStateList(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onIntakeStateList(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * City choices follow the same pattern as states, reaching onIntakeCityList instead of the
     * shared form callback.
     */
    public void fetchCityList(HashMap<String,String> map){
        DataManager.getDataManager().fetchIntakeCityList(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onIntakeCityList(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves the patient-information section. On success the server's string is handed to
     * showSuccess unchanged with the tag "save". That tag is the only hint the view gets about
     * what kind of action finished.
     */
    public void saveIntakePatientInformation(HashMap<String,String> map){
        DataManager.getDataManager().saveIntakePatientInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Race fields reuse onFetchIntakeForm, so the view tells this response apart from other
     * sections only by its own record of what it requested.
     */
    public void fetchRaceFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchRaceFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves race answers and reports with the "save" tag, just like the other section saves.
     */
    public void savePatientRaceInformation(HashMap<String,String> map){
        DataManager.getDataManager().savePatientRaceInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Ethnicity fields also arrive through onFetchIntakeForm.
     */
    public void fetchEthnicityFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchEthnicityFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves ethnicity answers. A null success string produces no view call.
     */
    public void saveEthnicityFields(HashMap<String,String> map){
        DataManager.getDataManager().saveEthnicityFields(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Employment fields load through the shared onFetchIntakeForm callback.
     */
    public void fetchEmploymentFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchEmploymentFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }


    /**
     * Saves employment answers and reports with the "save" tag.
     */
    public void saveEmploymentInformation(HashMap<String,String> map){
        DataManager.getDataManager().saveEmploymentInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * The insurance list arrives as IntakeInsurance, not PatientIntakeResponse, and goes to
     * onFetchIntakeInsuranceForm. fetchIntakeInsurancePresetData feeds the same view method.
     */
    public void fetchPatientInsuranceList(HashMap<String,String> map){
        DataManager.getDataManager().fetchPatientInsuranceList(map, new RetrofitCallback<IntakeInsurance>() {
            @Override
            public void onSuccess(IntakeInsurance response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeInsuranceForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Deletes an insurance entry and reports with the "delete" tag, so the view can refresh the
     * list instead of moving on as after a save.
     */
    public void deleteIntakeInsurance(HashMap<String,String> map){
        DataManager.getDataManager().deleteIntakeInsurance(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"delete");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Auto-related fields load through onFetchIntakeForm.
     */
    public void fetchAutoFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchAutoFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves the auto section and reports with the "save" tag.
     */
    public void saveAutoInformation(HashMap<String,String> map){
        DataManager.getDataManager().saveAutoInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Compensation fields load through onFetchIntakeForm.
     */
    public void fetchCompensationFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchCompensationFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * This public name differs from the DataManager method it calls, saveWorkerInformation. Search
     * for both names when tracing this request.
     */
    public void saveWorkerCompensationInformation(HashMap<String,String> map){
        DataManager.getDataManager().saveWorkerInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Current problems for the patient load through onFetchIntakeForm. The search variant further
     * down uses a different callback.
     */
    public void fetchIntakeCurrentProblems(HashMap<String,String> map){
        DataManager.getDataManager().fetchIntakeCurrentProblems(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Deletes current problems and reports with the "delete" tag.
     */
    public void deleteIntakeCurrentProblems(HashMap<String,String> map){
        DataManager.getDataManager().deleteIntakeCurrentProblems(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"delete");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Contra-indication fields load through onFetchIntakeForm.
     */
    public void fetchContraIndicationFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchContraIndicationFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves contra-indication answers and reports with the "save" tag.
     */
    public void saveContraIndicationInformation(HashMap<String,String> map){
        DataManager.getDataManager().saveContraIndicationInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Unlike the other methods, the map here holds RequestBody values, since the fields travel as
     * multipart parts alongside an optional file.
     */
    public void saveIntakeInsurance(HashMap<String,RequestBody> map,String filePath){
        // Stays null when no path is given. DataManager then receives a null part, and only the
        // map's fields are sent.
        MultipartBody.Part fileView = null;
        // TextUtils.isEmpty is true for both null and "", so either kind of missing path skips the
        // file part.
        if (!TextUtils.isEmpty(filePath)) {
            File file11 = new File(filePath);
            // The file is not opened or checked here. A RequestBody built from a File reads it
            // only when OkHttp writes the body, so a bad path shows up only once the request is
            // sent.
            RequestBody filevie1 = RequestBody.create(MediaType.parse("multipart/form-data"), file11);
            // The part is named "file_upload", and its filename is the last path element. For
            // example, a path ending in "/cards/front.jpg" is uploaded as "front.jpg".
            fileView = MultipartBody.Part.createFormData("file_upload", file11.getName(), filevie1);
        }
        DataManager.getDataManager().saveIntakeInsurance(map, fileView, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Preset insurance data reuses onFetchIntakeInsuranceForm, the same view method that
     * fetchPatientInsuranceList calls, so the view must track which of the two it requested.
     */
    public void fetchIntakeInsurancePresetData(HashMap<String,String> map){
        DataManager.getDataManager().fetchIntakeInsurancePresetData(map, new RetrofitCallback<IntakeInsurance>() {
            @Override
            public void onSuccess(IntakeInsurance response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeInsuranceForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Past medical history fields load through onFetchIntakeForm.
     */
    public void fetchPastMedicalHistoryFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchPastMedicalHistoryFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Search results come back as SearchOtherPastResponse and go to onIntakeSearchPastResponse,
     * apart from the form callback.
     */
    public void searchPastMedicalHistory(HashMap<String,String> map){
        DataManager.getDataManager().searchPastMedicalHistory(map, new RetrofitCallback<SearchOtherPastResponse>() {
            @Override
            public void onSuccess(SearchOtherPastResponse response) {
                if(response != null){
                    inTakeFormView.onIntakeSearchPastResponse(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }


    /**
     * One of only two methods that report with the "add" tag. The other is
     * addOtherSurgicalHistory.
     */
    public void addOtherPastHistory(HashMap<String,String> map){
        DataManager.getDataManager().addOtherPastHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"add");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Adds an entry to other surgical history and reports with the "add" tag.
     */
    public void addOtherSurgicalHistory(HashMap<String,String> map){
        DataManager.getDataManager().addOtherSurgicalHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"add");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Removes an entry from other past history and reports with the "delete" tag.
     */
    public void deleteOtherPastHistory(HashMap<String,String> map){
        DataManager.getDataManager().deleteOtherPastHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"delete");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Removes an entry from other surgical history and reports with the "delete" tag.
     */
    public void deleteOtherSurgicalHistory(HashMap<String,String> map){
        DataManager.getDataManager().deleteOtherSurgicalHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"delete");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves the past medical history section with the "save" tag.
     */
    public void savePastMedicalHistory(HashMap<String,String> map){
        DataManager.getDataManager().savePastMedicalHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Past surgical history fields load through onFetchIntakeForm.
     */
    public void fetchPastSurgicalHistoryFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchPastSurgicalHistoryFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves the past surgical history section with the "save" tag.
     */
    public void savePastSurgicalHistory(HashMap<String,String> map){
        DataManager.getDataManager().savePastSurgicalHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * The relationship list goes to onFetchIntakeForm, while the details for a single relationship
     * go through getRelationshipDetails to their own callback.
     */
    public void getPatientRelationship(HashMap<String,String> map){
        DataManager.getDataManager().getPatientRelationship(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Delivers to onFetchIntakeRelationShipDetails, so loading one relationship's details does not
     * go through the form-load path.
     */
    public void getRelationshipDetails(HashMap<String,String> map){
        DataManager.getDataManager().getRelationshipDetails(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeRelationShipDetails(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves relationship details and reports with the "save" tag.
     */
    public void saveRelationshipDetails(HashMap<String,String> map){
        DataManager.getDataManager().saveRelationshipDetails(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Social history fields load through onFetchIntakeForm.
     */
    public void fetchSocialHistoryFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchSocialHistoryFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves social history and reports with the "save" tag.
     */
    public void saveSocialHistory(HashMap<String,String> map){
        DataManager.getDataManager().saveSocialHistory(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Active medications load through onFetchIntakeForm.
     */
    public void fetchIntakeActiveMedications(HashMap<String,String> map){
        DataManager.getDataManager().fetchIntakeActiveMedications(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * This delete reports success under the "save" tag, not "delete". View code that branches on
     * the tag handles it the same way as a save.
     */
    public void deleteActiveMedication(HashMap<String,String> map){
        DataManager.getDataManager().deleteActiveMedication(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Past medications also load through onFetchIntakeForm.
     */
    public void fetchPastMedications(HashMap<String,String> map){
        DataManager.getDataManager().fetchPastMedications(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * The medication sig list arrives as MedicationSigResponse and goes whole to
     * onMedicationSigResponse.
     */
    public void fetchActiveMedicationPreList(HashMap<String,String> map){
        DataManager.getDataManager().fetchActiveMedicationPreList(map, new RetrofitCallback<MedicationSigResponse>() {
            @Override
            public void onSuccess(MedicationSigResponse response) {
                if(response != null){
                    inTakeFormView.onMedicationSigResponse(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Review fields load through onFetchIntakeForm.
     */
    public void fetchReviewFields(HashMap<String,String> map){
        DataManager.getDataManager().fetchReviewFields(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves review answers and reports with the "save" tag.
     */
    public void saveReviewInformation(HashMap<String,String> map){
        DataManager.getDataManager().saveReviewInformation(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Both this method and fetchProblem feed onCurrentProblemResponse. This one takes its list
     * from a PatientIntakeResponse, and fetchProblem takes it from an ICDCode result.
     */
    public void fetchIntakeCurrentProblemsSearch(HashMap<String,String> map){
        DataManager.getDataManager().fetchIntakeCurrentProblemsSearch(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    // Only the response object is null-checked. The list it returns is passed on
                    // as is, so the view must cope with an empty or null list.
                    inTakeFormView.onCurrentProblemResponse(response.getCurrentProblemSearchList());
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Problem lookup results come back as ICDCode, and their list reaches the same view method as
     * the current-problem search.
     */
    public void fetchProblem(HashMap<String,String> map){
        DataManager.getDataManager().fetchProblem(map, new RetrofitCallback<ICDCode>() {
            @Override
            public void onSuccess(ICDCode response) {
                if(response != null){
                    inTakeFormView.onCurrentProblemResponse(response.getIcdCodeArrayList());
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Deletes a problem and reports with the "delete" tag.
     */
    public void deleteProblem(HashMap<String,String> map){
        DataManager.getDataManager().deleteProblem(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"delete");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves a problem and reports with the "save" tag.
     */
    public void saveProblem(HashMap<String,String> map){
        DataManager.getDataManager().saveProblem(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves the current-problems section with the "save" tag.
     */
    public void saveIntakeCurrentProblems(HashMap<String,String> map){
        DataManager.getDataManager().saveIntakeCurrentProblems(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Saves medications with the "save" tag.
     */
    public void saveIntakeMedications(HashMap<String,String> map){
        DataManager.getDataManager().saveIntakeMedications(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Medicine search passes only the unwrapped list to onMedicationResultResponse, not the
     * Medicine object itself.
     */
    public void getMedicineList(HashMap<String,String> map){
        DataManager.getDataManager().getMedicineList(map, new RetrofitCallback<Medicine>() {
            @Override
            public void onSuccess(Medicine medicine) {
                if (medicine != null){
                    inTakeFormView.onMedicationResultResponse(medicine.getMedicinesList());
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Medication allergies load through onFetchIntakeForm.
     */
    public void fetchMedicationAllergies(HashMap<String,String> map){
        DataManager.getDataManager().fetchMedicationAllergies(map, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                if(response != null){
                    inTakeFormView.onFetchIntakeForm(response);
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Like deleteActiveMedication, this delete reports success under the "save" tag.
     */
    public void deleteallergies(HashMap<String,String> map){
        DataManager.getDataManager().deleteallergies(map, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(response != null){
                    inTakeFormView.showSuccess(response,"save");
                }
            }

            @Override
            public void onError(String error) {
                inTakeFormView.showError(error);
            }
        });
    }

    /**
     * Downloads a record's file from the URL the server gave into the app's Downloads folder
     * through DownloadManager. The host's FileDownloadReceiver reports when it is done. A record
     * with no file has nothing to download.
     */
    public void downloadRecord(Context context,String path) {
        // Returns without any view callback on a null or empty path, so the caller gets no sign
        // that nothing was queued.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The last path segment of this URI becomes both the notification title and the saved file
        // name. For example, a path ending in "/records/report.pdf" gives "report.pdf" for both.
        Uri uri = Uri.parse(path);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(uri.getLastPathSegment());
        // The file goes to the app-specific external files directory, which needs no storage
        // permission and is removed when the app is uninstalled. The id that enqueue returns is
        // discarded, so this code cannot later query or cancel the download.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
