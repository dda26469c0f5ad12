package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Alert messages response; notifications_array holds the messages, each of this same type.
 */
public class AlertsMessages {

    @SerializedName("notifications_array")
    private ArrayList<AlertsMessages> notificationsArray;

    public ArrayList<AlertsMessages> getNotificationsArray() {
        return notificationsArray;
    }
}
