package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Suggestions returned by the past surgical history search.
 */
public class SearchOtherPastResponse {

    @SerializedName("other_data")
    private ArrayList<SpinnerPreset> otherData;

    public ArrayList<SpinnerPreset> getOtherData() {
        return otherData;
    }
}
