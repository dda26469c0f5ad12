/*
 * Presenter for the sign-in flow. Each public request method builds its parameters, calls the
 * shared DataManager singleton with a RetrofitCallback, and forwards the outcome to the one
 * LoginView given at construction. Besides login, OTP check, registration, logout, profile-picture
 * upload, user verification and resource fetch, it queues certificate downloads through the system
 * DownloadManager and checks whether such a file is already on disk. logOutParams reads the
 * session and user ids that saveUserDetails stores in Session, so a user's details must be saved
 * before logging out sends meaningful ids.
 */
package com.melvarel.talktostar.presenters;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.models.Family;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import android.util.Base64;
import com.melvarel.talktostar.utilities.ProgressRequestBody;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LoginPresenter {

    private LoginView loginView;
    /**
     * Public, null until the first downloadCertificate call, and reassigned from the system
     * service on every call.
     */
    public DownloadManager downloadManager;

    public LoginPresenter(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * Sends the credentials plus the device fields from loginParams. A success and the server's
     * failed-login reply both carry a User but go to separate view callbacks, while onError passes
     * only a message.
     */
    public void login(String email, String password) {
        DataManager.getDataManager().login(loginParams(email, password), new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onSuccessLogin(user);
            }

            @Override
            public void onSuccessFailed(User failed) {
                loginView.onSuccessLoginFailed(failed);
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * The caller supplies the whole parameter map. Results reuse the login callbacks, so by
     * callback alone the view cannot tell an OTP success from a password login.
     */
    public void verifyOTP(HashMap<String, String> params) {
        DataManager.getDataManager().verifyOTP(params, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onSuccessLogin(user);
            }

            @Override
            public void onSuccessFailed(User failed) {
                loginView.onSuccessLoginFailed(failed);
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * Sends form fields plus at most one file under the part name file_upload[]. The part array
     * always has length 1; when filePath is null or empty, its slot stays null and that array is
     * still passed to DataManager. Upload percentages reach the view, but the title and finish
     * callbacks do nothing. Success is reported through onSuccessLogin, the same callback as a
     * login.
     */
    public void registerUser(HashMap<String, RequestBody> parts, final String filePath) {
        MultipartBody.Part[] fileParts = new MultipartBody.Part[1];
        if (!TextUtils.isEmpty(filePath)) {
            ProgressRequestBody requestBody = new ProgressRequestBody(1, new File(filePath), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    loginView.onUploadProgress(percentage);
                }

                @Override
                public void onProgressTitle(int progress) {

                }

                @Override
                public void onFinish() {

                }
            });
            fileParts[0] = Utils.prepareFilePart("file_upload[]", filePath, requestBody);
        }
        DataManager.getDataManager().registerUser(parts, fileParts, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onSuccessLogin(user);
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * Sends the session and user ids currently held in Session and passes the server's message to
     * onLogOutSuccess. Nothing in Session is cleared here.
     */
    public void logOut() {
        DataManager.getDataManager().logOut(logOutParams(), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                loginView.onLogOutSuccess(message);
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * Same single-file upload as registerUser, but success goes to onUploadSuccess with the
     * returned User instead of onSuccessLogin.
     */
    public void saveProfilePicture(HashMap<String, RequestBody> map, String filePath) {
        MultipartBody.Part[] fileParts = new MultipartBody.Part[1];
        if (!TextUtils.isEmpty(filePath)) {
            ProgressRequestBody requestBody = new ProgressRequestBody(1, new File(filePath), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    loginView.onUploadProgress(percentage);
                }

                @Override
                public void onProgressTitle(int progress) {

                }

                @Override
                public void onFinish() {

                }
            });
            fileParts[0] = Utils.prepareFilePart("file_upload[]", filePath, requestBody);
        }
        DataManager.getDataManager().saveProfilePicture(map, fileParts, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onUploadSuccess(user);
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * The outer response carries a Base64 string in getAppData. It is decoded with flag 0
     * (Base64.DEFAULT), read as UTF-8 JSON and parsed a second time into an inner AppData. The
     * code counts as valid only when that inner object has a non-empty base URL. Only then is the
     * code stored in Session and the inner data handed to the view, together with the outer
     * object's isUpdated flag.
     */
    public void fetchResources(final String code, String timeStamp) {
        DataManager.getDataManager().fetchResources(code, timeStamp, new RetrofitCallback<AppData>() {
            @Override
            public void onSuccess(AppData appData) {
                try {
                    // A missing outer payload and an empty inner base URL produce the same message
                    // to the user.
                    if (appData.getAppData() != null) {
                        byte[] decode = Base64.decode(appData.getAppData(), 0);
                        String appResource = new String(decode, "UTF-8");
                        AppData resourceData = new Gson().fromJson(appResource, AppData.class);
                        if (!TextUtils.isEmpty(resourceData.getBaseUrl())) {
                            Session.setAppCode(code);
                            loginView.onSuccessResource(resourceData, appData.isUpdated());
                        } else {
                            loginView.onError("Please enter correct App code");
                        }
                    } else {
                        loginView.onError("Please enter correct App code");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * The result goes to onVerifyUser rather than to the login callbacks. The body is built inline
     * with the keys user_id and verifyId.
     */
    public void verifyUserId(String userId, String verifyId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("verifyId", verifyId);
        DataManager.getDataManager().verifyUserId(body, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User user) {
                loginView.onVerifyUser(user);
            }

            @Override
            public void onError(String message) {
                loginView.onError(message);
            }
        });
    }

    /**
     * Queues a system download over Wi-Fi or mobile data but not while roaming, visible in the
     * downloads UI. It saves into the public Downloads directory under TiaMD, named after the
     * URL's last path segment. For a/b/cert.pdf, substring from the last slash gives /cert.pdf, so
     * the target is Downloads/TiaMD/cert.pdf. The returned download id is discarded, and nothing
     * is queued if the service lookup yields null.
     */
    public void downloadCertificate(String url) {
        downloadManager = (DownloadManager) TiaPerpheralApp.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType(Utils.getMimeType(uri.toString()));
        request.setTitle("File Downloading ...");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/TiaMD" + url.substring(url.lastIndexOf("/")));
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
    }

    /**
     * Rebuilds the same TiaMD path from the external storage root, so this method and
     * downloadCertificate must keep the same folder and last-segment rule for a downloaded file to
     * be found.
     */
    public boolean isCertificateExistsOnLocal(String certPath) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS, "/TiaMD" + certPath.substring(certPath.lastIndexOf("/")));
        return file.exists();
    }

    /**
     * device_token is the FCM token held in Session. The other three fields are fixed constants
     * sent with every login.
     */
    private HashMap<String, String> loginParams(String email, String pass) {
        HashMap<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", pass);
        body.put("device_token", Session.getFCMToken());
        body.put("app_type", "Cart");
        body.put("device_type", "0");
        body.put("app_name", "starhealth");
        return body;
    }

    private HashMap<String, String> logOutParams() {
        HashMap<String, String> body = new HashMap<>();
        body.put("session_id", Session.getSessionId());
        body.put("user_id", Session.getUserId());
        return body;
    }

    /**
     * Copies the user's ids and details into Session and makes the logged-in user the selected
     * member: a Family built from the user name (with an empty last name) and the profile image.
     * The selected user id, selected patient id and selected member are read back from values set
     * a few statements earlier, so this order of setters matters.
     */
    public void saveUserDetails(User user) {
        Session.setSessionId(user.getSessionId());
        Session.setUserName(user.getUserName());
        Session.setLocation(user.getLocation());
        Session.setUserId(user.getUserId());
        Session.setLoginPatientId(user.getLoginPatientId());
        Family family = new Family();
        family.setFirstName(user.getUserName());
        family.setLastName("");
        family.setProfileImage(user.getProfileImg());
        Session.setSelectedLoginMember(family);
        Session.setSelectedUserId(Session.getUserId());
        Session.setSelectedPatientId(Session.getLoginPatientId());
        Session.setSelectedMember(Session.getSelectedLoginMember());
        Session.setPolicyDetails(user.getInsuranceDetails());
    }

}
