/*
 * Gson model of one family member. The same fields serve for parsing server responses and, as the
 * class comment says, for JSON kept in Session. First name, last name and profile image have
 * setters so they can be changed on the parsed object. Every other field holds only what the JSON
 * supplied. Age is kept as a string.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * A family member of the signed-in user; Session stores the selected one as JSON.
 */
public class Family {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("patient_id")
    private String patientId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private String age;

    @SerializedName("relation_name")
    private String relationName;

    @SerializedName("profile_image")
    private String profileImage;

    @SerializedName("visit_doc_name")
    private String visitDocName;

    /**
     * The visit date-time is kept as the raw string from JSON; no parsing happens here.
     */
    @SerializedName("visit_date_time")
    private String visitDateTime;

    public String getUserId() {
        return userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Changes only this object; nothing in this class writes the change back anywhere.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAge() {
        return age;
    }

    public String getRelationName() {
        return relationName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getVisitDocName() {
        return visitDocName;
    }

    public String getVisitDateTime() {
        return visitDateTime;
    }
}
