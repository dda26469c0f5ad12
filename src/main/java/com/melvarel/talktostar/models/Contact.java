package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * A phone contact, or a contact group in the category list.
 */
public class Contact {

    private String id;

    @SerializedName("doctor_name")
    private String doctorName;

    private String phone;
    private String scheduled;

    @SerializedName("group_id")
    private String groupId;

    @SerializedName("group_name")
    private String groupName;

    public String getId() {
        return id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPhone() {
        return phone;
    }

    public String getScheduled() {
        return scheduled;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    // The category dropdown's ArrayAdapter shows and filters entries by this text.
    @Override
    public String toString() {
        return groupName;
    }
}
