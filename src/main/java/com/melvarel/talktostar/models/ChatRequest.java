/*
 * Describes one chat request between a user and a member within a broadcast; the same type also
 * wraps a list of such requests under chat_requests. Gson fills it from JSON, and it can be passed
 * through a Parcel. writeToParcel and the Parcel constructor handle the seven fields in the same
 * order, and that order must stay matched.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatRequest implements Parcelable {

    @SerializedName("broadcast_id")
    String broadcastId;

    /**
     * Filled from user_id and user_name in the JSON, despite the doc names used here.
     */
    @SerializedName("user_id")
    String docId;

    @SerializedName("user_name")
    String docName;

    @SerializedName("member_id")
    String memberId;

    @SerializedName("member_name")
    String memberName;

    @SerializedName("created_at")
    String createdAt;

    /**
     * A nested list of the same type, so the wrapper and its items share every field.
     */
    @SerializedName("chat_requests")
    ArrayList<ChatRequest> chatRequestArrayList;

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<ChatRequest> getChatRequestArrayList() {
        return chatRequestArrayList;
    }

    public void setChatRequestArrayList(ArrayList<ChatRequest> chatRequestArrayList) {
        this.chatRequestArrayList = chatRequestArrayList;
    }



    /**
     * Static accessor that returns the same CREATOR.
     */
    public static Creator<ChatRequest> getCREATOR() {
        return CREATOR;
    }

    /**
     * No-argument constructor for building an instance before filling it through the setters or
     * Gson.
     */
    public ChatRequest() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.broadcastId);
        dest.writeString(this.docId);
        dest.writeString(this.docName);
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.createdAt);
        // Each nested request is written with its own writeToParcel, so nesting is carried to any
        // depth.
        dest.writeTypedList(this.chatRequestArrayList);
    }


    protected ChatRequest(Parcel in) {
        this.broadcastId = in.readString();
        this.docId = in.readString();
        this.docName = in.readString();
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.createdAt = in.readString();
        // Rebuilt with CREATOR; a null list written above reads back as null, not as an empty
        // list.
        this.chatRequestArrayList = in.createTypedArrayList(ChatRequest.CREATOR);
    }

    public static final Parcelable.Creator<ChatRequest> CREATOR = new Parcelable.Creator<ChatRequest>() {
        @Override
        public ChatRequest createFromParcel(Parcel source) {
            return new ChatRequest(source);
        }

        @Override
        public ChatRequest[] newArray(int size) {
            return new ChatRequest[size];
        }
    };
}
