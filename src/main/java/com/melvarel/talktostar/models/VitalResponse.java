package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the master vitals list. icon_path and vital_value keep their JSON names as field
 * and getter names.
 */
public class VitalResponse {

    private String id;

    @SerializedName("convert_unit")
    private String convertUnit;

    private String icon_path;

    private String vital_value;

    @SerializedName("img_file_path")
    private String imgFilePath;

    public String getId() {
        return id;
    }

    public String getConvertUnit() {
        return convertUnit;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getVital_value() {
        return vital_value;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }
}
