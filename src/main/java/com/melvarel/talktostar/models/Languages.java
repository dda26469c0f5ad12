package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One app language. The same type also wraps the response list; selected is "1" for the user's
 * current language.
 */
public class Languages {

    @SerializedName("lang_id")
    private String id;

    @SerializedName("lang_code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("selected")
    private String selected;

    @SerializedName("languages")
    private ArrayList<Languages> languagesArrayList;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSelected() {
        return selected;
    }

    public ArrayList<Languages> getLanguagesArrayList() {
        return languagesArrayList;
    }
}
