/*
 * Maps one medicine search hit, its id, medicine name and chemical name, from JSON with Gson. The
 * response object of the same class carries the hits in medicinesList, which is null when the
 * medicines key is absent.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One medicine search result. The same type also wraps the result list.
 */
public class Medicine {

    @SerializedName("medication_id")
    private String id;

    @SerializedName("medicine_name")
    private String medicineName;

    @SerializedName("chemical_name")
    private String chemicalName;

    @SerializedName("medicines")
    private ArrayList<Medicine> medicinesList;

    public String getId() {
        return id;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getChemicalName() {
        return chemicalName;
    }

    public ArrayList<Medicine> getMedicinesList() {
        return medicinesList;
    }
}
