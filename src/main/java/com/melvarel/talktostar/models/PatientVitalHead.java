/*
 * Groups one visit's vital readings into six lists of VitalData, for weight, height, bp,
 * temperature, pulse and glucose, mapped from JSON by Gson. The class is Parcelable: writeToParcel
 * writes the six lists in that order, and the Parcel constructor rebuilds each with
 * VitalData.CREATOR in the same order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The vitals of one visit, one list of readings per vital.
 */
public class PatientVitalHead implements Parcelable {

    /**
     * Each vital has its own list, so a visit may carry several readings per vital or none, and a
     * missing key leaves that list null.
     */
    @SerializedName("weight_list")
    private ArrayList<VitalData> weightList;

    @SerializedName("height_list")
    private ArrayList<VitalData> heightList;

    @SerializedName("bp_list")
    private ArrayList<VitalData> bpList;

    @SerializedName("temperature_list")
    private ArrayList<VitalData> temperatureList;

    @SerializedName("pulse_list")
    private ArrayList<VitalData> pulseList;

    @SerializedName("glucose_list")
    private ArrayList<VitalData> glucoseList;

    public PatientVitalHead() {
    }

    public ArrayList<VitalData> getWeightList() {
        return weightList;
    }

    public ArrayList<VitalData> getHeightList() {
        return heightList;
    }

    public ArrayList<VitalData> getBpList() {
        return bpList;
    }

    public ArrayList<VitalData> getTemperatureList() {
        return temperatureList;
    }

    public ArrayList<VitalData> getPulseList() {
        return pulseList;
    }

    public ArrayList<VitalData> getGlucoseList() {
        return glucoseList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList marks a null list, so a vital absent from the JSON comes back null after
        // unparceling rather than empty.
        dest.writeTypedList(this.weightList);
        dest.writeTypedList(this.heightList);
        dest.writeTypedList(this.bpList);
        dest.writeTypedList(this.temperatureList);
        dest.writeTypedList(this.pulseList);
        dest.writeTypedList(this.glucoseList);
    }

    /**
     * The six reads must follow the six writes exactly. Every list has the same element type, so a
     * swap would not fail; it would put readings under the wrong vital without any error.
     */
    protected PatientVitalHead(Parcel in) {
        this.weightList = in.createTypedArrayList(VitalData.CREATOR);
        this.heightList = in.createTypedArrayList(VitalData.CREATOR);
        this.bpList = in.createTypedArrayList(VitalData.CREATOR);
        this.temperatureList = in.createTypedArrayList(VitalData.CREATOR);
        this.pulseList = in.createTypedArrayList(VitalData.CREATOR);
        this.glucoseList = in.createTypedArrayList(VitalData.CREATOR);
    }

    public static final Parcelable.Creator<PatientVitalHead> CREATOR = new Parcelable.Creator<PatientVitalHead>() {
        @Override
        public PatientVitalHead createFromParcel(Parcel source) {
            return new PatientVitalHead(source);
        }

        @Override
        public PatientVitalHead[] newArray(int size) {
            return new PatientVitalHead[size];
        }
    };
}
