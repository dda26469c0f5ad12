/*
 * Gson model of one option of an intake question. setValue is the only setter, so the chosen
 * answer is stored on the parsed object itself, while id, name and column key keep the values that
 * came from JSON.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * One option of an intake question; QuestionView writes the answer back through setValue.
 */
public class IntakeOption {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    /**
     * The JSON key column_key is kept unchanged as a string.
     */
    @SerializedName("column_key")
    private String columnKey;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColumnKey() {
        return columnKey;
    }
}
