package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Insurance policy of the logged-in user, stored in Session as JSON.
 */
public class InsuranceDetails {

    @SerializedName("product_name")
    private String productName;

    @SerializedName("policy_number")
    private String policyNumber;

    public String getProductName() {
        return productName;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }
}
