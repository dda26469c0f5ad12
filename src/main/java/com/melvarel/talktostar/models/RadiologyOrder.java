package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One radiology order or uploaded radiology document. The reply to the radiology list request is
 * of this same type and holds both lists.
 */
public class RadiologyOrder {

    private String name;

    private String note;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("doctor_name")
    private String doctorName;

    @SerializedName("radiology_order_date")
    private String radiologyOrderDate;

    /**
     * "0" marks a pending order.
     */
    private String status;

    /**
     * Camel-case key, as in OtherRecord.
     */
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    @SerializedName("radiology_orders")
    private ArrayList<RadiologyOrder> radiologyOrders;

    @SerializedName("radiology_documents")
    private ArrayList<RadiologyOrder> radiologyDocuments;

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getRadiologyOrderDate() {
        return radiologyOrderDate;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public ArrayList<RadiologyOrder> getRadiologyOrders() {
        return radiologyOrders;
    }

    public ArrayList<RadiologyOrder> getRadiologyDocuments() {
        return radiologyDocuments;
    }
}
