/*
 * Presenter for changing and resetting a password. Each method builds a small string map, calls
 * DataManager and forwards the server's message to PasswordView; both share onError.
 */
package com.melvarel.talktostar.presenters;

import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.PasswordView;

import java.util.HashMap;

public class PassWordPresenter {

    PasswordView passwordView;

    public PassWordPresenter(PasswordView passwordView){
        this.passwordView = passwordView;
    }

    /**
     * The user id is passed in by the caller rather than read from Session as other presenters do.
     */
    public void changePassWord(String password, String newPassword, String id) {
        DataManager.getDataManager().changePassWord(changeParams(password, newPassword, id), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                passwordView.onSuccessChange(message);
            }

            @Override
            public void onError(String message) {
                passwordView.onError(message);
            }
        });
    }

    public void forgotPassWord(String mail) {
        DataManager.getDataManager().forgotPassWord(forgotParams(mail), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                passwordView.onSuccessForgot(message);
            }

            @Override
            public void onError(String message) {
                passwordView.onError(message);
            }
        });
    }

    /**
     * The key is email_id, whereas login sends its address under email.
     */
    private HashMap<String, String> forgotParams(String mail) {
        HashMap<String, String> body = new HashMap<>();
        body.put("email_id", mail);
        return body;
    }

    /**
     * The current password goes under old_password and the replacement under new_password, so
     * swapping the first two arguments would send them reversed.
     */
    private HashMap<String, String> changeParams(String password, String newPassword, String id) {
        HashMap<String, String> body = new HashMap<>();
        body.put("user_id", id);
        body.put("old_password", password);
        body.put("new_password", newPassword);
        return body;
    }

}
