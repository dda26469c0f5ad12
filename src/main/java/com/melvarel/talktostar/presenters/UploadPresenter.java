/*
 * Uploads discharge summaries and results as multipart requests, and fetches document types and a
 * patient's documents, reporting each outcome to an UploadView. Both uploads turn every file path
 * into a part under file_upload[]. They share the text fields from getUploadPrescriptionParams,
 * which reads the session id and the selected patient id from Session. The fetch calls pass lists
 * from the reply to the view, and getDocumentParams uses Session's patient id with an optional
 * type filter.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.Document;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.UploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadPresenter {

    private UploadView uploadView;

    public UploadPresenter(UploadView uploadView){
        this.uploadView = uploadView;
    }

    /**
     * Every file is sent with media type multipart/form-data. An empty list still sends the
     * request, with only the text fields. The reply text is not passed on: success simply calls
     * onUploadSuccess.
     */
    public void uploadDischargeSummary(String title, String doctorName, String uploadDate, String resultTypeId, ArrayList<String> filePaths){
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[filePaths.size()];

        if (filePaths.size() > 0) {
            for (int index = 0; index < filePaths.size(); index++) {
                File file = new File(filePaths.get(index));
                surveyImagesParts[index] = MultipartBody.Part.createFormData("file_upload[]", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
            }
        }

        DataManager.getDataManager().uploadDischargeSummary(getUploadPrescriptionParams(title, doctorName, uploadDate, resultTypeId), surveyImagesParts, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {
                uploadView.onUploadSuccess();
            }

            @Override
            public void onError(String errorMsg) {
                uploadView.showErrorMessage(errorMsg);
            }
        });
    }



    /**
     * Identical to uploadDischargeSummary except for the DataManager endpoint, so any change to
     * how parts or fields are built should be kept in step between the two.
     */
    public void uploadResult(String title, String doctorName, String uploadDate, String resultTypeId, ArrayList<String> filePaths){
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[filePaths.size()];

        if (filePaths.size() > 0) {
            for (int index = 0; index < filePaths.size(); index++) {
                File file = new File(filePaths.get(index));
                surveyImagesParts[index] = MultipartBody.Part.createFormData("file_upload[]", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
            }
        }

        DataManager.getDataManager().uploadResult(getUploadPrescriptionParams(title, doctorName, uploadDate, resultTypeId), surveyImagesParts, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String content) {
                uploadView.onUploadSuccess();
            }

            @Override
            public void onError(String errorMsg) {
                uploadView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * Takes no parameters; the document type list from the reply goes to onDocumentTypeSuccess.
     */
    public void fetchDocumentTypes(){
        DataManager.getDataManager().fetchDocumentTypes(new RetrofitCallback<Document>() {
            @Override
            public void onSuccess(Document content) {
                uploadView.onDocumentTypeSuccess(content.getDocumentTypes());
            }

            @Override
            public void onError(String errorMsg) {
                uploadView.showErrorMessage(errorMsg);
            }
        });
    }

    /**
     * A blank resultTypeId fetches without a type filter, because getDocumentParams then omits
     * that key.
     */
    public void fetchAllDocuments(String resultTypeId){
        DataManager.getDataManager().fetchAllDocuments(getDocumentParams(resultTypeId), new RetrofitCallback<Document>() {
            @Override
            public void onSuccess(Document content) {
                uploadView.onFetchDocumentSuccess(content.getPatientDocuments());
            }

            @Override
            public void onError(String errorMsg) {
                uploadView.showErrorMessage(errorMsg);
            }
        });
    }



    private HashMap<String, String> getDocumentParams(String resultTypeId){
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        if(!TextUtils.isEmpty(resultTypeId)) {
            params.put("resultTypeId", resultTypeId);
        }

        return params;
    }

    /**
     * resultTypeId is added only when documentType is non-empty. documentType must not be null,
     * since isEmpty is called on it directly rather than through TextUtils as elsewhere.
     */
    private HashMap<String, RequestBody> getUploadPrescriptionParams(String title, String doctorName, String uploadDate, String documentType){
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("title", RequestBody.create(MultipartBody.FORM, title));
        params.put("doctor_name", RequestBody.create(MultipartBody.FORM, doctorName));
        params.put("session_id", RequestBody.create(MultipartBody.FORM, Session.getSessionId()));
        // The upload is tied to Session's selected patient id, while getDocumentParams sends
        // Session.getPatientId.
        params.put("patient_id", RequestBody.create(MultipartBody.FORM, Session.getSelectedPatientId()));
        params.put("upload_date", RequestBody.create(MultipartBody.FORM, uploadDate));
        if(!documentType.isEmpty()){
            params.put("resultTypeId", RequestBody.create(MultipartBody.FORM, documentType));
        }

        return params;
    }
}
