/*
 * Gson model of one form field, with its label, default and previous values and its selectable
 * options. form_model_list nests the same type, so one object can wrap the whole field list.
 * Fields stay null for any keys the response lacks.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One field of the patient registration form; form_model_list holds the fields.
 */
public class FormModel {

    @SerializedName("field_label")
    private String fieldLabel;

    @SerializedName("default_value")
    private String defaultValue;

    @SerializedName("old_value")
    private String oldValue;

    /**
     * Kept as the string the JSON sends, not as a boolean.
     */
    @SerializedName("is_mandatory")
    private String isMandatory;

    @SerializedName("type_options")
    private ArrayList<TypeOption> typeOptions;

    @SerializedName("form_model_list")
    private ArrayList<FormModel> formModelList;

    public String getFieldLabel() {
        return fieldLabel;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public ArrayList<TypeOption> getTypeOptions() {
        return typeOptions;
    }

    public ArrayList<FormModel> getFormModelList() {
        return formModelList;
    }
}
