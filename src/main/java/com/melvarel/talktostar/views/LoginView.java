/*
 * Login and session callbacks; all are no-op defaults except onError, which every implementer must
 * define.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.models.User;

public interface LoginView {

    default void onUploadProgress(int progress) {

    }

    default void onSuccessResource(AppData data, boolean success) {

    }

    default void onUploadSuccess(User user) {
    }

    default void onLogOutSuccess(String message) {
    }

    default void onSuccessLogin(User user) {

    }

    /**
     * Receives the full User object when login fails, unlike the plain string given to onError.
     */
    default void onSuccessLoginFailed(User user) {

    }

    void onError(String message);

    default void onQRCOdeScanSuccess(String message) {

    }

    default void onVerifyUser(User user){

    }
}
