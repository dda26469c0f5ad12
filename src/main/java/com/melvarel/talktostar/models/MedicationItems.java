package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a medication entry in the patient history.
 */
public class MedicationItems {

    @SerializedName("item_description")
    private String itemDescription;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("stop_date")
    private String stopDate;

    public String getItemDescription() {
        return itemDescription;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStopDate() {
        return stopDate;
    }
}
