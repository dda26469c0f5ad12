/*
 * Gson-mapped alert: the outer object carries the list in notifications_array, and each entry
 * fills title, message and created_at.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Alert messages response; notifications_array holds the messages, each of this same type.
 */
public class AlertsMessages {

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Gson leaves this null when the key is missing, so callers get null rather than an empty
     * list.
     */
    @SerializedName("notifications_array")
    private ArrayList<AlertsMessages> notificationsArray;

    public ArrayList<AlertsMessages> getNotificationsArray() {
        return notificationsArray;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
