/*
 * Holds one chat-thread summary that Gson fills from JSON through the annotated keys and that
 * Android can pass between components as a Parcel. The seven string fields are written and read
 * back in one fixed order, so writeToParcel and the Parcel constructor must change together. Only
 * Gson or the Parcel constructor ever sets a field, because there are no setters.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Latest message of a chat thread; the doctor comes under ChatRequest's keys user_id/user_name.
 */
public class ChatRecent implements Parcelable {

    @SerializedName("broadcast_id")
    private String broadcastId;

    @SerializedName("user_id")
    private String doctorId;

    @SerializedName("user_name")
    private String docName;

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("member_name")
    private String memberName;

    private String message;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Leaves every field null until Gson fills them directly from the JSON.
     */
    public ChatRecent() {
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDocName() {
        return docName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the Parcel layout. The Parcel constructor reads the strings back by
        // position, so a field added, removed or swapped on only one side puts values into the
        // wrong fields.
        dest.writeString(this.broadcastId);
        dest.writeString(this.doctorId);
        dest.writeString(this.docName);
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.message);
        dest.writeString(this.createdAt);
    }

    /**
     * Reads the seven strings in the same order writeToParcel wrote them. writeString and
     * readString carry null through, so a key missing from the original JSON stays null.
     */
    protected ChatRecent(Parcel in) {
        this.broadcastId = in.readString();
        this.doctorId = in.readString();
        this.docName = in.readString();
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.message = in.readString();
        this.createdAt = in.readString();
    }

    public static final Parcelable.Creator<ChatRecent> CREATOR = new Parcelable.Creator<ChatRecent>() {
        @Override
        public ChatRecent createFromParcel(Parcel source) {
            return new ChatRecent(source);
        }

        @Override
        public ChatRecent[] newArray(int size) {
            return new ChatRecent[size];
        }
    };
}
