/*
 * One Gson type covers a single policy and also the wrapper that holds the policy list and the
 * payer and service-type preset lists. Fields whose keys a response lacks stay null. As a Parcel
 * it carries thirteen strings, then the policy list as a typed list, then the two preset lists
 * through the generic list writer. writeToParcel and the Parcel constructor must keep this exact
 * order, because every value is read back by position. There are no setters.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One insurance policy of the patient. The same type also wraps the policy list and the payer
 * and service-type presets.
 */
public class IntakeInsurance implements Parcelable {

    @SerializedName("insurance_id")
    private String id;

    @SerializedName("priority_id")
    private String priorityId;

    @SerializedName("insurance_category")
    private String insuranceCategory;

    /**
     * The JSON key insurance_type fills planName, which is read through getPlanName.
     */
    @SerializedName("insurance_type")
    private String planName;

    @SerializedName("payer_id")
    private String payerId;

    @SerializedName("payer_name")
    private String payerName;

    /**
     * The JSON key service_type_code fills serviceTypeCodeId, which sits beside the separate
     * service_name text.
     */
    @SerializedName("service_type_code")
    private String serviceTypeCodeId;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("contract_number")
    private String contractNumber;

    @SerializedName("group_number")
    private String groupNumber;

    @SerializedName("subscribers_name")
    private String subscribersName;

    @SerializedName("dob")
    private String dob;

    @SerializedName("file_path")
    private String filePath;

    /**
     * Nests the same type, so a wrapper's entries are full IntakeInsurance objects with their own,
     * usually unset, list fields.
     */
    @SerializedName("insurances")
    private ArrayList<IntakeInsurance> insurances;

    @SerializedName("payer_names")
    private ArrayList<SpinnerPreset> payerNames;

    /**
     * The field and its getter are spelled servicetypes, with a lowercase t.
     */
    @SerializedName("service_types")
    private ArrayList<SpinnerPreset> servicetypes;

    public IntakeInsurance() {
    }

    public String getId() {
        return id;
    }

    public String getPriorityId() {
        return priorityId;
    }

    public String getInsuranceCategory() {
        return insuranceCategory;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPayerId() {
        return payerId;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getServiceTypeCodeId() {
        return serviceTypeCodeId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getSubscribersName() {
        return subscribersName;
    }

    public String getDob() {
        return dob;
    }

    public String getFilePath() {
        return filePath;
    }

    public ArrayList<IntakeInsurance> getInsurances() {
        return insurances;
    }

    public ArrayList<SpinnerPreset> getPayerNames() {
        return payerNames;
    }

    public ArrayList<SpinnerPreset> getServicetypes() {
        return servicetypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.priorityId);
        dest.writeString(this.insuranceCategory);
        dest.writeString(this.planName);
        dest.writeString(this.payerId);
        dest.writeString(this.payerName);
        dest.writeString(this.serviceTypeCodeId);
        dest.writeString(this.serviceName);
        dest.writeString(this.contractNumber);
        dest.writeString(this.groupNumber);
        dest.writeString(this.subscribersName);
        dest.writeString(this.dob);
        dest.writeString(this.filePath);
        // Nested policies go through IntakeInsurance's own writeToParcel, so each entry writes its
        // own thirteen strings and three lists in turn.
        dest.writeTypedList(this.insurances);
        // writeList writes each element through Parcel.writeValue with a type tag, unlike
        // writeTypedList above. For that reason readList in the constructor must be given a class
        // loader that can load the element class.
        dest.writeList(this.payerNames);
        dest.writeList(this.servicetypes);
    }

    protected IntakeInsurance(Parcel in) {
        this.id = in.readString();
        this.priorityId = in.readString();
        this.insuranceCategory = in.readString();
        this.planName = in.readString();
        this.payerId = in.readString();
        this.payerName = in.readString();
        this.serviceTypeCodeId = in.readString();
        this.serviceName = in.readString();
        this.contractNumber = in.readString();
        this.groupNumber = in.readString();
        this.subscribersName = in.readString();
        this.dob = in.readString();
        this.filePath = in.readString();
        this.insurances = in.createTypedArrayList(IntakeInsurance.CREATOR);
        // These two lists are created empty before readList fills them. After unparceling they are
        // never null, even if they were null when written. This differs from insurances, which
        // comes back null in that case.
        this.payerNames = new ArrayList<SpinnerPreset>();
        // The SpinnerPreset class loader lets readList rebuild entries of that class from their
        // type tags.
        in.readList(this.payerNames, SpinnerPreset.class.getClassLoader());
        this.servicetypes = new ArrayList<SpinnerPreset>();
        in.readList(this.servicetypes, SpinnerPreset.class.getClassLoader());
    }

    public static final Parcelable.Creator<IntakeInsurance> CREATOR = new Parcelable.Creator<IntakeInsurance>() {
        @Override
        public IntakeInsurance createFromParcel(Parcel source) {
            return new IntakeInsurance(source);
        }

        @Override
        public IntakeInsurance[] newArray(int size) {
            return new IntakeInsurance[size];
        }
    };
}
