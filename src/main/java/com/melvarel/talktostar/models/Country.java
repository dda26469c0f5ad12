package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A country as a SpinnerPreset; the country list response carries the entries in spinner_presets.
 */
public class Country extends SpinnerPreset {

    @SerializedName("spinner_presets")
    private ArrayList<SpinnerPreset> spinnerPresets;

    public ArrayList<SpinnerPreset> getSpinnerPresets() {
        return spinnerPresets;
    }
}
