/*
 * Presenter that uploads marked images as multipart parts and fetches saved ones for a patient. It
 * sends the Session user id alongside the given patient id in both calls, and reports results and
 * errors to one PainScaleView.
 */
package com.melvarel.talktostar.presenters;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.MarkedImage;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.PainScaleView;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PainScalePresenter {

    private PainScaleView painScaleView;

    public PainScalePresenter (PainScaleView painScaleView) {
        this.painScaleView = painScaleView;
    }

    /**
     * The caller builds the image parts. The two ids are wrapped as form-data text RequestBody
     * values so they travel in the same multipart request.
     */
    public void saveMarkedImages (String patientId, MultipartBody.Part[] parts) {
        HashMap<String,RequestBody> body = new HashMap<>();
        body.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        body.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
        DataManager.getDataManager().saveMarkedImages(body, parts, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                painScaleView.onSaveImageSuccess(message);
            }

            @Override
            public void onError(String message) {
                painScaleView.onErrorImage(message);
            }
        });
    }

    /**
     * Uses a plain string map rather than multipart. Only the image list from the MarkedImage is
     * passed on, and failures in both methods are reported through onErrorImage.
     */
    public void fetchMarkedImages (String patientId) {
        HashMap<String,String> body = new HashMap<>();
        body.put("patient_id", patientId);
        body.put("user_id", Session.getUserId());
        DataManager.getDataManager().fetchMarkedImages(body, new RetrofitCallback<MarkedImage>() {
            @Override
            public void onSuccess(MarkedImage markedImage) {
                painScaleView.onFetchMarkedImages(markedImage.getImages());
            }

            @Override
            public void onError(String message) {
                painScaleView.onErrorImage(message);
            }
        });
    }

}
