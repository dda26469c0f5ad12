/*
 * Gson wrapper whose fields are filled according to which keys a response has: the provider and
 * dependents for a family listing, or spinner_presets for the relationship choices. Any key the
 * response lacks leaves its matching field null.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Family response: the provider and dependents, or the relationship presets.
 */
public class FamilyMemberMaster {

    @SerializedName("provider_details")
    private Family providerDetails;

    @SerializedName("dependent_details")
    private ArrayList<Family> dependentDetails;

    @SerializedName("spinner_presets")
    private ArrayList<SpinnerPreset> spinnerPresets;

    public Family getProviderDetails() {
        return providerDetails;
    }

    public ArrayList<Family> getDependentDetails() {
        return dependentDetails;
    }

    public ArrayList<SpinnerPreset> getSpinnerPresets() {
        return spinnerPresets;
    }
}
