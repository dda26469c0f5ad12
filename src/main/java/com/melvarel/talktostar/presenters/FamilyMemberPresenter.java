/*
 * Loads relationship choices and submits a new family member for a FamilyMemberView. The
 * relationship request sends just the session's user id. Adding a member sends the caller's
 * multipart fields plus an optional file, whose upload progress is forwarded to the view. Results
 * and failures from both calls return through the view.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.FamilyMemberMaster;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.ProgressRequestBody;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.FamilyMemberView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FamilyMemberPresenter {


    private FamilyMemberView memberView;

    public FamilyMemberPresenter(FamilyMemberView memberView) {
        this.memberView = memberView;
    }

    public void fetchRelationShipDatas(){
        // The map is built here from Session, so the user id must be stored before this is called.
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("user_id", Session.getUserId());

        DataManager.getDataManager().fetchRelationShipDatas(hashMap, new RetrofitCallback<FamilyMemberMaster>() {
            @Override
            public void onSuccess(FamilyMemberMaster familyMemberMaster) {
                memberView.onFetchRelationData(familyMemberMaster.getSpinnerPresets());
            }

            @Override
            public void onError(String message) {
                memberView.onError(message);
            }
        });
    }



    public void addNewFamilyMembers(HashMap<String, RequestBody> hashMap, String afile) {

        // The array always has one slot. With no file path the slot stays null, and
        // addNewFamilyMembers is still called with only the caller's fields.
        MultipartBody.Part[] file = new MultipartBody.Part[1];

        if (!TextUtils.isEmpty(afile)) {
            // The part is named file_upload[] and built with prepareFilePart. Only percentages
            // reach the view; the other two callbacks are empty.
            file[0] = Utils.prepareFilePart("file_upload[]", afile, new ProgressRequestBody(1, new File(afile), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    memberView.onUploadProgress(percentage);

                }

                @Override
                public void onProgressTitle(int progress) {

                }

                @Override
                public void onFinish() {

                }
            }));
        }

        DataManager.getDataManager().addNewFamilyMembers(hashMap, file, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String s) {

                // The server's string reply is passed to the view as is.
                memberView.onSuccess(s);
            }

            @Override
            public void onError(String message) {

                memberView.onError(message);
            }
        });
    }

}
