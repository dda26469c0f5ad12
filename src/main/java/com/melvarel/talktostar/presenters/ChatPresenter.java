/*
 * Loads chat messages and uploads media files for a ChatView, routing each DataManager result to a
 * matching view callback. An upload wraps the file in a ProgressRequestBody so percentages reach
 * the view while the body is sent. The request also carries sender, receiver and broadcast ids
 * from Session, plus the caller's file type, as multipart form fields.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;
import android.util.Log;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.ProgressRequestBody;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.ChatView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChatPresenter {

    private ChatView chatView;

    public ChatPresenter(ChatView chatView) {
        this.chatView = chatView;
    }

    public void fetchChatDatas(HashMap<String,String> hashmap){

        DataManager.getDataManager().fetchChatDatas(hashmap, new RetrofitCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage chatMessage) {
                chatView.onfetchChatData(chatMessage);

            }

            @Override
            public void onError(String message) {
                chatView.onChatError(message);

            }
        });
    }

    public void uploadMediaFile(String filePath,String fileTypeParams) {

        // A one-slot array is always passed. When filePath is empty the slot stays null, and
        // uploadMediaFile is still called.
        MultipartBody.Part[] file = new MultipartBody.Part[1];
        if (!TextUtils.isEmpty(filePath)) {
            // The part is named media_file. Only percentages are forwarded; the title and finish
            // callbacks do nothing.
            file[0] = Utils.prepareFilePartFile("media_file", filePath, new ProgressRequestBody(1, new File(filePath), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    chatView.onUploadProgress(percentage);
                }

                @Override
                public void onProgressTitle(int progress) {

                }

                @Override
                public void onFinish() {

                }
            }));
        }

        DataManager.getDataManager().uploadMediaFile(getUploadRecordsParams(fileTypeParams), file, new RetrofitCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage chatMessage) {
                Log.e("check","uploaded");
               chatView.onSuccessUploadFile(chatMessage);


            }

            @Override
            public void onError(String message) {
                chatView.onUploadError(message);
            }
        });
    }


    /**
     * Each value becomes a form-typed text part. The three ids are read from Session when the
     * upload starts, so they must be set before uploading.
     */
    private static HashMap<String, RequestBody> getUploadRecordsParams(String fileType) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("sender_id", RequestBody.create(MultipartBody.FORM, Session.getSelectedUserId()));
        map.put("receiver_id", RequestBody.create(MultipartBody.FORM, Session.getChatReceiverId()));
        map.put("broadcast_id", RequestBody.create(MultipartBody.FORM, Session.getChatBroadCastId()));

        map.put("file_type", RequestBody.create(MultipartBody.FORM, fileType));

        return map;

    }



}
