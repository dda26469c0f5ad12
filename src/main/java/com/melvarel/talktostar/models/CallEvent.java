/*
 * Plain Gson model for a call alert that carries a broadcast id, an alert type, and the sender's
 * name and user id.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

public class CallEvent {

    @SerializedName("broadcast_id")
    String broadcastId;

    @SerializedName("alert_type")
    String alert_type;

    @SerializedName("sender_name")
    String senderName;

    /**
     * Read from sender_user_id, so it holds the sender's id, while senderName holds the display
     * name.
     */
    @SerializedName("sender_user_id")
    String sender;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getAlert_type() {
        return alert_type;
    }

    public void setAlert_type(String alert_type) {
        this.alert_type = alert_type;
    }
}
