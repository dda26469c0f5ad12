/*
 * Gson-mapped chat message, Parcelable through five strings written and read in one fixed order.
 * sender comes from sender_id, filePath from file_path, and the rest from keys named like their
 * fields.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: encrypted text, or the attachment path of a "file" message.
 */
public class ChatMessage implements Parcelable {

    @SerializedName("sender_id")
    private String sender;

    /**
     * Kept as received; nothing in this class decrypts it.
     */
    private String message;
    private String type;

    /**
     * Null when the JSON lacks file_path.
     */
    @SerializedName("file_path")
    private String filePath;

    private String timestamp;

    public ChatMessage() {
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; swapping two writes would swap those values after
        // unparcelling.
        dest.writeString(this.sender);
        dest.writeString(this.message);
        dest.writeString(this.type);
        dest.writeString(this.filePath);
        dest.writeString(this.timestamp);
    }

    protected ChatMessage(Parcel in) {
        this.sender = in.readString();
        this.message = in.readString();
        this.type = in.readString();
        this.filePath = in.readString();
        this.timestamp = in.readString();
    }

    /**
     * Parcel looks up CREATOR by name to rebuild ChatMessage values.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
