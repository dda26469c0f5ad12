/*
 * Gson target for a response carrying six preset lists, each mapped from its snake_case JSON key
 * to a list of SpinnerPreset. The object is plain data: Gson sets the package-private fields by
 * reflection, and the getters and setters only pass the lists through.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicationSigResponse {
    /**
     * A key missing from the JSON leaves its list null rather than empty, so callers must check
     * each getter's result before iterating it.
     */
    @SerializedName("sig_action")ArrayList<SpinnerPreset> sigAction;
    @SerializedName("sig_dose")ArrayList<SpinnerPreset> sigDose;
    @SerializedName("sig_route")ArrayList<SpinnerPreset> sigRoute;
    @SerializedName("sig_dose_unit")ArrayList<SpinnerPreset> sigDoseUnit;
    @SerializedName("sig_dose_timing")ArrayList<SpinnerPreset> sigDoseTiming;
    @SerializedName("sig_dose_other")ArrayList<SpinnerPreset> sigDoseOther;

    public ArrayList<SpinnerPreset> getSigAction() {
        return sigAction;
    }

    public void setSigAction(ArrayList<SpinnerPreset> sigAction) {
        this.sigAction = sigAction;
    }

    public ArrayList<SpinnerPreset> getSigDose() {
        return sigDose;
    }

    public void setSigDose(ArrayList<SpinnerPreset> sigDose) {
        this.sigDose = sigDose;
    }

    public ArrayList<SpinnerPreset> getSigRoute() {
        return sigRoute;
    }

    public void setSigRoute(ArrayList<SpinnerPreset> sigRoute) {
        this.sigRoute = sigRoute;
    }

    public ArrayList<SpinnerPreset> getSigDoseUnit() {
        return sigDoseUnit;
    }

    public void setSigDoseUnit(ArrayList<SpinnerPreset> sigDoseUnit) {
        this.sigDoseUnit = sigDoseUnit;
    }

    public ArrayList<SpinnerPreset> getSigDoseTiming() {
        return sigDoseTiming;
    }

    public void setSigDoseTiming(ArrayList<SpinnerPreset> sigDoseTiming) {
        this.sigDoseTiming = sigDoseTiming;
    }

    public ArrayList<SpinnerPreset> getSigDoseOther() {
        return sigDoseOther;
    }

    public void setSigDoseOther(ArrayList<SpinnerPreset> sigDoseOther) {
        this.sigDoseOther = sigDoseOther;
    }
}
