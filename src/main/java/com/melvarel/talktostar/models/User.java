package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as returned by login, OTP check, registration and profile picture upload.
 */
public class User {

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    private String location;

    /**
     * The logged-in user's own patient id, sent back by the app as "patient_id".
     */
    @SerializedName("patient_id")
    private String loginPatientId;

    @SerializedName("profile_img")
    private String profileImg;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("insurance_details")
    private InsuranceDetails insuranceDetails;

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLocation() {
        return location;
    }

    public String getLoginPatientId() {
        return loginPatientId;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getImagePath() {
        return imagePath;
    }

    public InsuranceDetails getInsuranceDetails() {
        return insuranceDetails;
    }
}
