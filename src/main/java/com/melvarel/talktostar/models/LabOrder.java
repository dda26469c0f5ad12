/*
 * Maps a lab order from JSON with Gson, each field under its annotated key. One class serves two
 * shapes: a single order uses the scalar fields and filePath, while the wrapping response uses
 * labOrders and labOrderDocuments, whose elements are again LabOrder objects. The nested Item
 * carries only a note and file paths.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One lab order. The same type also wraps the response: the order list and the uploaded lab
 * documents.
 */
public class LabOrder {

    @SerializedName("order_type")
    private String orderType;

    @SerializedName("order_name")
    private String orderName;

    @SerializedName("note")
    private String note;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("doctor_name")
    private String doctorName;

    @SerializedName("lab_order_date")
    private String labOrderDate;

    /**
     * Unlike the other keys, this one is camel case, so the JSON must use filePath exactly or Gson
     * leaves the list null.
     */
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    @SerializedName("status")
    private String status;

    /**
     * These nested lists are of the same type; when the JSON lacks their keys Gson leaves them
     * null, so check before iterating.
     */
    @SerializedName("lab_orders")
    private ArrayList<LabOrder> labOrders;

    @SerializedName("lab_order_documents")
    private ArrayList<LabOrder> labOrderDocuments;

    public String getOrderType() {
        return orderType;
    }

    public String getOrderName() {
        return orderName;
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

    public String getLabOrderDate() {
        return labOrderDate;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<LabOrder> getLabOrders() {
        return labOrders;
    }

    public ArrayList<LabOrder> getLabOrderDocuments() {
        return labOrderDocuments;
    }

    /**
     * A lab order entry as the item-selected listener receives it.
     */
    public static class Item {

        /**
         * Uses the same filePath and note keys as the outer class, so one JSON entry can be read
         * as either type.
         */
        @SerializedName("filePath")
        private ArrayList<String> filePath;

        @SerializedName("note")
        private String note;

        public ArrayList<String> getFilePath() {
            return filePath;
        }

        public String getNote() {
            return note;
        }
    }
}
