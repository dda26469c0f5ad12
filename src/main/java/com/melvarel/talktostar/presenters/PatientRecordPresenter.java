/*
 * Loads patient record lists and uploads record and radiology files through DataManager, reporting
 * to a PatientRecordsView. Each upload uses a one-slot multipart array. When a file path is given,
 * the file is wrapped in a ProgressRequestBody whose percentage updates go to the view's
 * onUploadProgress, and Utils.prepareFilePart places it under file_upload[]. The text fields are
 * built separately as form RequestBody values by two static builders. Both upload kinds report
 * success through the same onImageUploadSuccess.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.models.PatientRecord;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.ProgressRequestBody;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.PatientRecordsView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PatientRecordPresenter {

    /**
     * Receives every callback result; it is assigned only by the constructor.
     */
    PatientRecordsView patientsView;
    public PatientRecordPresenter(PatientRecordsView patientsView) {
        this.patientsView = patientsView ;
    }


    /**
     * Takes a complete parameter map from the caller and passes only the reply's record list to
     * onImagefetchsuccess.
     */
    public void fetchPatientRecords(HashMap<String,String> patientId){

       DataManager.getDataManager().fetchPatientRecords(patientId, new RetrofitCallback<PatientRecord>() {
           @Override
           public void onSuccess(PatientRecord content) {
              patientsView.onImagefetchsuccess(content.getRecordArrayList());
           }

           @Override
           public void onError(String errorMsg) {
               patientsView.showErrorMessage(errorMsg);

           }
       });
    }


    /**
     * type chooses between a new upload and an update: getUploadRecordsParams adds upload_id only
     * when type is exactly "update". With an empty filePath the array slot is not filled in, and
     * the text fields are still sent.
     */
    public void uploadRecordDatas(String patientId, String desc, String title, String filePath , String updatedID , String type , String documentType){
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[1];


        if (!TextUtils.isEmpty(filePath)){
            // Only onProgressUpdate is forwarded to the view; the title and finish callbacks do
            // nothing here.
            ProgressRequestBody fileBody = new ProgressRequestBody(1, new File(filePath), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressTitle(int total) {

                }

                @Override
                public void onProgressUpdate(int percentage) {
                    patientsView.onUploadProgress(percentage);
                }

                @Override
                public void onFinish() {

                }
            });
            surveyImagesParts[0] = Utils.prepareFilePart("file_upload[]", filePath, fileBody);
        }
        DataManager.getDataManager().uploadRecords(getUploadRecordsParams(patientId , desc, title, updatedID , type ,documentType), surveyImagesParts, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {

                patientsView.onImageUploadSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * upload_date is taken from Utils.getDateTime when the request is built, not from the caller.
     * type must not be null, because contentEquals is called on it directly.
     */
    private static HashMap<String, RequestBody> getUploadRecordsParams(String patientId, String desc, String title, String updatedID, String type, String documentType){
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        map.put("title", RequestBody.create(MultipartBody.FORM, title));
        map.put("description", RequestBody.create(MultipartBody.FORM, desc));
        map.put("upload_date", RequestBody.create(MultipartBody.FORM, Utils.getDateTime()));
        map.put("document_type", RequestBody.create(MultipartBody.FORM, documentType));
        map.put("type", RequestBody.create(MultipartBody.FORM, type));
        if(type.contentEquals("update")){
            map.put("upload_id", RequestBody.create(MultipartBody.FORM, updatedID));
        }

        return map;
    }

    /**
     * Follows the same single-file flow as uploadRecordDatas, but calls the radiology endpoint
     * with investigation and service ids instead of title and description. userId comes from the
     * caller, not from Session.
     */
    public void uploadRadiologyDatas(String userId , String patientId, String filePath, String investigationId, String type , String serviceId ){
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[1];


        if (!TextUtils.isEmpty(filePath)){
            ProgressRequestBody fileBody = new ProgressRequestBody(1, new File(filePath), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressTitle(int total) {

                }

                @Override
                public void onProgressUpdate(int percentage) {
                    patientsView.onUploadProgress(percentage);
                }

                @Override
                public void onFinish() {

                }
            });
            surveyImagesParts[0] = Utils.prepareFilePart("file_upload[]", filePath, fileBody);
        }
        DataManager.getDataManager().uploadRadiologyRecords(getUploadRadiologyRecordsParams(userId, patientId , investigationId, type , serviceId), surveyImagesParts, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {

                patientsView.onImageUploadSuccess(content);
            }

            @Override
            public void onError(String errorMsg) {
                patientsView.showErrorMessage(errorMsg);
            }
        });
    }


    /**
     * Unlike getUploadRecordsParams, every field here is always sent, and no upload date is added.
     */
    private static HashMap<String, RequestBody> getUploadRadiologyRecordsParams(String userId, String patientId, String investigationId, String type, String serviceId  ){
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("user_id", RequestBody.create(MultipartBody.FORM, userId));
        map.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        map.put("investigation_id", RequestBody.create(MultipartBody.FORM, investigationId));
        map.put("type", RequestBody.create(MultipartBody.FORM, type));
        map.put("service_id", RequestBody.create(MultipartBody.FORM, serviceId));
        return map;
    }
}
