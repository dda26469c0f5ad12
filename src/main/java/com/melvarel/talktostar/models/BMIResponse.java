/*
 * Holds one vital heading with its unit types, plus a list of further BMIResponse objects under
 * patient_vitals, so the same type serves as the outer response and as each entry inside it.
 * Parceling writes the heading, then the VitalType list through its CREATOR, then the nested list
 * as a generic list, and reads them back in that order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BMIResponse implements Parcelable {

    @SerializedName("vital_head")
    private String vitalHead;

    @SerializedName("vital_units")
    private ArrayList<VitalType> vitalTypes;

    @SerializedName("patient_vitals")
    private ArrayList<BMIResponse> bmiResponses;

    public String getVitalHead() {
        return vitalHead;
    }

    public void setVitalHead(String vitalHead) {
        this.vitalHead = vitalHead;
    }

    public ArrayList<VitalType> getVitalTypes() {
        return vitalTypes;
    }

    public void setVitalTypes(ArrayList<VitalType> vitalTypes) {
        this.vitalTypes = vitalTypes;
    }

    public ArrayList<BMIResponse> getBmiResponses() {
        return bmiResponses;
    }

    public void setBmiResponses(ArrayList<BMIResponse> bmiResponses) {
        this.bmiResponses = bmiResponses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vitalHead);
        dest.writeTypedList(this.vitalTypes);
        // writeList records each element's class, which readList resolves with BMIResponse's class
        // loader.
        dest.writeList(this.bmiResponses);
    }

    protected BMIResponse(Parcel in) {
        this.vitalHead = in.readString();
        this.vitalTypes = in.createTypedArrayList(VitalType.CREATOR);
        // readList adds to an existing list, so one is created first. A null list written by
        // writeList reads back as this empty list, while a null vitalTypes reads back as null.
        this.bmiResponses = new ArrayList<BMIResponse>();
        in.readList(this.bmiResponses, BMIResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<BMIResponse> CREATOR = new Parcelable.Creator<BMIResponse>() {
        @Override
        public BMIResponse createFromParcel(Parcel source) {
            return new BMIResponse(source);
        }

        @Override
        public BMIResponse[] newArray(int size) {
            return new BMIResponse[size];
        }
    };
}
